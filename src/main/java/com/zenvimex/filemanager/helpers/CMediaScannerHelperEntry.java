package com.zenvimex.filemanager.helpers;

import com.zenvimex.filemanager.CConstants;

import java.io.File;

/**
 * This class stores a source file, a target file, a mimetype
 * and the file action performed
 * @see CMediaScannerHelper
 */
public class CMediaScannerHelperEntry
{
	private final File mSourceFile;
	private final File mTargetFile;
	private final String mMimeType;
	private final CConstants.eFileAction mAction;
	
	/**
	 * All four values are fixed at construction; source and target are stored as given and not
	 * checked for existence.
	 */
	public CMediaScannerHelperEntry(final File src, final File trgt, final String mime, final CConstants.eFileAction action)
	{
		mSourceFile = src;
		mTargetFile = trgt;
		mMimeType = mime;
		mAction = action;
	}
	
	public File getSourceFile()
	{
		return mSourceFile;
	}
	
	public File getTargetFile()
	{
		return mTargetFile;
	}
	
	public String getMimeType()
	{
		return mMimeType;
	}
	
	public CConstants.eFileAction getAction()
	{
		return mAction;
	}
}
