/*
 * Sorts directories ahead of non-directories, but orders names within each group in reverse
 * alphabetical order, ignoring case.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;

public class CDirAlphaComparatorDesc implements Comparator<File>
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
			else
			{
				// Both entries are of the same kind here; negating the comparison turns 'a' before
				// 'b' into 'b' before 'a'.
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
