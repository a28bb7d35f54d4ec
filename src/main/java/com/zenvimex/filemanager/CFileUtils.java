package com.zenvimex.filemanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenvimex.filemanager.helpers.CMediaScannerHelper;
import com.zenvimex.filemanager.helpers.CMediaScannerHelperEntry;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * The file utils class.
 * 
 */
public class CFileUtils {

	public enum eIconSize {
		LARGE, SMALL,
	};

	public enum eExtention {
		/* Music */
		AAC,
		AMR,
		FLAC,
		M3U,
		M4A,
		MID,
		MIDI,
		MP3,
		MPA,
		OGG,
		WAV,
		WMA,
		/* Applications */
		APK,
		/* Videos */
		AVI,
		DIVX,
		MOV,
		MP4,
		MPG,
		VOB,
		WMV,
		M4V,
		FLV,
		MKV,
		/* Pictures */
		BMP,
		GIF,
		JPEG,
		JPG,
		PNG,
		/* Fonts */
		FNT,
		FON,
		TTF,
		/* Compressed Files */
		GZ,
		JAR,
		RAR,
		ZIP,
		/* Documents */
		PDF,
		EPUB,
		/* Text */
		PROP,
		RC,
		TORRENT,
		/* MS Office */
		DOC,
		DOCX,
		ODT,
		XLS,
		XLSX,
		ODS,
		PPT,
		PPTX,
		ODP,
		/* no value */
		NOVALUE;
		
		/**
		 * valueOf throws for any name that is not a constant, including an empty or null string.
		 * All of these map to NOVALUE.
		 */
		public static eExtention toExtention(String str){
		     try{
		    	return valueOf(str);
		     }
		     catch (Exception ex){
		        return NOVALUE;
		     }
		}
	};

	/**
	 * Checks whether a file with the same name already exists in the target
	 * directory.
	 * 
	 * @param src
	 *            the src
	 * @param dst
	 *            the target directory
	 * @return true, if the target file exists
	 */
	public static boolean checkOverwrite(File src, String dst) {
		CFile targetfile = new CFile(dst, src.getName());
		return targetfile.exists();
	}

	/**
	 * Cleans a directory without deleting it
	 * 
	 * @param context
	 *            the current context
	 * 
	 * @param directory
	 *            directory to clean
	 * 
	 * @param msh
	 *            the media scanner helper
	 * 
	 * @throws IOException
	 *             in case cleaning is unsuccessful
	 * 
	 * @throws IllegalArgumentException
	 *             in case file is not a directory
	 */
	private static void cleanDirectory(Context context, final File directory, CMediaScannerHelper msh) throws IOException {
		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		File[] files = directory.listFiles();
		if (files == null) { // null if security restricted
			throw new IOException("Failed to list contents of " + directory);
		}

		// Every entry is attempted even after a failure. Only the last IOException is rethrown,
		// and the earlier ones are lost.
		IOException exception = null;
		for (File file : files) {
			try {
				forceDelete(context, file, msh);
			} catch (IOException ioe) {
				exception = ioe;
			}
		}

		if (null != exception) {
			throw exception;
		}
	}

	/**
	 * Deletes a directory recursively.
	 * 
	 * @param context
	 *            the current context
	 * 
	 * @param directory
	 *            directory to delete
	 * 
	 * @param msh
	 *            the media scanner
	 * 
	 * @throws IOException
	 *             in case deletion is unsuccessful
	 */
	public static void deleteDirectory(Context context, File directory, CMediaScannerHelper msh) throws IOException {
		if (!directory.exists()) {
			return;
		}

		// A symlinked directory is not emptied, so the target's contents survive. Only the link
		// itself is removed below.
		if (!isSymlink(directory)) {
			cleanDirectory(context, directory, msh);
		}

		// File.delete() only succeeds on an empty directory, so cleaning must come first.
		if (!directory.delete()) {
			String message = "Unable to delete directory " + directory + ".";
			throw new IOException(message);
		}
	}

