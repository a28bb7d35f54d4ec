package com.zenvimex.filemanager;

import android.util.Log;

import com.zenvimex.filemanager.helpers.CMediaScannerHelper;
import com.zenvimex.filemanager.helpers.CMediaScannerHelperEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers that extract a zip archive into a folder and build one from a set of files and
 * folders.
 */
public class CZipUtils
{
  /**
   * Compression presets for zip(): HIGH maps to Deflater.BEST_COMPRESSION, MEDIUM to
   * DEFAULT_COMPRESSION and LOW to BEST_SPEED.
   */
  public static final int COMPRESSION_HIGH = 0;
  public static final int COMPRESSION_MEDIUM = 1;
  public static final int COMPRESSION_LOW = 2;
  private static final int BUFFER = 2048;

  /**
   * Joins location and dir with no separator, so location must end with one. mkdirs also creates
   * any missing parent folders.
   */
  private static void dirChecker(String location, String dir) 
  { 
    File f = new File(location + dir); 
    if(!f.isDirectory()) { 
    	f.mkdirs(); 
    } 
  }
  
  /**
   * Unzips the specified zip file to the specified location.
   * 
   * @param zipFile a zip archive
   * @param location the destination path of the extracted files
   * @param force whether existing files are overwritten
   * @param msh collects the extracted files for the media scanner
   * @return false when reading the archive or writing a file failed
   */
  public static boolean unzip(CFile zipFile, String location, boolean force, CMediaScannerHelper msh) 
  {
	  try (FileInputStream fin = new FileInputStream(zipFile.getAbsolutePath());
		   ZipInputStream zin = new ZipInputStream(fin)) { 
		  dirChecker(location, ""); 
		  // The canonical base gets a trailing separator so the prefix test below won't accept a
		  // sibling folder. With base "/sdcard/out/", the folder "/sdcard/out2" is rejected.
		  String basePath = new File(location).getCanonicalPath();
		  if (!basePath.endsWith(File.separator))
			  basePath = basePath + File.separator;
		  ZipEntry ze = null; 
		  while((ze = zin.getNextEntry()) != null) 
		  { 
			  Log.v("Decompress", "Extracting: " + ze.getName());
			  
			  // Skip entries that would end up outside the destination
			  String entryPath = new File(location + ze.getName()).getCanonicalPath();
			  // A separator is appended to the entry path so that an entry resolving to the base
			  // folder itself still matches. An entry "../x" resolves to "/sdcard/x/" and is
			  // skipped.
			  if (!(entryPath + File.separator).startsWith(basePath))
				  continue;
			  
			  if(ze.isDirectory()) { 
				  dirChecker(location, ze.getName()); 
			  }
			  else {				  
				  CFile targetFile = new CFile(location + ze.getName());
				  boolean writeFile = true;
				  // An existing file is kept unless force is set. Its entry data is left unread
				  // and getNextEntry moves past it.
				  if (targetFile.exists() && (force == false))
					  writeFile = false;
				  
				  if (writeFile)
				  { 
					  // An entry's folder may have no entry of its own.
					  targetFile.getParentFile().mkdirs();
					  try (FileOutputStream fout = new FileOutputStream(location + ze.getName())) { 
						  byte[] buffer = new byte[1024]; 
						  int length = 0; 
						  
						  while((length = zin.read(buffer))>0) { 
							  fout.write(buffer, 0, length); 
						  }
						  
						  zin.closeEntry(); 
					  }
					
					  // Register the extracted file with the media scanner helper
					  
					  String mime = CFileUtils.getMimetype(new CFile(targetFile.getAbsolutePath()));
				    // Recorded as a COPY with no source file, for the media scanner.
				    CMediaScannerHelperEntry entry = new CMediaScannerHelperEntry(null, targetFile, mime, CConstants.eFileAction.COPY);
				    msh.add(entry);
				  }		  
			  }
		  } 
		  return true;
	  	}
	  	catch(Exception e) {
	  		Log.e("Decompress", "An error occurred while extracting the archive.");
	  		return false;
	  	} 
  }
  
  /**
   * Zips the given files and directories into a single zip file.
   * @param files the input files, either files or directories
   * @param currentDir the current directory context
   * @param zipFile the resulting zip file
   * @param compressionLevel the compression level (value between 0-2)
   * @return false when a file could not be read or the archive could not be written
   */
  public static boolean zip(ArrayList<CFile> files, CFile currentDir, String zipFile, int compressionLevel) 
  {
  	// A folder contributes itself followed by the entries from its getDirectoryListing.
  	ArrayList<CFile> allFiles = new ArrayList<CFile>();
  	
  	// Compile list of all directories and subfiles
  	for (CFile file : files)
  	{
  		if (file.isDirectory())
  		{
  			allFiles.add(file);
  			allFiles.addAll(file.getDirectoryListing());
  		}
  		else
  			allFiles.add(file);
  	}
  	
  	// This prefix is cut from each absolute path to make entry names relative. With currentDir
  	// "/sdcard/docs", the file "/sdcard/docs/a/b.txt" becomes "a/b.txt".
  	String currentPath = currentDir.getAbsolutePath() + "/";
  	
    try (FileOutputStream dest = new FileOutputStream(zipFile);
         ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest)))
    {
      
      out.setMethod(ZipOutputStream.DEFLATED);
      switch (compressionLevel)
      {
      	case COMPRESSION_HIGH:
          out.setLevel(Deflater.BEST_COMPRESSION);
        	break;
      	case COMPRESSION_MEDIUM:
          out.setLevel(Deflater.DEFAULT_COMPRESSION);
      		break;
      	case COMPRESSION_LOW:
          out.setLevel(Deflater.BEST_SPEED);
      		break;
      	// Values outside 0–2 fall back to the default level.
      	default:
          out.setLevel(Deflater.DEFAULT_COMPRESSION);
      		break;
      }
      
      // One buffer is reused for every file written.
      byte data[] = new byte[BUFFER];

    	for (CFile allFile : allFiles)
    	{
        if (!allFile.isDirectory())
        {
          Log.v("Compress", "Adding: " + allFile);
          try (FileInputStream fi = new FileInputStream(allFile.getAbsolutePath());
               BufferedInputStream origin = new BufferedInputStream(fi, BUFFER))
          {
            String filePath = allFile.getAbsolutePath().replace(currentPath, "");
            ZipEntry entry = new ZipEntry(filePath);
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) 
            {
              out.write(data, 0, count);
            }
            Log.v("Compress", "ZipEntry: " + filePath);
          }
        }
        else
        {
        	Log.v("Compress", "Adding: " + allFile);
          String filePath = allFile.getAbsolutePath().replace(currentPath, "");
          
          // Directories require a trailing path separator for zip files
          ZipEntry entry = new ZipEntry(filePath + "/");
          out.putNextEntry(entry);
          Log.v("Compress", "ZipEntry: " + filePath);
        }
    	}

    	return true;
    }  
    catch(Exception e) 
    {  
      Log.e("Compress", "An error occurred during compression: " + e.toString());  
      return false;
    }
	}
}
