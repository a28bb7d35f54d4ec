/*
 * Static helpers for running root shell commands through RootTools, tinting drawables, detecting a
 * companion unlocker package signed with the same key, remounting /system, and broadcasting a
 * media-mounted intent for external storage. mountSystemWritable depends on getSystemMountPoint,
 * which reads the device backing /system from busybox mount output.
 */
package com.zenvimex.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import java.util.ArrayList;
import java.util.List;

public class CUtils {
	/**
	 * Success here only means that getting the root shell and waiting for the command threw
	 * nothing. The command's output is discarded.
	 */
	public static boolean executeRootCommandNoOutput (String cmd) {
		boolean success=true;

		CommandCapture command = new CommandCapture(0,cmd);
		try {
			Log.v(CConstants.LOGTAG,"Command: " + cmd);
			RootTools.getShell(true).add(command).waitForFinish();       
		} catch (Exception e) {
			//pass    
			success = false;
		}

		return success;
	}

	/**
	 * Changes the given drawable in place and returns it. SRC_ATOP paints the color only where the
	 * drawable is already opaque.
	 */
	public static Drawable colorizeDrawable(Drawable drawable, int color) {
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}
	
	private static String getSystemMountPoint() {
		ArrayList<String> result = new ArrayList<String>();
		Command command;
		String mountPoint="";
		
		try {
			String cmd = "busybox mount | busybox grep /system";
		    
	    	// The callback runs once per output line. A line such as "/dev/block/x on /system type
	    	// ext4 (ro)" yields "/dev/block/x".
	    	command = new Command(0, new String[]{cmd}) { 
	    		@Override
	    		public void output(int id, String line){ 
	    			int indexEnd = line.indexOf(" on /system type");
	    			if (indexEnd != -1) {
	    				String mountpoint = line.substring(0, indexEnd);
	    				result.add(mountpoint);
	    				Log.v(CConstants.LOGTAG,"System mount point: " + mountpoint);
	    			} else {
	    				Log.v(CConstants.LOGTAG,"System mount point: not found");
	    			}
	    		} 
			}; 
			
			RootTools.getShell(true).add(command).waitForFinish();
			
			// Only the first match is used. No match or any exception leaves the empty string.
			mountPoint = result.size() > 0 ? result.get(0) : "";
		} catch (Exception e) {
			//pass    
		}
		
		return mountPoint;
	}
	
	public static boolean isUnlockerInstalled(Context cntxt) {
		String unlockerVendor = "com.example.filemanagerplus";
		String thisVendor = cntxt.getPackageName();

		boolean unlockerInstalled = false;
		int signatureMatch;

		// Compare the signatures of this app and the unlocker
		PackageManager pm = cntxt.getPackageManager();
		// The signature comparison runs before the scan. A match counts only if the unlocker's
		// package is also found among installed applications.
		signatureMatch = pm.checkSignatures(thisVendor, unlockerVendor);

		// The unlocker only counts if it is installed and signed with the same key as this app
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		for(ApplicationInfo ai:list) {
			// Package names are compared case-insensitively, and the scan stops at the first hit
			// whether or not the signatures match.
			if (unlockerVendor.equalsIgnoreCase(ai.packageName)) {
				if (signatureMatch == PackageManager.SIGNATURE_MATCH) {
					unlockerInstalled = true;
				}
				// Skip it, we got it
				break;
			}
		}
		
		return unlockerInstalled;
	}
	
	public static void mountSystemWritable (boolean writable) {
		String mode;

		if (writable) {
			mode="rw";
		} else {
			mode="ro";
		}

		String mountPoint = getSystemMountPoint();
		// Does nothing when no mount point was found. Example command: "busybox mount -o
		// rw,remount /dev/block/x /system".
		if (!"".equalsIgnoreCase(mountPoint)) {
			// remount /system with the requested mode
			String cmd = "busybox mount -o " + mode + ",remount " + mountPoint + " /system";
			CommandCapture command = new CommandCapture(0,cmd);
			try {
				Log.v(CConstants.LOGTAG,"Command: " + cmd);
				RootTools.getShell(true).add(command).waitForFinish();   
			} catch (Exception e) {
				//pass    
			}
		}
	}
	
	public static void rescanMediaStore(Context cntxt) {
		cntxt.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+  Environment.getExternalStorageDirectory())));
	}
}