	/**
	 * Delete a file.
	 * 
	 * @param context
	 *            the current context
	 * 
	 * @param file
	 *            the file
	 * 
	 * @param useroot
	 *            use root privileges
	 * 
	 * @param msh
	 *            the media scanner helper
	 * 
	 * @return true, if successful
	 */
	public static boolean deleteFile(Context context, File file, boolean useroot, CMediaScannerHelper msh) {
		boolean success = false;
		Log.v(CConstants.LOGTAG, "Delete file: " + file.getAbsolutePath());

		if (useroot) {
			try {
				// The root path uses rm -rf and adds no media scanner entries.
				String executeLine = "busybox rm -rf " + shellQuote(file.getCanonicalPath());
				success = CUtils.executeRootCommandNoOutput(executeLine);
			} catch (IOException e) {
			}
		} else {
			// A SecurityException here, or a failed delete, leaves the result false.
			try {
				if (file.isDirectory()) {
					try {
						deleteDirectory(context, file, msh);
						success = true;
					} catch (IOException e) {
					}
				} else {
					String mimeType = CFileUtils.getMimetype(file);
					if (file.delete()) {
						if (msh != null) {
							CMediaScannerHelperEntry msentry = new CMediaScannerHelperEntry(file, null, mimeType,
									CConstants.eFileAction.DELETE);
							msh.add(msentry);
						}
						success = true;
					}
				}
			} catch (SecurityException e) {
			}
		}
		return success;
	}

	/**
	 * Deletes a file, never throwing an exception. If file is a directory,
	 * delete it and all sub-directories.
	 * 
	 * The difference between File.delete() and this method is:
	 * <ul>
	 * <li>A directory to be deleted does not have to be empty.</li>
	 * <li>No exceptions are thrown when a file or directory cannot be deleted.
	 * </li>
	 * </ul>
	 * 
	 * @param context
	 *            the context
	 * 
	 * @param file
	 *            file or directory to delete, can be <code>null</code>
	 * 
	 * @param msh
	 *            the msh
	 * 
	 * @return <code>true</code> if the file or directory was deleted, otherwise
	 *         <code>false</code>
	 */
	public static boolean deleteQuietly(Context context, File file, CMediaScannerHelper msh) {
		if (file == null) {
			return false;
		}
		boolean success = false;
		// Cleaning errors are ignored. The delete below then fails if anything remained, and false
		// is returned.
		try {
			if (file.isDirectory()) {
				cleanDirectory(context, file, msh);
			}
		} catch (Exception ignored) {
		}

		try {
			// A separate CFile for the same path is used for the media scanner entry.
			CFile fileToDelete = new CFile(file.getAbsolutePath());
			if (file.delete()) {
				if (msh != null) {
					CMediaScannerHelperEntry msentry = new CMediaScannerHelperEntry(fileToDelete, null,
							CFileUtils.getMimetype(fileToDelete), CConstants.eFileAction.DELETE);
					msh.add(msentry);
				}
				success = true;
			}
		} catch (Exception ignored) {
		}
		return success;
	}

	/**
	 * Returns the size of a directory in bytes.
	 * 
	 * @param directory
	 *            to check
	 * @return directory size in bytes
	 */
	public static long dirSize(File directory) {
		return FileUtils.sizeOfDirectory(directory);
	}

