/*
 * Filters a folder listing down to subdirectories that are not hidden; regular files and hidden
 * folders are rejected.
 */
package com.zenvimex.filemanager;

import java.io.File;
import java.io.FilenameFilter;

public class CDirectoryFilter implements FilenameFilter
{

	@Override
	public boolean accept(File path, String filename)
	{
		CFile f = new CFile(path, filename);
		return f.isDirectory() && !f.isHidden();
	}
}
