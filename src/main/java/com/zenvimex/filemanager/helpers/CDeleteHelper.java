package com.zenvimex.filemanager.helpers;

import com.zenvimex.filemanager.CFile;

import java.util.ArrayList;

/**
 * This helper class stores the array of CFile objects selected
 * to be deleted by a user
 */
public class CDeleteHelper
{
	private ArrayList<CFile> mArrFiles;
	private final int mNbrSelected;
	private final boolean mUseRoot;
	
	public CDeleteHelper(ArrayList<CFile> arr, int nbrSelected, boolean useRoot)
	{
		mArrFiles = arr;
		mNbrSelected = nbrSelected;
		mUseRoot = useRoot;
	}
	
	/**
	 * A null list from the constructor is replaced by an empty one, so this never returns null.
	 */
	public ArrayList<CFile> getArrayList()
	{
		if (mArrFiles == null)
		{
			mArrFiles = new ArrayList<CFile>();
		}
		return mArrFiles;
	}
	
	public int getNbrSelected()
	{
		return mNbrSelected;
	}
	
	public boolean getUseRoot()
	{
		return mUseRoot;
	}
}
