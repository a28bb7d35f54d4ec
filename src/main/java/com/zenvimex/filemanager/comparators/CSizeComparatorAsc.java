/*
 * Orders plain files smallest first, with directories placed ahead of non-directories; two
 * directories are ordered by case-insensitive name, since their length is not compared.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;

public class CSizeComparatorAsc implements Comparator<File> 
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
				// Long.compare ranks the two byte counts of two plain files; equal sizes stay 0,
				// with no name tie-break.
				iOrder = Long.compare(fileA.length(), fileB.length());		
			}
			else
			{
				iOrder = fileA.getName().compareToIgnoreCase(fileB.getName());
			}			
		}
		catch (Exception e)
		{
			// fall back to comparing the names
			iOrder = fileA.getName().compareToIgnoreCase(fileB.getName());			
		}
		return iOrder;
	} // end public int compare()
} // end public class
