/*
 * Immutable record of a file, whether it is the current one, and an integer level, all fixed by
 * the constructor and read back through getters.
 */
package com.zenvimex.filemanager;

import java.io.File;

public class CDrawerItem 
{
	private final File 		mFile;
	private final boolean 	mIsCurrent;
	private final int 		mLevel;
	
	public CDrawerItem(File aFile, boolean aIsCurrent, int aLevel)
	{
		mFile = aFile;
		mIsCurrent = aIsCurrent;
		mLevel = aLevel;
	}
	
	public File getFile()
	{
		return mFile;
	}
	
	public boolean getIsCurrent()
	{
		return mIsCurrent;
	}
	
	public int getLevel()
	{
		return mLevel;
	}
}
