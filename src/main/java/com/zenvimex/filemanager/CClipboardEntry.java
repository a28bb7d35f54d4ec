/*
 * Pairs a file with the action (copy, cut, delete or rename) recorded for it; both fields are
 * final and set only by the constructor.
 */
package com.zenvimex.filemanager;

public class CClipboardEntry
{
	private final CFile mFile;
	private final CConstants.eFileAction mAction;
	
	public CClipboardEntry(CFile file, CConstants.eFileAction actn)
	{
		mFile = file;
		mAction = actn;
	}
	
	public CConstants.eFileAction getAction()
	{
		return mAction;
	}
	
	public CFile getFile()
	{
		return mFile;
	}
}
