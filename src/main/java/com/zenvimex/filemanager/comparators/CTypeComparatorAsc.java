/*
 * Groups entries by file extension: directories precede non-directories, two directories are
 * ordered by name, and two plain files are ordered by extension and then by full name, all
 * ignoring case. Any exception thrown during the checks falls back to name order.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;

public class CTypeComparatorAsc implements Comparator<File>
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
				int iLengthA = fileA.getName().length();
				int iDotPosA = fileA.getName().lastIndexOf(".");
				// lastIndexOf gives -1 for a name without a dot, so the whole name becomes the
				// extension; 'archive.tar.gz' yields 'gz'.
				String sExtA = fileA.getName().substring(iDotPosA+1,iLengthA);
	
				int iLengthB = fileB.getName().length();
				int iDotPosB = fileB.getName().lastIndexOf(".");
				String sExtB = fileB.getName().substring(iDotPosB+1,iLengthB);
				
				if (fileA.isDirectory() == true && fileB.isDirectory() == true)
				{
					iOrder = fileA.getName().compareToIgnoreCase(fileB.getName());
				}
				else
				{
					iOrder = sExtA.compareToIgnoreCase(sExtB);
					
					if (iOrder == 0)
					{
						iOrder = fileA.getName().compareToIgnoreCase(fileB.getName());
					}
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
