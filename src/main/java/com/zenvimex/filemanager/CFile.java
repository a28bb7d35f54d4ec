/*
 * Extends java.io.File with a root mode that lists directories through a root shell running
 * busybox ls -F, typing each child from the marker character that ls appends to its name.
 * setUseRoot(true) must be called on a directory before listing for the root path to be taken.
 * Children built from root output carry the root flag and their parsed type, and isDirectory,
 * isFile, isExecutable and isSymlink check that type before, or instead of, asking the filesystem.
 * Without root, listing uses File.list and keeps only names that exist. getDirectoryListing
 * recurses through listCFiles to flatten a whole tree into one list.
 */
package com.zenvimex.filemanager;

import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.ArrayList;

public class CFile extends File
{
	private static final long serialVersionUID = 1L;
	
	private boolean mUseRoot = false;
	/**
	 * Stays UNDEFINED unless the three-argument constructor sets it, and only root listings call
	 * that constructor.
	 */
	private eFileType mFileType = eFileType.UNDEFINED;
	
	public CFile(URI uri)
	{
		super(uri);
	}
	
	public CFile(File dir, String name)
	{
		super(dir, name);
	}
	
	public CFile(File dir, String name, eFileType aFileType)
	{
		super(dir, name);
		mFileType = aFileType;
	}
	
	public CFile(String path)
	{
		super(path);
	}

	public CFile(String dirPath, String name)
	{
		super(dirPath, name);
	}

	/**
	 * Returns null, not an empty list, when this is not a directory or when listing throws
	 * FileNotFoundException.
	 */
	public ArrayList<CFile> getDirectoryListing()
	{
		ArrayList<CFile> fileList = null; 
		
		if(this.isDirectory())
		{
			try
			{
				fileList = getFileListingNoSort(this);
			}
			catch(FileNotFoundException e)
			{
			}
		}
		
		return fileList;
	}

	/**
	 * Flattens the tree in pre-order, so each directory is followed at once by its descendants;
	 * for a/ holding b/ (containing c) and d, the result is b, c, d. Each child keeps this
	 * directory's root flag, so the recursion stays in one mode.
	 */
	private ArrayList<CFile> getFileListingNoSort(CFile aStartingDir) throws FileNotFoundException
	{
		ArrayList<CFile> result = new ArrayList<CFile>();
		
		ArrayList<CFile> filesAndDirs = aStartingDir.listCFiles(null);

		for(CFile file : filesAndDirs) 
		{
			result.add(file);
			
			if(file.isDirectory()) 
			{
				ArrayList<CFile> deeperList = getFileListingNoSort(file);
				result.addAll(deeperList);
			}
		}
		
		return result;
	}
	
	@Override 
	public boolean  isDirectory()
	{
		// A root-listed DIRECTORY answers true without touching the filesystem; any other case
		// falls back to File.isDirectory.
		return (mUseRoot && (mFileType == eFileType.DIRECTORY)) || super.isDirectory();
	}

	public boolean  isExecutable()
	{
		// True only for root-listed entries that ls marked with '*'; always false in plain mode.
		return (mUseRoot && (mFileType == eFileType.EXECUTABLE));
	}
	
