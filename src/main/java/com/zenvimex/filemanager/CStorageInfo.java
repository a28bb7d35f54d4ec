/*
 * Gathers total, used and free space for the external storage volume when the object is built and
 * serves the results as display strings. The constructor runs getStorageInfo for the data
 * directory and then for the external storage directory. Only the external pass fills the fields
 * the getters read. Each pass reloads mStatus from the external storage state, and the getters use
 * that state to decide whether to append a percentage or a label. sizeLongToString turns byte
 * counts into bytes, KB, MB or GB text with comma decimals and dot grouping.
 */
package com.zenvimex.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CStorageInfo {
	
	/**
	 * Resources used to look up the unavailable, available and used label strings.
	 */
	private final Resources mRes;
	
	// Storage Sizes
	private String mStrTotalExternalSize;
	private String mStrTotalExternalUsed;
	private String mStrTotalExternalAvailable;
	/**
	 * Rounded share of external space in use, from 0 to 100. It stays 0 when the volume is
	 * unmounted, has zero size or was never measured.
	 */
	private int    mExternalPercentageUsed;
	/**
	 * External storage state as seen during construction, or MEDIA_REMOVED after an unmounted
	 * state or a StatFs failure. Every getter that adds a suffix first checks this field against
	 * the two mounted states.
	 */
	private String mStatus;
	
	public CStorageInfo(final Context cntx) {
		mRes = cntx.getResources();
		// The data pass also reassigns mStatus. The external pass must run last so that mStatus
		// reflects external storage when the getters read it.
		getStorageInfo(Environment.getDataDirectory());
		getStorageInfo(Environment.getExternalStorageDirectory());
	}
	
	public int getExternalPercentageUsed() {
		return mExternalPercentageUsed;
	}
	
	/**
	 * Matches storageType against the two fixed directories with equals. Any other directory only
	 * refreshes mStatus.
	 */
	private void getStorageInfo(File storageType) {
		// Check State of sdCard
		mStatus = Environment.getExternalStorageState();

		if (Environment.getExternalStorageDirectory().equals(storageType)) {
			// Every state other than mounted or mounted read-only is collapsed to MEDIA_REMOVED.
			// The three strings get the unavailable text, so the getters return that text with no
			// suffix.
			if (!Environment.MEDIA_MOUNTED.equals(mStatus) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(mStatus)) {
				mStatus = Environment.MEDIA_REMOVED;
				mStrTotalExternalSize = mRes.getString(R.string.s_storageunavailable);
				mStrTotalExternalAvailable = mRes.getString(R.string.s_storageunavailable);
				mStrTotalExternalUsed = mRes.getString(R.string.s_storageunavailable);
				mExternalPercentageUsed=0;
			} else {
				// If StatFs rejects the path with IllegalArgumentException, mStatus becomes
				// MEDIA_REMOVED and the size strings keep whatever they held before.
				try {
					// External memory info
					StatFs stat = new StatFs(storageType.getPath());
					// The block values are held as long, so the products cannot overflow int.
					// Example: 4096-byte blocks, 1,000,000 total and 250,000 available give
					// 4,096,000,000 bytes total, 1,024,000,000 available and 3,072,000,000 used,
					// which is round(0.75 × 100) = 75%.
					long blockSize = stat.getBlockSize();
					long totalBlocks = stat.getBlockCount();
					long availableBlocks = stat.getAvailableBlocks();
					long totalExternalSize = totalBlocks * blockSize;
					long totalExternalAvailable = availableBlocks * blockSize;
					long totalExternalUsed = (totalBlocks - availableBlocks) * blockSize;
					mStrTotalExternalSize = sizeLongToString(totalExternalSize);
					mStrTotalExternalAvailable = sizeLongToString(totalExternalAvailable);
					mStrTotalExternalUsed = sizeLongToString(totalExternalUsed);
					// Skipping the division keeps a zero-size volume at 0% instead of dividing by
					// zero.
					if (totalExternalSize != 0) {
						mExternalPercentageUsed = Math.round(((float)totalExternalUsed / (float) totalExternalSize) * 100.0f);
					} else {
						mExternalPercentageUsed = 0;
					}
				} catch (IllegalArgumentException e) {
					// sdCard got removed
					mStatus = Environment.MEDIA_REMOVED;
				}
			}
		}

		// Figures for the data directory stay in local variables. The only field this branch can
		// change is mStatus, which is set to MEDIA_REMOVED if StatFs rejects the path.
		if (Environment.getDataDirectory().equals(storageType)) {
			try {
				// Internal data memory info
				StatFs stat = new StatFs(storageType.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				long availableBlocks = stat.getAvailableBlocks();
				long totalDataSize = totalBlocks * blockSize;
				long totalDataAvailable = availableBlocks * blockSize;
				long totalDataUsed = (totalBlocks - availableBlocks) * blockSize;
				@SuppressWarnings("unused")
				String sTotalDataSize = sizeLongToString(totalDataSize);
				@SuppressWarnings("unused")
				String sTotalDataAvailable = sizeLongToString(totalDataAvailable);
				@SuppressWarnings("unused")
				String sTotalDataUsed = sizeLongToString(totalDataUsed);
				int dataPercentageUsed;
				if (totalDataSize != 0) {
					dataPercentageUsed = Math.round(((float)totalDataUsed / (float) totalDataSize) * 100.0f);
				}
			} catch (IllegalArgumentException e) {
				// sdCard got removed
				mStatus = Environment.MEDIA_REMOVED;
			}
		}
	}
	
	// Returns the Size of external storage as a string with the available % in brackets
	public String getTotalExternalAvailable() {
		// The free percentage is 100 minus the used percentage. In the example above, the result
		// is "976,56 MB  (25%)", with two spaces before the bracket.
		if (!Environment.MEDIA_MOUNTED.equals(mStatus) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(mStatus)) {
			return mStrTotalExternalAvailable;
		}
		else {
			return mStrTotalExternalAvailable + "  (" + (100 - mExternalPercentageUsed) + "%)";
		}
	}

	// Returns the Size of external storage as a string withOUT the available % in brackets
	public String getTotalExternalAvailableNoPct() {
		// In the mounted case, the localized "available" label replaces the percentage.
		if (!Environment.MEDIA_MOUNTED.equals(mStatus) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(mStatus)) {
			return mStrTotalExternalAvailable;
		}
		else {
			return mStrTotalExternalAvailable + " " + mRes.getString(R.string.s_storageavailable);
		}
	}

	public String getTotalExternalSize() {
		return mStrTotalExternalSize;
	}
	
	// Returns Size of External Memory used as string with each % in brackets
	public String getTotalExternalUsed() {
		// Uses the same mounted check as the available getters. With 75% used, the result ends in
		// "  (75%)".
		if (!Environment.MEDIA_MOUNTED.equals(mStatus) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(mStatus)) {
			return mStrTotalExternalUsed;
		}
		else {
			return mStrTotalExternalUsed + "  (" + mExternalPercentageUsed + "%)";
		}
	}

	// Returns Size of External Memory used as string withOUT % in brackets
	public String getTotalExternalUsedNoPct() {
		// In the mounted case, the localized "used" label is appended instead of a percentage.
		if (!Environment.MEDIA_MOUNTED.equals(mStatus) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(mStatus)) {
			return mStrTotalExternalUsed;
		}
		else {
			return mStrTotalExternalUsed + " " + mRes.getString(R.string.s_storageused);
		}
	}

	/**
	 * Uses binary thresholds of 1024. The separators are fixed to comma for decimals and dot for
	 * grouping in every locale. Up to two decimals are shown and trailing zeros are dropped.
	 * Examples: 500 gives "500 bytes", 1536 gives "1,5 KB", and 3,072,000,000 gives "2,86 GB".
	 */
	private String sizeLongToString(Long size) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		dfs.setDecimalSeparator(',');
		dfs.setGroupingSeparator('.');
		DecimalFormat twoDForm = new DecimalFormat("#,###,###.##", dfs);

		String displaySize = "Unknown";

		try {
			// All three units are formatted first, and the size checks below pick one of them.
			// 1024*1024*1024 still fits in an int.
			String sizeKiloBytes = twoDForm.format((size.doubleValue() / 1024));
			String sizeMegaBytes = twoDForm.format((size.doubleValue() / (1024 * 1024)));
			String sizeGigaBytes = twoDForm.format((size.doubleValue() / (1024 * 1024 * 1024)));

			if (size < 1024) { // less than 1 KB
				displaySize = size.toString() + " bytes";
			} else if (size >= 1024 && size < 1024 * 1024) { // greater than or equal to 1 KB and less than 1 MB
				displaySize = sizeKiloBytes + " KB";
			} else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) { // greater than or equal to 1 MB and less than 1 GB
				displaySize = sizeMegaBytes + " MB";
			} else { // greater than or equal to 1 GB
				displaySize = sizeGigaBytes + " GB";
			}

		} catch (NumberFormatException e) {
			displaySize = "Unknown";
		}

		return displaySize;
	}
}
