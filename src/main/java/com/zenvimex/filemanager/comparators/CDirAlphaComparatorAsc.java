/*
 * Sorts directories ahead of non-directories and orders each group alphabetically by name,
 * ignoring case, so 'apple' precedes 'Banana'.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;

public class CDirAlphaComparatorAsc implements Comparator<File>
{
	@Override
	public int compare(File fileA, File fileB)
	{
		int iOrder;
		
		try
		{
			// If isDirectory throws, for example a SecurityException, the catch below orders the
			// pair by name alone.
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