	/**
	 * Deletes a file. If file is a directory, delete it and all sub-directories.
	 * <p>
	 * The difference between File.delete() and this method are:
	 * <ul>
	 * <li>A directory to be deleted does not have to be empty.</li>
	 * <li>You get exceptions when a file or directory cannot be deleted.
	 * (java.io.File methods returns a boolean)</li>
	 * </ul>
	 * 
	 * @param context
	 *            the current context
	 * 
	 * @param file
	 *            file or directory to delete, must not be <code>null</code>
	 * 
	 * @param msh
	 *            the media scanner helper
	 * 
	 * @throws NullPointerException
	 *             if the directory is <code>null</code>
	 * @throws FileNotFoundException
	 *             if the file was not found
	 * @throws IOException
	 *             in case deletion is unsuccessful
	 */
	private static void forceDelete(Context context, File file, CMediaScannerHelper msh) throws IOException {
		// Directories recurse through deleteDirectory, which adds scanner entries for each file it
		// deletes.
		CFile fileToDelete = new CFile(file.getAbsolutePath());
		if (file.isDirectory()) {
			deleteDirectory(context, file, msh);
		} else {
			// Existence is read before deleting, so a missing file reports FileNotFoundException
			// instead of a generic IOException.
			boolean filePresent = file.exists();
			if (!file.delete()) {
				if (!filePresent) {
					throw new FileNotFoundException("File does not exist: " + file);
				}
				String message = "Unable to delete file: " + file;
				throw new IOException(message);
			} else {
				if (msh != null) {
					CMediaScannerHelperEntry msentry = new CMediaScannerHelperEntry(fileToDelete, null,
							CFileUtils.getMimetype(fileToDelete), CConstants.eFileAction.DELETE);
					msh.add(msentry);
				}
			}
		}
	}

	/**
	 * Gets the APK icon.
	 * 
	 * @param cntxt
	 *            the current context
	 * 
	 * @param file
	 *            the file
	 * 
	 * @param scaleDP
	 *            the scale dp
	 * 
	 * @return the apk icon
	 */
	public static Bitmap getAPKIcon(Context cntxt, File file, int scaleDP) {
		// Stays null on any failure, for example when the archive cannot be parsed or the icon is
		// not a BitmapDrawable.
		Bitmap b = null;
		try {
			PackageManager packMan = cntxt.getPackageManager();
			PackageInfo packageInfo = packMan.getPackageArchiveInfo(file.getAbsolutePath(), 0);

			// Both source paths point at the archive so the icon is loaded from that APK file.
			packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
			packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();

			Drawable icon = packMan.getApplicationIcon(packageInfo.applicationInfo);
			BitmapDrawable bd = (BitmapDrawable) icon;

			// scaleDP is used directly as the pixel width and height.
			b = Bitmap.createScaledBitmap(bd.getBitmap(), scaleDP, scaleDP, true);
		} catch (Exception ignored) {
		}
		return b;
	}

	/**
	 * Get the size of a file in a readable format.
	 * 
	 * @param file
	 *            the file
	 * @param useroot
	 *            use root privileges
	 * 
	 * @return readable size as a string
	 */
	public static String getDisplaySize(File file, boolean useroot) {
		String displaySize;
		if (file.isDirectory()) {
			try {
				// list() returns null for an unreadable directory. The resulting exception is
				// caught below. With root the text is left empty so the caller drops the size
				// part.
				displaySize = file.list().length + " <files>";
			} catch (Exception e) {
				if (useroot) {
					displaySize = "";
				} else {
					displaySize = "0 <files>";
				}
			}
		} else {
			displaySize = sizeLongToString(file.length());
		}
		return displaySize;
	}
	
	/**
	 * Gets the display size date.
	 * 
	 * @param file
	 *            the file
	 * @param useroot
	 *            use root privileges
	 * 
	 * @return the display size date
	 */
	public static String getDisplaySizeDate(File file, boolean useroot){
		String dsplSize = CFileUtils.getDisplaySize(file, useroot);
		String date = CFileUtils.getLastModDate(file);
		// An empty size string, from an unreadable directory with root, yields the date alone.
		if (!"".equalsIgnoreCase(dsplSize)) {
			date = dsplSize + " | " + date;
		}
		return date;
	}

	/**
	 * Gets the file extension.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return the file extension
	 */
	public static String getExtension(File file) {
		// Locale.US keeps the upper-casing independent of the device language, so names match the
		// enum constants.
		String extension = FilenameUtils.getExtension(file.getName()).toUpperCase(Locale.US);
		return extension;
	}

