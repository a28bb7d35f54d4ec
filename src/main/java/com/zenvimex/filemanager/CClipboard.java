/*
 * Collects clipboard entries in the order they are added, and can check whether pasting them into
 * a destination folder would overwrite anything.
 */
package com.zenvimex.filemanager;

import java.util.ArrayList;

public class CClipboard
{
	private final ArrayList<CClipboardEntry> mEntries;
	
	public CClipboard()
	{
		mEntries = new ArrayList<CClipboardEntry>();
	}
	
	
	public void add(CClipboardEntry entry)
	{
		mEntries.add(entry);
	}
	
	/**
	 * Returns true at the first entry that CFileUtils.checkOverwrite flags for the destination; an
	 * empty clipboard returns false.
	 */
	public boolean checkOverwrite(String destination)
	{
		for( int i = 0; i < length(); i++ )
		{
			if( CFileUtils.checkOverwrite(get(i).getFile(), destination) )
				return true;
		}
		
		return false;
	}

	
	public void clear()
	{
		mEntries.clear();
	}
	
	public CClipboardEntry get(int i)
	{
		return mEntries.get(i);
	}
	
	public int length()
	{
		return mEntries.size();
	}
}
