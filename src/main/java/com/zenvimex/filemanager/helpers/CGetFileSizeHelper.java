package com.zenvimex.filemanager.helpers;

import android.content.res.Resources;
import android.widget.TextView;

import com.zenvimex.filemanager.CFile;

/**
 * This helper class is used to store file size information
 * (pass this information between threads)
 */
public class CGetFileSizeHelper
{
	private final CFile mFile;
	/**
	 * Android views may only be changed on the UI thread, so a receiver on another thread must
	 * post the update to it.
	 */
	private final TextView tvFilesize;
	private final Resources mRes;
	
	/**
	 * Constructor
	 * @param m: the CFile object the size belongs to
	 * @param tv: the TextView that shall receive the update
	 * @param res: activity resources
	 */
	public CGetFileSizeHelper(CFile m, TextView tv, Resources res)
	{
		mFile = m;
		tvFilesize = tv;
		mRes = res;
	}
	
	/**
	 * @return the CFile the size belongs to
	 */
	public CFile getFile()
	{
		return mFile;
	}
	
	/**
	 * @return the activity's resources object
	 */
	public Resources getResources()
	{
		return mRes;
	}
	
	/**
	 * @return the TextView that shall receive the update
	 */
	public TextView getTextViewFileSize()
	{
		return tvFilesize;
	}
}
