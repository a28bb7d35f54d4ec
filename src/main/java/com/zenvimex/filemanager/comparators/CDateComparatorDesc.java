/*
 * Orders files newest first while keeping directories ahead of non-directories; equal timestamps
 * fall back to a reversed case-insensitive name order, so 'b' precedes 'a'.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class CDateComparatorDesc implements Comparator<File>
{
	@Override
	public int compare(File fileA, File fileB)
	{
		int iOrder = -1;
		
		try
		{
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
				if (dateA.before(dateB) == true)
				{
					// A is older than B, so returning 1 places A after B, which inverts the
					// ascending date order.
					iOrder = 1;
				}
				else if (dateA.after(dateB) == true)
				{
					iOrder = -1;
				}
				else
				{
					// Negation reverses the name order when the timestamps are equal.
					iOrder = fileA.getName().compareToIgnoreCase(fileB.getName()) * -1;
				}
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
