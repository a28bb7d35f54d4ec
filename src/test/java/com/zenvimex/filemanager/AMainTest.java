/*
 * Tests of browsing in the launcher on a tree made before each test: home with folders beta/inner,
 * Alpha and .secret and the files zulu.txt (1 byte), able.txt (4 bytes) and .hidden.txt. Prefs are
 * changed with setPref and a new screen is started after each change, so each check sees a fresh
 * start. The checks cover the current folder, the order of listed names, the navigation tree of
 * CDrawerItem entries with levels and a current flag, Back, the start folder, view and pick
 * intents, and the first-run intro. treeNames, subfolders and home read that tree.
 */
package com.zenvimex.filemanager;

import static com.zenvimex.filemanager.MainScreen.setPref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: browse, hidden files, navigation tree, back, start folder, open and pick, intro. */
@RunWith(RobolectricTestRunner.class)
public class AMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;

	@Before
	public void makeTree() throws Exception {
		home = tmp.newFolder("home");
		new File(home, "beta/inner").mkdirs();
		new File(home, "Alpha").mkdirs();
		new File(home, ".secret").mkdirs();
		Files.write(new File(home, "zulu.txt").toPath(), "z".getBytes());
		Files.write(new File(home, "able.txt").toPath(), "able".getBytes());
		Files.write(new File(home, ".hidden.txt").toPath(), "h".getBytes());
	}

	@Test
	public void listsFolderSortedFoldersFirstInListAndGrid() {
		MainScreen screen = MainScreen.start(home);
		assertEquals(home.getAbsolutePath(), screen.folder());
		// Folders come before files and names sort with case ignored, so "Alpha" precedes "beta".
		// Hidden entries are left out.
		assertEquals(Arrays.asList("Alpha", "beta", "able.txt", "zulu.txt"), screen.names());

		setPref(R.string.p_key_viewmode, CConstants.VIEWMODE_GRID);
		setPref(R.string.p_key_sortmode, CConstants.SORT_SIZE_DESC);
		screen = MainScreen.start(home);
		assertTrue(screen.files() instanceof GridView);
		assertEquals(CConstants.COLUMNS_PORTRAIT_DEFAULT, ((GridView) screen.files()).getNumColumns());
		// Under size descending, files run able.txt (4 bytes) then zulu.txt (1 byte), still after
		// the folders.
		assertEquals(Arrays.asList("beta", "Alpha", "able.txt", "zulu.txt"), screen.names());
	}

	@Test
	@Config(qualifiers = "land")
	public void gridInLandscapeTakesTheLandscapeColumns() {
		setPref(R.string.p_key_viewmode, CConstants.VIEWMODE_GRID);
		assertEquals(CConstants.COLUMNS_LANDSCAPE_DEFAULT, ((GridView) MainScreen.start(home).files()).getNumColumns());
		// The column pref is stored as a string, and "5" gives five columns.
		setPref(R.string.p_key_columnslandscape, "5");
		assertEquals(5, ((GridView) MainScreen.start(home).files()).getNumColumns());
	}

	@Test
	public void hiddenFilesShowOnlyWithThePref() {
		assertFalse(MainScreen.start(home).names().contains(".hidden.txt"));

		setPref(R.string.p_key_showhidden, true);
		MainScreen screen = MainScreen.start(home);
		assertTrue(screen.names().containsAll(Arrays.asList(".hidden.txt", ".secret")));
		// With the pref on, the hidden folder appears in the navigation tree as well.
		assertTrue(treeNames(screen).contains(".secret"));
	}

	@Test
	public void tappingAFolderOpensItAndUpdatesTheNavigationTree() {
		MainScreen screen = MainScreen.start(home);
		// Before any tap, the tree entries below home are its visible subfolders; .secret is left
		// out.
		assertEquals(Arrays.asList("Alpha", "beta"), subfolders(screen));

		screen.click("beta");
		assertEquals(new File(home, "beta").getAbsolutePath(), screen.folder());
		assertEquals(Arrays.asList("inner"), screen.names());
		List<CDrawerItem> tree = screen.tree();
		// Inside beta, its only subfolder inner is the last tree entry, so beta, the current
		// folder, is second to last. The root is at level 0 and a child is one level deeper.
		CDrawerItem current = tree.get(tree.size() - 2);
		assertTrue(current.getIsCurrent());
		assertEquals("beta", current.getFile().getName());
		assertEquals(0, tree.get(0).getLevel());
		assertEquals("inner", tree.get(tree.size() - 1).getFile().getName());
		assertEquals(current.getLevel() + 1, tree.get(tree.size() - 1).getLevel());

		// A tap in the tree opens that folder.
		screen.activity.onFolderSelected(tree.get(tree.size() - 1).getFile());
		assertEquals(new File(home, "beta/inner").getAbsolutePath(), screen.folder());
	}

	@Test
	public void backFollowsThePref() {
		MainScreen screen = MainScreen.start(home);
		screen.click("beta");
		screen.click("inner");
		// By default Back walks the visit history, inner to beta to home, and one more press
		// finishes the activity.
		screen.activity.onBackPressed();
		assertEquals(new File(home, "beta").getAbsolutePath(), screen.folder());
		screen.activity.onBackPressed();
		assertEquals(home.getAbsolutePath(), screen.folder());
		screen.activity.onBackPressed();
		assertTrue(screen.activity.isFinishing());

		setPref(R.string.p_key_backbutton, CConstants.BACK_FOLDER_UP);
		screen = MainScreen.start(home);
		screen.activity.onBackPressed();
		// With folder-up, Back at a fresh start goes to home's parent instead of finishing.
		assertEquals(home.getParent(), screen.folder());
		assertFalse(screen.activity.isFinishing());

		setPref(R.string.p_key_backbutton, CConstants.BACK_EXIT);
		screen = MainScreen.start(home);
		screen.click("beta");
		screen.activity.onBackPressed();
		// With exit, Back finishes even inside a subfolder.
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void backThroughTheHistoryRestoresTheListPosition() throws Exception {
		// Sixty files, file00.txt to file59.txt, make the list long enough to scroll.
		for (int i = 0; i < 60; i++) {
			Files.write(new File(home, String.format("file%02d.txt", i)).toPath(), new byte[1]);
		}
		MainScreen screen = MainScreen.start(home);
		ListView list = (ListView) screen.files();
		list.setSelection(30);
		// Idling lets the selection take effect in the layout before the first visible row is
		// read.
		MainScreen.idle();
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		screen.click("beta");
		// A newly opened folder starts at the top.
		assertEquals(0, list.getFirstVisiblePosition());
		screen.activity.onBackPressed();
		MainScreen.idle();
		// Back into home restores the row that was first visible before.
		assertEquals(first, list.getFirstVisiblePosition());
	}

	@Test
	public void startFolderFollowsThePref() {
		// Opening beta here, under the default pref, records it as the last folder visited.
		MainScreen.start(home).click("beta");

		setPref(R.string.p_key_startupfolder, CConstants.STARTUP_LAST);
		MainScreen screen = MainScreen.start(home);
		assertEquals(new File(home, "beta").getAbsolutePath(), screen.folder());
		screen.click("inner");
		// Back from inner leaves beta as the last folder again, and the next start opens it.
		screen.activity.onBackPressed();
		assertEquals(new File(home, "beta").getAbsolutePath(), MainScreen.start(home).folder());
		setPref(R.string.p_key_startupfolder, CConstants.STARTUP_HOME);
		assertEquals(home.getAbsolutePath(), MainScreen.start(home).folder());
		setPref(R.string.p_key_startupfolder, CConstants.STARTUP_ROOT);
		// STARTUP_ROOT opens the filesystem root, "/".
		assertEquals("/", MainScreen.start(home).folder());
	}

	@Test
	public void tappingAFileOpensItWithItsMimeType() {
		MainScreen screen = MainScreen.start(home);
		screen.click("able.txt");
		Intent view = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(new File(home, "able.txt")), view.getData());

		// With activity checking on, the shadow application refuses intents that nothing resolves,
		// so the next tap reaches the no-application toast.
		shadowOf(screen.activity.getApplication()).checkActivities(true);
		screen.click("zulu.txt");
		assertEquals(screen.activity.getString(R.string.s_noapplicationavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickModeReturnsTheTappedFile() {
		// Each of the three pick actions must return the tapped file's URI and finish.
		for (String action : new String[] { CConstants.ACTION_OI_PICK_FILE, CConstants.ACTION_GETCONTENT, CConstants.ACTION_PICK }) {
			MainScreen screen = MainScreen.start(home, new Intent(action));
			screen.click("able.txt");
			assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
			assertEquals(Uri.fromFile(new File(home, "able.txt")), shadowOf(screen.activity).getResultIntent().getData());
			assertTrue(screen.activity.isFinishing());
		}
	}

	@Test
	public void introShowsOnTheFirstStartOnly() {
		// The first ACTION_MAIN launch starts AFirstRun, and the second one in the same test
		// starts nothing, so the first-run state outlives the first launch.
		MainScreen screen = MainScreen.launch(home, new Intent(Intent.ACTION_MAIN));
		assertEquals(AFirstRun.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

		screen = MainScreen.launch(home, new Intent(Intent.ACTION_MAIN));
		assertNull(shadowOf(screen.activity).getNextStartedActivity());
	}

	private static List<String> treeNames(MainScreen screen) {
		List<String> names = new ArrayList<String>();
		for (CDrawerItem item : screen.tree()) {
			names.add(item.getFile().getName());
		}
		return names;
	}

	/** The tree entries below the current folder. */
	private static List<String> subfolders(MainScreen screen) {
		List<String> names = new ArrayList<String>();
		for (CDrawerItem item : screen.tree()) {
			// An entry is below the current folder when its level is greater than the current
			// entry's level.
			if (item.getLevel() > home(screen).getLevel()) {
				names.add(item.getFile().getName());
			}
		}
		return names;
	}

	/**
	 * Returns the tree entry flagged as current and fails the test if there is none.
	 */
	private static CDrawerItem home(MainScreen screen) {
		for (CDrawerItem item : screen.tree()) {
			if (item.getIsCurrent()) {
				return item;
			}
		}
		throw new AssertionError("no current folder in the tree");
	}
}
