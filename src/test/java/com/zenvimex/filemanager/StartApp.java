/*
 * Sets up Robolectric's shadow storage so that a folder on this machine looks like mounted
 * external storage, with that disk's real space figures, before building AMain through its full
 * lifecycle. It runs the main looper until idle, then prints what is on screen: any activity that
 * was launched, the action-bar title, the storage text, each row of the visible file list, and the
 * navigation tree. Finally it tears the activity down.
 */
package com.zenvimex.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command (see README): starts the launcher as the phone would, with the folder given
 * by -Dfolder standing for the phone's storage, and prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dfolder=/some/folder
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dfolder the working directory is used. The canonical form resolves "." and
		// "..", so the same absolute path is given to both the environment shadow and the StatFs
		// registration.
		File storage = new File(System.getProperty("folder", ".")).getCanonicalFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stats are keyed by this path, so the activity only sees them for the directory set
		// as external storage.
		ShadowStatFs.registerStats(storage, blocks(storage.getTotalSpace()), blocks(storage.getFreeSpace()), blocks(storage.getUsableSpace()));

		ActivityController<AMain> controller = Robolectric.buildActivity(AMain.class).setup();
		AMain main = controller.get();
		// Runs the tasks still queued on the main looper after setup, so the printed views reflect
		// that work.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			// For a class in the app's package, the short name keeps a leading dot, so ".AMain"
			// prints as "AMain".
			System.out.println("Started screen: " + next.getComponent().getShortClassName().substring(1));
		}
		System.out.println("Folder: " + ((ActionBarActivity) main).getSupportActionBar().getTitle());
		System.out.println("Storage: " + ((TextView) main.findViewById(R.id.tvStorage)).getText());
		// When the list view is GONE or INVISIBLE, the grid view is read instead.
		AbsListView files = main.findViewById(R.id.lvFiles).getVisibility() == View.VISIBLE
				? (AbsListView) main.findViewById(R.id.lvFiles) : (AbsListView) main.findViewById(R.id.gvFiles);
		System.out.println("Files:");
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row for each index. These rows are
			// never attached to the screen.
			View row = files.getAdapter().getView(i, null, files);
			System.out.println("  " + ((TextView) row.findViewById(R.id.tvFilename)).getText()
					+ "  " + ((TextView) row.findViewById(R.id.tvFilesize)).getText());
		}
		System.out.println("Navigation tree:");
		ListView tree = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragmentNavigationTree).getView();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			CDrawerItem item = (CDrawerItem) tree.getAdapter().getItem(i);
			// Each tree level adds two spaces, and the root level shows as "/". For example, the
			// current item "docs" at level 2 prints as "      > docs".
			System.out.println("  " + "  ".repeat(item.getLevel()) + (item.getIsCurrent() ? "> " : "")
					+ (item.getLevel() == 0 ? "/" : item.getFile().getName()));
		}
		// Runs the remaining teardown callbacks in the order a device would.
		controller.pause().stop().destroy();
	}

	/**
	 * StatFs takes block counts as int. The division drops any partial block, and disks with more
	 * than Integer.MAX_VALUE blocks are capped at that value.
	 */
	private static int blocks(long bytes) {
		return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
	}
}