	/**
	 * Get a file icon.
	 * 
	 * @param file
	 *            the file
	 * @param isize
	 *            the icon size
	 * 
	 * @return the icon resource id
	 */
	public static int getFileIcon(File file, eIconSize isize) {
		String ext = getExtension(file);
		int icon_res = 0;

		if (file.isDirectory()) {
			if (isize == eIconSize.SMALL)
				icon_res = R.drawable.s_folder;
			else
				icon_res = R.drawable.l_folder;
		} else {
			switch (eExtention.toExtention(ext)) {
			/* Audio */
			case MP3:
			case FLAC:
			case AAC:
			case OGG:
			case M4A:
			case M3U:
			case MID:
			case MIDI:
			case AMR:
			case MPA:
			case WAV:
			case WMA:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_audio;
				else
					icon_res = R.drawable.l_file_audio;
				break;
			/* Videos */
			case MP4:
			case AVI:
			case DIVX:
			case MPG:
			case VOB:
			case MOV:
			case WMV:
			case M4V:
			case FLV:
			case MKV:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_video;
				else
					icon_res = R.drawable.l_file_video;
				break;
			/* Photo */
			case JPG:
			case JPEG:
			case PNG:
			case BMP:
			case GIF:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_photo;
				else
					icon_res = R.drawable.l_file_photo;
				break;
			/* Archive */
			case JAR:
			case ZIP:
			case RAR:
			case GZ:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_archive;
				else
					icon_res = R.drawable.l_file_archive;
				break;
			/* Font */
			case TTF:
			case FON:
			case FNT:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_font;
				else
					icon_res = R.drawable.l_file_font;
				break;
			/* PDF */
			case PDF:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_pdf;
				else
					icon_res = R.drawable.l_file_pdf;
				break;
			/* EPUB */
			case EPUB:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_ebook;
				else
					icon_res = R.drawable.l_file_ebook;
				break;
			/* APK */
			case APK:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_apk;
				else
					icon_res = R.drawable.l_file_apk;
				break;
			/* Word */
			case DOC:
			case DOCX:
			case ODT:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_word;
				else
					icon_res = R.drawable.l_file_word;
				break;
			/* Excel */
			case XLS:
			case XLSX:
			case ODS:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_excel;
				else
					icon_res = R.drawable.l_file_excel;
				break;
			/* PowerPoint */
			case PPT:
			case PPTX:
			case ODP:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_powerpoint;
				else
					icon_res = R.drawable.l_file_powerpoint;
				break;
			/* Unknown */
			default:
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_unknown;
				else
					icon_res = R.drawable.l_file_unknown;
				break;
			}

			// 3GP cannot be an enum constant because it starts with a digit. It is checked after
			// the switch and replaces the unknown icon.
			if ("3GP".equalsIgnoreCase(ext)) {
				if (isize == eIconSize.SMALL)
					icon_res = R.drawable.s_file_video;
				else
					icon_res = R.drawable.l_file_video;
			}

		}

		return icon_res;

	}

	/**
	 * Gets the date when a file was last modified
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return last modified date as string
	 */
	public static String getLastModDate(File file) {
		Date lastModDate = new Date(file.lastModified());
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		return formatter.format(lastModDate);
	}

	/**
	 * Get the date and time when a file was last modified
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return last modified date and time as string
	 */
	public static String getLastModDateTime(File file) {
		Date lastModDate = new Date(file.lastModified());
		SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		// The pattern replaces the SHORT style.
		formatter.applyPattern("MMMM dd, yyyy, HH:mm:ss");
		return formatter.format(lastModDate);
	}

