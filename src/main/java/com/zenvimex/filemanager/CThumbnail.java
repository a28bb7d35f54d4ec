/*
 * Finds the cached thumbnail for one file and loads it, scaled to a density-based size when the
 * small icon size is requested. The cache name is "TN" plus the file's hashCode inside the
 * external cache directory. CThumbnailGenerator writes files under the same name, so
 * fileHasThumbnail becomes true once the generator has run for that file. The constructor fixes
 * the small pixel sizes from screen density before getThumbnail uses them.
 */
package com.zenvimex.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class CThumbnail {
	private final CFile mCacheFile;
	private final CFile mFile;
	private final CFileUtils.eIconSize mIconSize;
	/**
	 * Square edge used for every file that is neither an image nor a video, such as APK icons.
	 * Images and videos use the width and height fields instead.
	 */
	private int mSmallApkSize;
	private int mSmallImageWidth;
	private int mSmallImageHeight;
	
	public CThumbnail(final CFile file, final Context cntxt, CFileUtils.eIconSize iconsize) {
		mFile = file;
		CFile cacheDir = getCacheDir();
		// The name depends only on the file's hashCode, so files with equal hash codes map to the
		// same cache entry.
		mCacheFile = new CFile(cacheDir.getAbsolutePath(),"TN"+Integer.toString(file.hashCode()));
		mIconSize = iconsize;
		
		// Determine the small size icons based on the current screen size
		setThumbnailSize(cntxt.getResources().getDisplayMetrics().densityDpi);
	}
	
	public boolean fileHasThumbnail() {
		return mCacheFile.exists();
	}

	private static CFile getCacheDir() {
		return new CFile(CConstants.EXTCACHEDIR);
	}
	
	/**
	 * Returns null when no cache file exists, when memory runs out, or on a NullPointerException,
	 * such as from scaling a bitmap that failed to decode. For any size other than SMALL, the
	 * bitmap comes back at its stored size.
	 */
	public Bitmap getThumbnail() {
		boolean exists = mCacheFile.exists();
		Bitmap bitmap;
		
		try {
			if (exists) {
				bitmap = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath());
				
				if (mIconSize == CFileUtils.eIconSize.SMALL) {
					if (CFileUtils.isImage(mFile) || CFileUtils.isVideo(mFile)) {
						bitmap = Bitmap.createScaledBitmap(bitmap, mSmallImageWidth, mSmallImageHeight, true);
					} else {
						bitmap = Bitmap.createScaledBitmap(bitmap, mSmallApkSize, mSmallApkSize, true);
					}
				}
			} else {
				bitmap = null;
			}
		} catch (OutOfMemoryError e) {
			bitmap = null;
		} catch (NullPointerException e) {
			bitmap = null;
		}
		
		
		return bitmap;
	}

	/**
	 * Picks a square size per density bucket, and TV density shares the HDPI value. For example,
	 * 320 dpi (XHIGH) gives 72×72, and any density not listed falls back to 48.
	 */
	private void setThumbnailSize(int densityDpi) {
	    switch(densityDpi){
		    case DisplayMetrics.DENSITY_LOW:
		    	// LDPI
				mSmallImageHeight = 24;
				mSmallImageWidth = 24;
				mSmallApkSize = 24;
		        break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		    	// MDPI
				mSmallImageHeight = 32;
				mSmallImageWidth = 32;
				mSmallApkSize = 32;
		        break;
		    case DisplayMetrics.DENSITY_TV:
		    case DisplayMetrics.DENSITY_HIGH:
		    	// HDPI
				mSmallImageHeight = 48;
				mSmallImageWidth = 48;
				mSmallApkSize = 48;
		        break;
		    case DisplayMetrics.DENSITY_XHIGH:
		    	// XHDPI
				mSmallImageHeight = 72;
				mSmallImageWidth = 72;
				mSmallApkSize = 72;
		        break;
		    case DisplayMetrics.DENSITY_XXHIGH:
		    	// XXHDPI
				mSmallImageHeight = 96;
				mSmallImageWidth = 96;
				mSmallApkSize = 96;
		        break;
		    case DisplayMetrics.DENSITY_XXXHIGH:
		    	// XXXHDPI
				mSmallImageHeight = 128;
				mSmallImageWidth = 128;
				mSmallApkSize = 128;
		        break;
		    default:
				mSmallImageHeight = 48;
				mSmallImageWidth = 48;
				mSmallApkSize = 48;
		        break;
	    }
	}
}
