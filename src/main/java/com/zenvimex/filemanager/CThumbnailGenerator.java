/*
 * Filters a file list down to images, APKs and videos and writes a cropped thumbnail for a
 * requested file into the external cache directory. Each file is stored under the "TN"+hashCode
 * name that CThumbnail reads. The constructor stores the context and media scanner helper in
 * static fields, creates the cache directory if needed, and sets the large thumbnail and APK icon
 * sizes from screen density. generateThumbnail runs generateThumbnailSize, which decodes the
 * source, scales and crops it, and passes the result to writeFile. clearCache is static but reads
 * the static fields the constructor sets, so it relies on a generator having been built first.
 */
package com.zenvimex.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenvimex.filemanager.helpers.CMediaScannerHelper;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CThumbnailGenerator {
	/**
	 * These defaults are replaced in the constructor by the density switch.
	 */
	private int mLargeThumbnailHeight = 72;
	private int mLargeThumbnailWidth = 72;
	private int mLargeApkIconSize = 48;

	/**
	 * PNG output is lossless and ignores this value, so it only affects JPEG thumbnails.
	 */
	private static final int COMPRESSION_QUALITY = 100;

	private final CFile mCacheDir;
	/**
	 * Static and shared by all instances, so the context from the most recently built generator is
	 * the one used by every instance and by clearCache.
	 */
	private static Context mContext;
	private static CMediaScannerHelper mMediaScannerHelper;

	private final ArrayList<CFile> mList = new ArrayList<CFile>();

	public CThumbnailGenerator(ArrayList<CFile> aFileList, final Context cntxt) {
		mContext = cntxt;
		mCacheDir = getCacheDir();
		mMediaScannerHelper = new CMediaScannerHelper();

		if (!mCacheDir.exists()) {
			createCacheDir();
		}

		// extract image, APK and video files out of given list
		for (CFile file : aFileList) {
			// isFile excludes directories, even when their names match an image, APK or video
			// type.
			if (file.isFile() && (CFileUtils.isImage(file) || CFileUtils.isAPK(file) || CFileUtils.isVideo(file))) {
				mList.add(file);
			}
		}
		
		// Determine the large size thumbnail based on the current screen size
	    switch (mContext.getResources().getDisplayMetrics().densityDpi) {
	    // Example: a 480 dpi (XXHIGH) screen gets 128×128 large thumbnails, and unlisted densities
	    // get 72.
	    case DisplayMetrics.DENSITY_LOW:
	    	// LDPI
	    	mLargeThumbnailHeight = 36;
	    	mLargeThumbnailWidth = 36;
	        break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	// MDPI
	    	mLargeThumbnailHeight = 48;
	    	mLargeThumbnailWidth = 48;
	        break;
	    case DisplayMetrics.DENSITY_TV:	
	    case DisplayMetrics.DENSITY_HIGH:
	    	// HDPI
	    	mLargeThumbnailHeight = 72;
	    	mLargeThumbnailWidth = 72;
	        break;
	    case DisplayMetrics.DENSITY_XHIGH:
	    	// XHDPI
	    	mLargeThumbnailHeight = 96;
	    	mLargeThumbnailWidth = 96;
	        break;
	    case DisplayMetrics.DENSITY_XXHIGH:
	    	// XXHDPI
	    	mLargeThumbnailHeight = 128;
	    	mLargeThumbnailWidth = 128;
	        break;
	    case DisplayMetrics.DENSITY_XXXHIGH:
	    	// XXXHDPI
	    	mLargeThumbnailHeight = 192;
	    	mLargeThumbnailWidth = 192;
	        break;
	    default:
	    	mLargeThumbnailHeight = 72;
	    	mLargeThumbnailWidth = 72;
	        break;
	    }


		// Determine the large size APK Icon Size based on the current screen size
		switch (mContext.getResources().getDisplayMetrics().densityDpi) {
		// Uses the same density table as the thumbnail size but a separate field, because this
		// value goes to CFileUtils.getAPKIcon.
		case DisplayMetrics.DENSITY_LOW:
			// LDPI
			mLargeApkIconSize = 36;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			// MDPI
			mLargeApkIconSize = 48;
			break;
		case DisplayMetrics.DENSITY_TV:	
		case DisplayMetrics.DENSITY_HIGH:
			// HDPI
			mLargeApkIconSize = 72;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			// XHDPI
			mLargeApkIconSize = 96;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			// XXHDPI
			mLargeApkIconSize = 128;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			// XXXHDPI
			mLargeApkIconSize = 192;
			break;
		default:
			mLargeApkIconSize = 72;
			break;
		}


	}

	private boolean createCacheDir() {
		return mCacheDir.mkdirs();
	}


	/**
	 * Decodes in two passes. The first reads only the image bounds, and the second decodes with a
	 * power-of-two subsample. I/O errors are swallowed and yield null.
	 */
	private Bitmap decodeFile(CFile aFile, int aTNHeight, int aTNWidth) {
		Bitmap bitmap = null;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight. The
			// file is then opened again for the real decode.
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(aFile)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			// Find the subsampling value used for decoding
			int scale = 1;
			if (o.outHeight > aTNHeight || o.outWidth > aTNWidth) {
				// Only the target height enters the formula, compared with the larger side.
				// Example: target 96 and a 4000×3000 image give log(96/4000)/log(0.5) ≈ 5.38,
				// which rounds up to 6, so scale is 64.
				scale = (int) Math.pow(2, Math.ceil(Math.log((double) aTNHeight / Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// BitmapFactory decodes at roughly 1/inSampleSize of each side, which keeps large
			// sources from being loaded at full size.
			o2.inSampleSize = scale;
			try (FileInputStream in = new FileInputStream(aFile)) {
				bitmap = BitmapFactory.decodeStream(in, null, o2);
			}

		} catch (IOException e) {
		}

		return bitmap;
	}


	/**
	 * Stops at the first listed file without a cache entry and logs its path. An empty list
	 * returns false. The SMALL size is only passed so CThumbnail can be constructed, because the
	 * check looks only at the cache file name.
	 */
	public boolean folderNeedsThumbs() {
		boolean thumbsNeeded = false;
		CThumbnail tn;

		for (int i = 0; (!thumbsNeeded && (i < mList.size())); i++) {
			// If the folder doesn't have any thumbnails found yet,
			//	look for one
			tn = new CThumbnail(mList.get(i), mContext, CFileUtils.eIconSize.SMALL);
			if (!tn.fileHasThumbnail()) {
				thumbsNeeded = true;
				Log.v(CConstants.LOGTAG,"File needing thumb: " + mList.get(i).getAbsolutePath());
			}
		}

		return thumbsNeeded;
	}

	public void generateThumbnail(CFile aFile) {
		// Only the large size is generated. Any exception is logged and not rethrown, so one bad
		// file does not stop a caller's loop.
		try {
			// Generate Large Thumbnail
			generateThumbnailSize(aFile, mLargeThumbnailHeight, mLargeThumbnailWidth, mLargeApkIconSize);
		}
		catch (Exception ex) {
			Log.v(CConstants.LOGTAG,"Something went wrong: "+ex.toString());
		}
	}
	
	/**
	 * Skips null or zero-height bitmaps. Otherwise it overwrites any existing cache file of the
	 * same name, and errors are silently dropped.
	 */
	private void writeFile(CFile aFile, Bitmap aImage, CompressFormat aCompressFormat) {
		try {
			if (aImage != null && aImage.getHeight()!=0) {
				CFile cacheFile = new CFile(mCacheDir.getAbsolutePath(), "TN"+Integer.toString(aFile.hashCode()));
				FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
				try (BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
					aImage.compress(aCompressFormat, COMPRESSION_QUALITY, bos);

					bos.flush();
				}
			}
		} catch (Exception e) {
			//pass
		}
	}


	/**
	 * APKs take their icon at aAPKSize and are saved as PNG. Images are decoded from disk.
	 * Anything else is treated as a video and gets a MINI_KIND frame, and both images and videos
	 * are saved as JPEG.
	 */
	@SuppressLint("NewApi")
	private void generateThumbnailSize(CFile aFile, int aThumbHeight, int aThumbWidth, int aAPKSize) {
		Bitmap bmp = null;

		// check if we have an APK
		if (CFileUtils.isAPK(aFile)) {
			Bitmap croppedImage = CFileUtils.getAPKIcon(mContext, aFile, aAPKSize);
	        CompressFormat compressFormat = CompressFormat.PNG;
	        writeFile(aFile, croppedImage, compressFormat);
		} else {
			// apk files are stored as PNG - images as JPG
			CompressFormat compressFormat = CompressFormat.JPEG;
			
			// read image to bitmap
			if (CFileUtils.isImage(aFile)) {
				bmp = decodeFile(aFile, aThumbHeight, aThumbWidth);
				// Videos can only be read on Froyo+
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// extract video thumbnail
				bmp = ThumbnailUtils.createVideoThumbnail(aFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

			} 

			// proceed if bitmap is not null
			if (bmp != null && bmp.getHeight()!=0) {
				// aspect ratio of the source image
				double ratio = (double)bmp.getWidth() / bmp.getHeight();
				// Scales so that the target box is covered while keeping the aspect ratio. Example
				// for a 96×96 box: a 640×480 source (ratio 1.33) becomes 128×96, and a 480×640
				// source becomes 96×128.
				int tnWidth, tnHeight;


				// resize preserving the aspect ratio
				if (ratio < (double) aThumbWidth / aThumbHeight) {
					// portrait
					tnWidth = aThumbWidth;
					tnHeight = Double.valueOf(tnWidth / ratio).intValue();
				} 
				else {
					// landscape
					tnHeight = aThumbHeight;
					tnWidth = Double.valueOf(tnHeight * ratio).intValue();
				}

				Bitmap scaledImage = Bitmap.createScaledBitmap(bmp, tnWidth, tnHeight, true);

				// crop to final dimensions (top left)
				Bitmap croppedImage = Bitmap.createBitmap(scaledImage, 0, 0, aThumbWidth, aThumbHeight);
				// The crop takes the top-left aThumbWidth×aThumbHeight region, so wide sources
				// lose their right side and tall sources lose their bottom.
				writeFile(aFile, croppedImage, compressFormat);

			}
		}
	}
	
	
	/**
	 * Returns the filtered list itself, so changes made by the caller affect this generator.
	 */
	public ArrayList<CFile> getImageList() {
		return mList;
	}
	
	/**
	 * Deletes the cache directory through CFileUtils using the statically stored context and
	 * scanner helper.
	 */
	public static boolean clearCache () {
		CFile cacheDir = getCacheDir();
		return CFileUtils.deleteFile(mContext, cacheDir, false, mMediaScannerHelper);
	}
	
	private static CFile getCacheDir() {
		return new CFile(CConstants.EXTCACHEDIR);
	}
}
