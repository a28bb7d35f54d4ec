package com.zenvimex.filemanager.helpers;

import com.zenvimex.filemanager.CFile;

import java.util.ArrayList;

/**
 * This helper class is used to transfer the result of a search
 * It stores the search path, the query, the sort mode and the
 * found files as separate list (array list)
 */
public class CSearchHelper
{
	private final String mSearchPath;
	private final String mSearchQuery;
	private final ArrayList<CFile> mSearchResult;
	private final int mSortMode;
	private final boolean mUseRoot;
	
	/**
	 * The result list comes first, before path and query. It is kept by reference, not copied, so
	 * later changes to it show here.
	 */
	public CSearchHelper(ArrayList<CFile> searchresult, String searchpath, String query, int sortmode, boolean useRoot)
	{
		mSearchPath = searchpath;
		mSearchQuery = query;
		mSearchResult = searchresult;
		mSortMode = sortmode;
		mUseRoot = useRoot;
	}
	
	public String getSearchPath()
	{
		return mSearchPath;
	}
	
	public String getSearchQuery()
	{
		return mSearchQuery;
	}
	
	public boolean getUseRoot()
	{
		return mUseRoot;
	}
	
	public ArrayList<CFile> getSearchResult()
	{
		return mSearchResult;
	}
	
	public int getSortMode()
	{
		return mSortMode;
	}
}
