package com.zenvimex.filemanager.helpers;

import java.util.ArrayList;

/**
 * This class collects information about files that have been
 * changed on the filesystem
 * @see CMediaScannerHelperEntry
 */
public class CMediaScannerHelper
{
	private final ArrayList<CMediaScannerHelperEntry> mArrMediaScannerEntries = new ArrayList<CMediaScannerHelperEntry>();
	
	public void add(CMediaScannerHelperEntry e)
	{
		mArrMediaScannerEntries.add(e);
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller also change this collection.
	 */
	public ArrayList<CMediaScannerHelperEntry> getMediaScannerList()
	{
		return mArrMediaScannerEntries;
	}
} // end public class
