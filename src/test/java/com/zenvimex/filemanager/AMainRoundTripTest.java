/*
 * Tests of the launcher starting another screen for a result. The test takes the started intent
 * from the launcher's shadow, builds the child activity with that intent, acts in it, and passes
 * the child's result code and intent back through returnResult. Two further tests cover thumbnails
 * made in the background and root mode, whose listing, new folder, delete and permission change
 * are checked on disk. The tree made before each test is home with music/Deep Cuts, big.txt of 500
 * bytes, small.txt of 5 bytes and .hidden of 1 byte.
 */
package com.zenvimex.filemanager;

import static com.zenvimex.filemanager.MainScreen.enter;
import static com.zenvimex.filemanager.MainScreen.idle;
import static com.zenvimex.filemanager.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's round trips to search, bookmarks, preferences and properties; thumbnails; root mode. */
@RunWith(RobolectricTestRunner.class)
public class AMainRoundTripTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;

	@Before
	public void makeTree() throws Exception {
		home = tmp.newFolder("home");
		new File(home, "music/Deep Cuts").mkdirs();
		// The three files have different sizes so that a size sort puts them in a known order.
		Files.write(new File(home, "big.txt").toPath(), new byte[500]);
		Files.write(new File(home, "small.txt").toPath(), new byte[5]);
		Files.write(new File(home, ".hidden").toPath(), new byte[1]);
	}

	/** Hands the result of the screen the launcher started for a result back to the launcher. */
	private static void returnResult(MainScreen screen, ShadowActivity.IntentForResult started, Activity child) {
		ShadowActivity shadowChild = shadowOf(child);
		// The child's result is delivered to the launcher as if the child had just returned. The
		// idle that follows lets the launcher act on it.
		shadowOf(screen.activity).receiveResult(started.intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
		idle();
	}

	@Test
	public void searchResultFolderIsOpened() throws Exception {
		MainScreen screen = MainScreen.start(home);
		screen.menu(R.id.action_search);
		// Only "Deep Cuts" contains "deep", and only if case is ignored, so the search must find
		// exactly one result.
		enter(R.id.editInput, "deep");
		ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals(CConstants.GET_SEARCH, started.requestCode);
		assertEquals(home.getAbsolutePath(), started.intent.getStringExtra(CConstants.SEARCHPATH));

		ASearch search = Robolectric.buildActivity(ASearch.class, started.intent).setup().get();
		ListView results = (ListView) search.findViewById(R.id.lvSearch);
		// The results adapter is set in the background, so the test waits until it is there.
		waitFor(() -> results.getAdapter() != null);
		assertEquals(1, results.getAdapter().getCount());
		// A null view is enough, because the position picks the result.
		results.performItemClick(null, 0, 0);
		returnResult(screen, started, search);
		assertEquals(new File(home, "music/Deep Cuts").getAbsolutePath(), screen.folder());
	}

	@Test
	public void bookmarkPickedInBookmarksIsOpened() {
		// The bookmark is saved before the launcher starts, so the bookmarks screen finds it in
		// the database.
		new CBookmark(MainScreen.app(), 1, new File(home, "music").getAbsolutePath(), "Tunes").saveBookmark();
		MainScreen screen = MainScreen.start(home);
		screen.menu(R.id.action_bookmarks);
		ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals(CConstants.GET_BOOKMARK, started.requestCode);

		ABookmarks bookmarks = Robolectric.buildActivity(ABookmarks.class, started.intent).setup().get();
		((ListView) bookmarks.findViewById(R.id.lvBookmarks)).performItemClick(null, 0, 0);
		returnResult(screen, started, bookmarks);
		assertEquals(new File(home, "music").getAbsolutePath(), screen.folder());
	}

	@Test
	public void preferencesChangedInPreferencesAreShownOnReturn() {
		MainScreen screen = MainScreen.start(home);
		// The defaults list folders first and leave out .hidden.
		assertEquals(Arrays.asList("music", "big.txt", "small.txt"), screen.names());
		screen.menu(R.id.action_preferences);
		ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals(CConstants.GET_PREFERENCES, started.requestCode);

		APreferences preferences = Robolectric.buildActivity(APreferences.class, started.intent).setup().get();
		((ListPreference) preferences.findPreference(MainScreen.key(R.string.p_key_viewmode))).setValue(Integer.toString(CConstants.VIEWMODE_GRID));
		((ListPreference) preferences.findPreference(MainScreen.key(R.string.p_key_sortmode))).setValue(Integer.toString(CConstants.SORT_SIZE_DESC));
		((CheckBoxPreference) preferences.findPreference(MainScreen.key(R.string.p_key_showhidden))).setChecked(true);
		// The preferences screen is finished before its result is passed back.
		preferences.finish();
		returnResult(screen, started, preferences);

		assertTrue(screen.files() instanceof GridView);
		// On return the launcher shows a grid and sorts by size, largest first, after the folder:
		// big.txt (500), small.txt (5), then the now shown .hidden (1).
		assertEquals(Arrays.asList("music", "big.txt", "small.txt", ".hidden"), screen.names());
	}

	@Test
	public void thumbnailsAreMadeInTheBackgroundAndShown() throws Exception {
		File picture = new File(home, "picture.png");
		// A real 100 by 80 PNG gives the thumbnail code an image to scale.
		ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
		MainScreen.setPref(R.string.p_key_showthumbnails, true);
		MainScreen screen = MainScreen.start(home);
		CThumbnail thumbnail = new CThumbnail(new CFile(picture.getAbsolutePath()), screen.activity, CFileUtils.eIconSize.SMALL);
		// The SMALL CThumbnail is only used to poll until the background worker has cached a
		// thumbnail for the picture.
		waitFor(thumbnail::fileHasThumbnail);

		int position = screen.names().indexOf("picture.png");
		// The row is built straight from the adapter at the picture's position, not taken from the
		// laid-out children.
		ImageView icon = (ImageView) screen.files().getAdapter().getView(position, null, screen.files()).findViewById(R.id.ivIcon);
		// The row shows the cached thumbnail, not the photo placeholder.
		int shown = ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
		// The row's bitmap is as wide as the LARGE cached thumbnail and differs in width from the
		// photo placeholder drawable.
		assertEquals(new CThumbnail(new CFile(picture.getAbsolutePath()), screen.activity, CFileUtils.eIconSize.LARGE).getThumbnail().getWidth(), shown);
		assertNotEquals(((BitmapDrawable) screen.activity.getResources().getDrawable(R.drawable.l_file_photo)).getBitmap().getWidth(), shown);
	}

	@Test
	public void rootModeListsMakesDeletesAndChangesPermissionsThroughTheShell() throws Exception {
		File tool = new File(home, "tool.sh");
		Files.write(tool.toPath(), "#!/bin/sh\n".getBytes());
		// The script is executable on disk, which the root listing is expected to report.
		tool.setExecutable(true);
		MainScreen.setPref(R.string.p_key_rootaccess, true);
		MainScreen screen = MainScreen.start(home);
		int position = screen.names().indexOf("tool.sh");
		// Only a listing through the root shell ("ls -F") marks executables.
		assertTrue(((CFile) screen.files().getAdapter().getItem(position)).isExecutable());

		screen.menu(R.id.action_newfolder);
		enter(R.id.editInput, "made by root");
		assertTrue(new File(home, "made by root").isDirectory());

		screen.longClick("music");
		screen.cab(R.id.action_delete);
		MainScreen.press(AlertDialog.BUTTON_POSITIVE);
		// The listing is redone once the delete task has finished; a selection made before would be lost.
		waitFor(() -> !screen.names().contains("music"));
		assertFalse(new File(home, "music").exists());

		File small = new File(home, "small.txt");
		// Execute is cleared for everyone, so the owner's execute box starts unchecked.
		small.setExecutable(false, false);
		screen.longClick("small.txt");
		screen.cab(R.id.action_properties);
		Intent properties = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
		AProperties propertiesScreen = Robolectric.buildActivity(AProperties.class, properties).setup().get();
		CheckBox ownerExec = (CheckBox) propertiesScreen.findViewById(R.id.cbPermExecOwner);
		assertTrue(((CheckBox) propertiesScreen.findViewById(R.id.cbPermReadOwner)).isChecked());
		assertFalse(ownerExec.isChecked());
		ownerExec.performClick();
		// Ticking the box changes the file's mode at once, with no separate save step.
		assertTrue(small.canExecute());
	}
}
