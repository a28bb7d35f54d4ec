/*
 * Orders files for a listing: directories come ahead of non-directories, older modification times
 * come first, and a case-insensitive name comparison settles equal times.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class CDateComparatorAsc implements Comparator<File>
{
	@Override
	public int compare(File fileA, File fileB)
	{
		int iOrder = -1;
		
		try
		{
			// lastModified gives 0 for a file that cannot be read, so such entries sort as the
			// oldest.
			Date dateA = new Date(fileA.lastModified());
			Date dateB = new Date(fileB.lastModified());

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
				// Two plain files or two directories reach this point and are compared by
				// timestamp.
				if (dateA.before(dateB) == true)
				{
					iOrder = -1;
				}
				else if (dateA.after(dateB) == true)
				{
					iOrder = 1;
				}
				else
				{
					iOrder = fileA.getName().compareToIgnoreCase(fileB.getName());
				}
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
