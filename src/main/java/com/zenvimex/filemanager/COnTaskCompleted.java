package com.zenvimex.filemanager;

import com.zenvimex.filemanager.helpers.CMediaScannerHelper;

/**
 * Actions that will be performed after the background task is completed.
 * 
 */
public interface COnTaskCompleted {
	
	/**
	 * Action that will be performed after the background task is completed.
	 * 
	 * @param path
	 *            the path
	 * 
	 * @param msh
	 *            the media scanner helper
	 */
	public abstract void onTaskCompleted(String path, CMediaScannerHelper msh);
}
