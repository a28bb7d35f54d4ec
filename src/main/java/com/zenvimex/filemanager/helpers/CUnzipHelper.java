package com.zenvimex.filemanager.helpers;

import com.zenvimex.filemanager.CFile;

/**
 * this helper class is used to transfer the information
 * needed to extract a zip archive into a specific location
 */
public class CUnzipHelper
{
	private final CFile mFile;
	private final String mLocation;
	private final boolean mOverWrite;
	
	/**
	 * Values are fixed once built; the location string is stored as given and not checked here.
	 */
	public CUnzipHelper(CFile file, String location, boolean overwrite)
	{
		mFile = file;
		mLocation = location;
		mOverWrite = overwrite;
	}
	
	public CFile getFile()
	{
		return mFile;
	}
	
	public String getLocation()
	{
		return mLocation;
	}
	
	public boolean getOverwrite()
	{
		return mOverWrite;
	}
}
