/*
 * Stand-in for the RootTools library (not served by any registry): a shell that runs each command
 * with sh on this machine, tool checks on the PATH, and store pages offered by an ACTION_VIEW intent.
 */
package com.stericson.RootTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.stericson.RootTools.execution.Shell;

import java.io.File;

public class RootTools {

	private static Shell mShell;

	/** The one shell of this process; root or not, commands run as this process's user. */
	public static synchronized Shell getShell(boolean root) {
		if (mShell == null) {
			mShell = new Shell();
		}
		return mShell;
	}

	public static boolean isRootAvailable() {
		return findOnPath("su");
	}

	public static boolean isBusyboxAvailable() {
		return findOnPath("busybox");
	}

	public static void offerBusyBox(Activity activity) {
		offer(activity, "busybox");
	}

	public static void offerSuperUser(Activity activity) {
		offer(activity, "superuser");
	}

	private static void offer(Activity activity, String query) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query)));
	}

	private static boolean findOnPath(String tool) {
		String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		for (String dir : path.split(File.pathSeparator)) {
			File file = new File(dir, tool);
			if (file.isFile() && file.canExecute()) {
				return true;
			}
		}
		return false;
	}
}
