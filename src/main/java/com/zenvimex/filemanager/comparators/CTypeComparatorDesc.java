/*
 * Orders entries by file extension in reverse: directories still precede non-directories, two
 * directories come in reverse name order, and two plain files come in reverse extension order,
 * with reverse full-name order breaking ties, all ignoring case.
 */
package com.zenvimex.filemanager.comparators;

import java.io.File;
import java.util.Comparator;

public class CTypeComparatorDesc implements Comparator<File>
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
				// With no dot lastIndexOf gives -1 and the extension is the whole name, so
				// 'README' compares as 'README'.
				String sExtA = fileA.getName().substring(iDotPosA+1,iLengthA);
	
				int iLengthB = fileB.getName().length();
				int iDotPosB = fileB.getName().lastIndexOf(".");
				String sExtB = fileB.getName().substring(iDotPosB+1,iLengthB);
				
				if (fileA.isDirectory() == true && fileB.isDirectory() == true)
				{
					iOrder = fileA.getName().compareToIgnoreCase(fileB.getName()) * -1;
				}
				else
				{
					iOrder = sExtA.compareToIgnoreCase(sExtB);
					
					if (iOrder == 0)
					{
						iOrder = fileA.getName().compareToIgnoreCase(fileB.getName()) * -1;
					}
					else
					{
						// Negating the extension result places 'txt' files before 'pdf' files.
						iOrder *= -1;
					}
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