	@Override
	public boolean isFile()
	{
		boolean result = false;
		if(!mUseRoot)
		{
			result = super.isFile();
		}
		else
		{
			// UNDEFINED means the object did not come from a root listing, such as the starting
			// directory, so the filesystem is asked; DIRECTORY and SYMLINK give false.
			if(mFileType == eFileType.UNDEFINED)
			{
				result = super.isFile();
			}
			else if((mFileType == eFileType.FILE) ||
					(mFileType == eFileType.EXECUTABLE) ||
					(mFileType == eFileType.FIFO) ||
					(mFileType == eFileType.WHITEOUT) ||
					(mFileType == eFileType.SOCKET))
			{
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean isSymlink()
	{
		return (mFileType == eFileType.SYMLINK);
	}
	
	/**
	 * In root mode the filter's accept method is never called; only its class matters, and shell
	 * failures are swallowed, returning whatever was collected so far.
	 */
	public ArrayList<CFile> listCFiles(FilenameFilter filter) 
	{
		ArrayList<CFile> fs = new ArrayList<CFile>();
		
		if (mUseRoot)
		{
			try 
			{
				String command;
				
				// single-quote the path so the shell takes it literally
				String path = "'" + getCanonicalPath().replace("'", "'\\''") + "'";
				
				// A null filter or a CHiddenDirectoryFilter adds -A so dot entries are listed; any
				// other filter leaves them out.
				if(filter != null && !(filter instanceof CHiddenDirectoryFilter))
				{
					command = "busybox ls -FL " + path; 
				}
				else
				{
					command = "busybox ls -AFL " + path;
				}
				
				final CFile parent = this;
				
				Command com = new Command(0, new String[] {command})
				{
					@Override
					public void output(int id, String line)
					{
						eFileType eType = eFileType.UNDEFINED;
						String file;
						
						// Blank output lines would otherwise make substring(length - 1) throw.
						if(line.trim().length() == 0)
						{
							return;
						}
						
						// the last character is the type marker appended by "ls -F"
						String type = line.substring(line.length() - 1);
						
						// A name ending in none of these markers is kept whole as a FILE; for
						// example "bin/" becomes DIRECTORY "bin", while "notes.txt" stays FILE
						// "notes.txt".
						if(  "/".equalsIgnoreCase(type) ||
							 "*".equalsIgnoreCase(type) ||
							 "@".equalsIgnoreCase(type) ||
							 "=".equalsIgnoreCase(type) ||
							 "%".equalsIgnoreCase(type) ||
							 "|".equalsIgnoreCase(type))
						{
							if("/".equalsIgnoreCase(type))
							{
								eType = eFileType.DIRECTORY;
							}
							if("*".equalsIgnoreCase(type))
							{
								eType = eFileType.EXECUTABLE;
							}
							if("@".equalsIgnoreCase(type))
							{
								eType = eFileType.SYMLINK;
							}
							if("=".equalsIgnoreCase(type))
							{
								eType = eFileType.SOCKET;
							}
							if("%".equalsIgnoreCase(type))
							{
								eType = eFileType.WHITEOUT;
							}
							if("|".equalsIgnoreCase(type))
							{
								eType = eFileType.FIFO;
							}
							
							file = line.substring(0, line.length() - 1);
						}
						else
						{
							eType = eFileType.FILE;
							file = line;
						}
						
						Log.v(CConstants.LOGTAG, "[" + eType.toString() + "] " + file);
						
						CFile newfile = new CFile(parent, file, eType);
						newfile.setUseRoot(true);
						// With CHiddenDirectoryFilter or CDirectoryFilter, only children that
						// isDirectory accepts are kept; with any other filter, or none, every
						// child is added.
						if(!(filter instanceof CHiddenDirectoryFilter) &&
								!(filter instanceof CDirectoryFilter))
						{
							fs.add(newfile);
						}
						else if(newfile.isDirectory())
						{
							fs.add(newfile);
						}
					}
				};
				
				// run the command in a root shell
				RootTools.getShell(true).add(com).waitForFinish();
			}
			catch (Exception ex) 
			{
			}
		}
		else
		{
			String[] names;
			
			if (filter == null) 
			{
				names = list();
			}
			else
			{
				names = list(filter);
				
			}
	        
	        // File.list returns null for a non-directory or on an I/O error, which leaves the
	        // result empty.
	        if (names != null) 
	        {
				for (String s : names) 
				{
					CFile newFile = new CFile(this, s);
					
					// Drops names that vanished between listing and this check.
					if(newFile.exists())
					{
						fs.add(newFile);
					}
					
			    }
	        }
		}
		
		return fs;
	}
	
	/**
	 * Must be set before listCFiles for the root shell path to be used.
	 */
	public void setUseRoot(boolean aUseRoot)
	{
		mUseRoot = aUseRoot;
	}
	
    private enum eFileType
    {
    	DIRECTORY,
    	EXECUTABLE,
    	SYMLINK,
    	SOCKET,
    	WHITEOUT,
    	FIFO,
    	FILE,
    	UNDEFINED
    }
}
