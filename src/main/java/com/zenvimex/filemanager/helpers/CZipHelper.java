package com.zenvimex.filemanager.helpers;

import com.zenvimex.filemanager.CFile;

import java.util.ArrayList;

/**
 * This helper class is used to transfer the files that have to
 * be zipped, the current directory, the target zip file name and
 * the compression level
 */
public class CZipHelper
{
	private final ArrayList<CFile> mFiles;
	private final CFile mCurrentDir;
	private final String mZipFile;
	private final int mCompressionLevel;
	
	/**
	 * The file list is kept by reference, not copied, so later changes by the caller are seen
	 * through getFiles().
	 */
	public CZipHelper(final ArrayList<CFile> files, final CFile currentDir, final String zipFile, int compressionLevel)
	{
		mFiles = files;
		mCurrentDir = currentDir;
		mZipFile = zipFile;
		mCompressionLevel = compressionLevel;
	}
	
	public int getCompressionLevel()
	{
		return mCompressionLevel;
	}
	
	public CFile getCurrentDir()
	{
		return mCurrentDir;
	}
	
	public ArrayList<CFile> getFiles()
	{
		return mFiles;
	}
	
	public String getZipFile()
	{
		return mZipFile;
	}
}
