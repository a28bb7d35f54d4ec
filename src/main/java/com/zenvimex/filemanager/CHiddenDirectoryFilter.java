/*
 * Accepts a directory listing entry only when it is itself a directory, whether hidden or not.
 */
package com.zenvimex.filemanager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only directories.
 * 
 */
public class CHiddenDirectoryFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// Joins the listed parent with the bare name, because the filter receives only the name.
		CFile f = new CFile(dir, filename);
		return f.isDirectory();
	}
}
