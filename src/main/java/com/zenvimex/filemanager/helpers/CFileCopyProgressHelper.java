package com.zenvimex.filemanager.helpers;

/**
 * This helper class stores the progress of a file copy operation:
 * the name of the file, a size and a position
 */
public class CFileCopyProgressHelper
{
	/**
	 * All fields are final, so each progress update needs a new instance rather than a change to
	 * this one.
	 */
	private final String mFilename;
	private final long mSize;
	private final long mPosition;
	
	public CFileCopyProgressHelper(String filename, long size, long pos)
	{
		mFilename = filename;
		mSize = size;
		mPosition = pos;
	}
	
	public String getFilename()
	{
		return mFilename;
	}
	
	public long getSize()
	{
		return mSize;
	}
	
	public long getPosition()
	{
		return mPosition;
	}
}
