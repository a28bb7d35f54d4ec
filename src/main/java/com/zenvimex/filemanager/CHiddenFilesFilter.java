package com.zenvimex.filemanager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter out all files that are hidden.
 * 
 */
public class CHiddenFilesFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// Keeps every entry that is not hidden, directories included.
		CFile f = new CFile(dir, filename);
		return (!f.isHidden());
	}

}