	/**
	 * Get the mime type of a file.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return the mime type
	 */
	public static String getMimetype(File file) {
		String mimetype = "*/*";
		final String extension = getExtension(file).toLowerCase(Locale.US);

		// FLV and MKV are reported as video/mp4 instead of using the map's result.
		if ("FLV".equalsIgnoreCase(extension)) {
			mimetype = "video/mp4";
		} else if ("MKV".equalsIgnoreCase(extension)) {
			mimetype = "video/mp4";
		} else if ("EPUB".equalsIgnoreCase(extension)) {
			mimetype = "application/epub";
		} else {
			if (extension.length() > 0) {
				final MimeTypeMap mime = MimeTypeMap.getSingleton();
				String mt = mime.getMimeTypeFromExtension(extension);
				if (mt != null) {
					return mt;
				}
			}
		}
		return mimetype;
	}

	/**
	 * Gets the file name without extension.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return the name without extension
	 */
	public static String getNameNoExt(File file) {
		return FilenameUtils.getBaseName(file.getName());
	}

	/**
	 * Get a CFilePermission object containing a files permissions
	 * 
	 * @param file
	 *            the file
	 * 
	 * @param useroot
	 *            use root privileges
	 * 
	 * @return a CFilePermission object containing a files permissions.
	 */
	public static CFilePermissions getPermissions(File file, boolean useroot) {
		// Stays null without root, or when the command fails or prints nothing.
		CFilePermissions perm = null;
		final ArrayList<String> result = new ArrayList<String>();

		if (useroot) {
			try {
				// stat -c %A prints the symbolic mode string, for example -rw-r--r--.
				String executeLine = "busybox stat -c %A " + shellQuote(file.getCanonicalPath());
				Log.v(CConstants.LOGTAG, executeLine);

				Command command = new Command(0, new String[] { executeLine }) {
					@Override
					public void output(int id, String line) {
						// Blank lines are skipped, and only the first non-blank line is parsed.
						if (!"".equalsIgnoreCase(line.trim())) {
							result.add(line);
							Log.v(CConstants.LOGTAG, "Permissions: " + line);
						}
					}
				};
				// Blocks the caller until the root shell command finishes.
				RootTools.getShell(true).add(command).waitForFinish();
				if (result.size() > 0)
					perm = new CFilePermissions(result.get(0));
			} catch (Exception e) {
			}
		}
		return perm;
	}

