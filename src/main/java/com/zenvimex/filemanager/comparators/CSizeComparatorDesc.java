/*
 * Orders plain files largest first while still listing directories before non-directories; two
 * directories are compared by name in reverse, ignoring case.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;

public class CSizeComparatorDesc implements Comparator<File> 
{
	@Override
	public int compare(File fileA, File fileB)
	{
		int iOrder;
		
		try
		{
			if (fileA.isDirectory() == true && fileB.isDirectory() == false)
			{
				iOrder = -1;
			}
			else if (fileA.isDirectory() == false && fileB.isDirectory() == true)
			{
				iOrder = 1;
			}
			else if(fileA.isDirectory() == false && fileB.isDirectory() == false)
			{
				// Negating reverses the size order: for 10 and 500 bytes Long.compare is negative,
				// the result becomes positive, and so the 500-byte file comes first.
				iOrder = Long.compare(fileA.length(), fileB.length()) * -1;
			}
			else
			{
				iOrder = fileA.getName().compareToIgnoreCase(fileB.getName()) * -1;
			}	
		}
		catch (Exception e)
		{
			// fall back to comparing the names
			iOrder = fileA.getName().compareToIgnoreCase(fileB.getName()) * -1;	
		}
		return iOrder;
	} // end public int compare()
} // end public class