	/**
	 * Get the size of a file in a readable format for the properties dialog.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return readable size as a string
	 */
	public static String getPropertiesDisplaySize(File file) {
		String strDisplaySize = "";
		final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale
				.getDefault());
		otherSymbols.setDecimalSeparator(',');
		otherSymbols.setGroupingSeparator('.');
		// Whole bytes with dot grouping, so 1234567 becomes "1.234.567".
		DecimalFormat twoDForm = new DecimalFormat("###,###", otherSymbols);
		if (file.isDirectory()) {
			try {
				// If the directory size cannot be computed, this falls back to the entry count,
				// then to "0 <files>".
				long totalSize = dirSize(file);
				
				String strTotalSize = twoDForm.format(Long.valueOf(totalSize).doubleValue());
				strDisplaySize = sizeLongToString(totalSize) + "  (" + strTotalSize + " bytes)";
			} catch (Exception e) {
				try {
					strDisplaySize = file.list().length + " <files>";
				} catch (Exception e1) {
					strDisplaySize = "0 <files>";
				}
			}
		} else {
			long totalSize = file.length();
			String strTotalSize = twoDForm.format(Long.valueOf(totalSize).doubleValue());
			strDisplaySize = sizeLongToString(totalSize) + "  (" + strTotalSize + " bytes)";
		}
		return strDisplaySize;

	}

	/**
	 * Get a files Uri.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return Uri
	 */
	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}

	/**
	 * Check if the file is an application APK.
	 * 
	 * @param file
	 *            the file to check
	 * 
	 * @return true, if the file is an application APK
	 */
	public static boolean isAPK(File file) {
		boolean res = false;
		String ext = getExtension(file);
		if ("APK".equalsIgnoreCase(ext))
			res = true;

		return res;
	}

	/**
	 * Check if a file is an archive.
	 * 
	 * @param file
	 *            the file to check
	 * 
	 * @return true, if file is an archive.
	 */
	public static boolean isArchive(File file) {
		boolean res = false;
		String ext = getExtension(file);
		// Only ZIP counts as an archive; JAR, RAR and GZ return false.
		switch (eExtention.toExtention(ext)) {
		case ZIP:
			res = true;
			break;
		}
		return res;
	}

	/**
	 * Checks if file is a known image format.
	 * 
	 * @param file
	 *            the file to be checked
	 * 
	 * @return true, if file is an image file
	 */
	public static boolean isImage(File file) {
		boolean res = false;
		String ext = getExtension(file);

		switch (eExtention.toExtention(ext)) {
		case JPG:
		case JPEG:
		case PNG:
		case BMP:
		case GIF:
			res = true;
			break;
		}

		return res;
	}

	/**
	 * Check if a given file is a symbolic link.
	 * 
	 * @param file
	 *            the file
	 * @return true, if symbolic link
	 * @throws IOException
	 */
	private static boolean isSymlink(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("File must not be null");
		}
		File fileInCanonicalDir = null;
		// A path without a parent is compared as it is.
		if (file.getParent() == null) {
			fileInCanonicalDir = file;
		} else {
			// Only the parent is canonicalized, so a difference below can come only from the last
			// path element being a link.
			File canonicalDir = file.getParentFile().getCanonicalFile();
			fileInCanonicalDir = new File(canonicalDir, file.getName());
		}

		return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
	}

	/**
	 * Checks if file is a video file by a list of all known video formats.
	 * 
	 * @param file
	 *            the file to be checked
	 * 
	 * @return true, if file is a video file.
	 */
	public static boolean isVideo(File file) {
		boolean res = false;
		String ext = getExtension(file);
		switch (eExtention.toExtention(ext)) {
		case MP4:
		case AVI:
		case DIVX:
		case MPG:
		case VOB:
		case MOV:
		case WMV:
		case M4V:
		case FLV:
		case MKV:
			res = true;
			break;
		}
		return res;
	}

	/**
	 * This method is to create/make a new directory, when using root privileges use this.
	 * 
	 * @param dir
	 *            the directory to create
	 * 
	 * @param useroot
	 *            use root privileges
	 * 
	 * @return true, if successful
	 */
	public static boolean makeDir(File dir, boolean useroot) {
		boolean success = false;
		if (useroot) {
			try {
				// mkdir without -p, so on both paths the parent directory must already exist.
				String executeLine = "busybox mkdir " + shellQuote(dir.getCanonicalPath());
				success = CUtils.executeRootCommandNoOutput(executeLine);
			} catch (IOException e) {
			}
		} else {
			success = dir.mkdir();
		}
		return success;
	}

	/**
	 * Renames a file or directory.
	 * 
	 * @param context
	 *            the current context
	 * 
	 * @param src
	 *            the src file or directory
	 * 
	 * @param fileNameNew
	 *            new file or directory name
	 * 
	 * @param useroot
	 *            use root privileges
	 * 
	 * @param msh
	 *            the msh
	 * 
	 * @return true, if successful
	 */
	public static boolean renameFile(Context context, File src, String fileNameNew, boolean useroot, CMediaScannerHelper msh) {
		boolean success = false;
		if (useroot) {
			try {
				// This root path checks neither for an empty name nor for an existing target.
				String executeLine = "busybox mv " + shellQuote(src.getCanonicalPath()) + " " + shellQuote(src.getParent() + "/" + fileNameNew);
				success = CUtils.executeRootCommandNoOutput(executeLine);
			} catch (IOException e) {
			}
		} else {
			try {
				// An empty new name is rejected.
				if ("".equalsIgnoreCase(fileNameNew)) {
					return false;
				} else {
					if (src.isDirectory()) {
						// remember all files and directories for deletion
						CFile srcCFile = new CFile(src.getAbsolutePath());
						// The old listing is captured before renaming, because those paths no
						// longer exist afterwards.
						ArrayList<CFile> srcContent = srcCFile.getDirectoryListing();

						String pathSelectedFile = src.getParent();
						CFile snew = new CFile(pathSelectedFile, fileNameNew);

						// The rename is refused when the target name already exists.
						if (!snew.exists()) {
							if (src.renameTo(snew)) {
								// add to media scanner helper
								// delete old stuff
								for (CFile f : srcContent) {
									if (msh != null) {
										CMediaScannerHelperEntry msentry = new CMediaScannerHelperEntry(f, null, CFileUtils.getMimetype(f), CConstants.eFileAction.DELETE);
										msh.add(msentry);
									}
								}
								// create mediascanner helper for the new files
								CFile tarCFile = new CFile(snew.getAbsolutePath());
								ArrayList<CFile> destContent = tarCFile.getDirectoryListing();
								for (CFile f : destContent) {
									if (msh != null) {
										CMediaScannerHelperEntry msentry = new CMediaScannerHelperEntry(null, f, CFileUtils.getMimetype(f), CConstants.eFileAction.COPY);
										msh.add(msentry);
									}
								}
								success = true;

							}
						}
					} else {
						// Something that is neither a directory nor a file, for example a missing
						// path, returns false.
						if (src.isFile()) {
							String pathSelectedFile = src.getParent();
							CFile snew = new CFile(pathSelectedFile, fileNameNew);
							if (!snew.exists()) {

								if (src.renameTo(snew)) {
									if (msh != null) {
										// add to media scanner helper
										// delete old file
										CMediaScannerHelperEntry old = new CMediaScannerHelperEntry(src, null, CFileUtils.getMimetype(src), CConstants.eFileAction.DELETE);
										msh.add(old);
										// create for new file
										CMediaScannerHelperEntry newc = new CMediaScannerHelperEntry(null, snew, CFileUtils.getMimetype(snew), CConstants.eFileAction.COPY);
										msh.add(newc);
									}
									success = true;
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}

		}
		return success;
	}

	/**
	 * Opens a file with ACTION_VIEW: AUTO uses its MIME type, the other kinds one fixed type each.
	 * A toast tells when no app takes it.
	 * 
	 * @param activity
	 *            the activity that starts the viewer
	 * 
	 * @param file
	 *            the file
	 * 
	 * @param fileType
	 *            the kind to open it as
	 */
	public static void openFile(Activity activity, File file, CConstants.eOpenFileType fileType) {
		// Uri
		Uri		uri		= CFileUtils.getUri(file);
		String	mimeType 	= CFileUtils.getMimetype(file);

		// Try to select mimetype based on user choice
		if (fileType != CConstants.eOpenFileType.AUTO) {
			// AUTO keeps the detected type. A forced choice uses one fixed type per kind,
			// for example IMAGE always sends image/jpeg.
			switch (fileType) {
			case TEXT :
				mimeType = "text/plain";
				break;
			case IMAGE :
				mimeType = "image/jpeg";
				break;
			case AUDIO :
				mimeType = "audio/mpeg";
				break;
			case VIDEO :
				mimeType = "video/mp4";
				break;
			default:
				mimeType = "text/plain";
				break;
			}
		}

		// Build intent
		Intent 		intentOpenFile;
		intentOpenFile	= new Intent(Intent.ACTION_VIEW);
		intentOpenFile.setDataAndType(uri, mimeType);

		// Start activity
		try
		{
			// Start activity based on mimetype
			activity.startActivity(intentOpenFile);
		}
		catch (ActivityNotFoundException e)
		{
			// No activity available, give user feedback
			Toast.makeText(activity, R.string.s_noapplicationavailable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the readable files of a selection with an ACTION_SEND or ACTION_SEND_MULTIPLE chooser.
	 * 
	 * @param activity
	 *            the activity that starts the chooser
	 * 
	 * @param selectedFiles
	 *            the selection
	 */
	public static void sendFiles(Activity activity, ArrayList<CFile> selectedFiles)
	{
		// Create intent
		Intent		sendFileIntent;
		ArrayList<Uri> 	uris	= new ArrayList<Uri>();

		// Create URIs
		for (CFile selectedFile:selectedFiles) {
			// Folders and unreadable files are left out. If nothing is left, only a toast is
			// shown.
			if (selectedFile.canRead() && !selectedFile.isDirectory()) uris.add(CFileUtils.getUri(selectedFile));
		}

		String mimetype = "*/*";

		if (uris.size() > 0)
		{
			if (uris.size() == 1)
			{
				sendFileIntent	= new Intent(Intent.ACTION_SEND);
				sendFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendFileIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				sendFileIntent.setType(CFileUtils.getMimetype(selectedFiles.get(0)));

				activity.startActivity(Intent.createChooser(sendFileIntent, activity.getString(R.string.s_sendfile)));
			}
			else
			{
				sendFileIntent	= new Intent(Intent.ACTION_SEND_MULTIPLE);
				sendFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendFileIntent.setType(mimetype);
				sendFileIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				activity.startActivity(Intent.createChooser(sendFileIntent, activity.getString(R.string.s_sendfile)));
			}
		}
		else
		{
			// No valid files. Just notify user
			Toast.makeText(activity, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets the permissions to file or directory.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @param perm
	 *            the permissions
	 * 
	 * @param useroot
	 *            use root privileges
	 * 
	 * @return true, if successful
	 */
	public static boolean setPermissions(File file, CFilePermissions perm, boolean useroot) {
		boolean success = false;
		if (useroot) {
			try {
				// Permissions change only with root. Without root this always returns false.
				String executeLine = "busybox chmod " + perm.getUMask() + " " + shellQuote(file.getCanonicalPath());
				success = CUtils.executeRootCommandNoOutput(executeLine);
			} catch (IOException e) {
			}
		}
		return success;
	}

	/**
	 * Quotes a string so that the shell treats it as one literal argument.
	 * 
	 * @param s
	 *            the string to quote
	 * @return the quoted string
	 */
	private static String shellQuote(String s) {
		// Wraps the string in single quotes and turns each embedded quote into '\'' (close,
		// escaped quote, reopen). For example, a'b becomes 'a'\''b', so spaces and other shell
		// characters in a path stay literal.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Get file size in readable string form.
	 * 
	 * @param size
	 *            file size in bytes
	 * @return file size as string
	 */
	private static String sizeLongToString(Long size) {
		// Separators are fixed regardless of locale: comma for decimals, dot for grouping. For
		// example, 1536 bytes gives "1,5 KB" and 1610612736 bytes gives "1,5 GB".
		final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setDecimalSeparator(',');
		otherSymbols.setGroupingSeparator('.');
		final DecimalFormat twoDForm = new DecimalFormat("#,###,###.##", otherSymbols);

		// Returned unchanged only if the formatting above throws NumberFormatException.
		String strDisplaySize = "Unknown";
		try {
			// All three strings are formatted up front, and one is picked below. 1024 * 1024 *
			// 1024 is 2^30, which still fits in an int; one more factor of 1024 would overflow
			// before the division.
			String strKB = twoDForm.format(size.doubleValue() / 1024);
			String strMB = twoDForm.format(size.doubleValue() / (1024 * 1024));
			String strGB = twoDForm.format(size.doubleValue() / (1024 * 1024 * 1024));

			// Below 1024 the raw count is shown. Anything from 2^30 bytes upward is reported in
			// GB, with no larger unit.
			if (size < 1024) {
				strDisplaySize = size.toString() + " bytes";
			} else if (size >= 1024 && size < (1024 * 1024)) {
				strDisplaySize = strKB + " KB";
			} else if (size >= (1024 * 1024) && size < (1024 * 1024 * 1024)) {
				strDisplaySize = strMB + " MB";
			} else {
				strDisplaySize = strGB + " GB";
			}
		} catch (NumberFormatException nfe) {
		}
		return strDisplaySize;
	}
}
