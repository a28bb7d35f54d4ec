/*
 * Tests of the launcher's multi-select and file operations, driven through the MainScreen helper
 * on a tree made before each test: home holding docs/a.txt, docs/deep/b.bin, note.txt and an empty
 * target folder. A selection starts with a long click and is changed with clicks. Actions come
 * from the contextual bar through cab or from the options menu through menu, and dialogs are
 * answered with enter and press. Work that ends in the background is awaited with waitFor on the
 * listing or the menu, and results are checked on disk by reading the files back.
 */
package com.zenvimex.filemanager;

import static com.zenvimex.filemanager.MainScreen.dialog;
import static com.zenvimex.filemanager.MainScreen.enter;
import static com.zenvimex.filemanager.MainScreen.press;
import static com.zenvimex.filemanager.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The launcher's multi-select and file operations, on files the test makes. */
@RunWith(RobolectricTestRunner.class)
public class AMainFileOpsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;
	/**
	 * Replaced each time a test restarts the screen so that it lists files written since.
	 */
	private MainScreen screen;

	@Before
	public void makeTree() throws Exception {
		home = tmp.newFolder("home");
		new File(home, "docs/deep").mkdirs();
		new File(home, "target").mkdirs();
		write("docs/a.txt", "alpha");
		write("docs/deep/b.bin", "bravo bytes");
		write("note.txt", "note");
		// Started only after the files are written, so the first listing includes them all.
		screen = MainScreen.start(home);
	}

	private void write(String path, String text) throws Exception {
		Files.write(new File(home, path).toPath(), text.getBytes());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Returns the resource entry names of the visible contextual items, sorted so that the
	 * comparisons do not depend on menu order.
	 */
	private List<String> visibleCabItems() throws Exception {
		List<String> items = new ArrayList<String>();
		Menu menu = screen.cab().getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.add(screen.activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
			}
		}
		Collections.sort(items);
		return items;
	}

	private void fingers(int count) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
		}
		// Marks the pointer at index count - 1 as going down while the earlier ones stay down. For
		// count 2 this is ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), a second finger
		// touching.
		int action = MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Every pointer sits at 0,0 with zero times, and the event goes straight to the file view,
		// not through the window.
		screen.files().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void contextualBarOffersWhatFitsTheSelection() throws Exception {
		// An empty pack.zip is added and the screen restarted so that the listing shows it.
		write("pack.zip", "");
		screen = MainScreen.start(home);
		screen.longClick("note.txt");
		// The bar's title is the number of selected items.
		assertEquals("1", screen.cab().getTitle());
		assertEquals(Arrays.asList("action_copy", "action_createarchive", "action_cut", "action_delete", "action_openas",
				"action_properties", "action_rename", "action_send"), visibleCabItems());

		// Once selection mode is on, a click toggles an item: note.txt leaves the selection and
		// pack.zip joins it, so extract is offered for a lone archive.
		screen.click("note.txt");
		screen.click("pack.zip");
		assertTrue(visibleCabItems().contains("action_extractarchive"));

		screen.click("pack.zip");
		// With the folder docs alone, bookmark is offered, while send and open-as are not.
		screen.click("docs");
		assertEquals(Arrays.asList("action_bookmark", "action_copy", "action_createarchive", "action_cut", "action_delete",
				"action_properties", "action_rename"), visibleCabItems());

		screen.click("note.txt");
		assertEquals("2", screen.cab().getTitle());
		// With two items, only the actions that work on several remain: rename, open-as,
		// properties and bookmark are gone.
		assertEquals(Arrays.asList("action_copy", "action_createarchive", "action_cut", "action_delete", "action_send"), visibleCabItems());

		// Two fingers select all, three clear.
		fingers(2);
		// Two fingers select every listed item, so the count equals the number of names.
		assertEquals(Integer.toString(screen.names().size()), screen.cab().getTitle());
		fingers(3);
		assertEquals("0", screen.cab().getTitle());
		// With nothing selected, no contextual item is visible.
		assertEquals(Collections.emptyList(), visibleCabItems());
	}

	@Test
	public void newFolderIsMadeAndMistakesShowAToast() {
		screen.menu(R.id.action_newfolder);
		enter(R.id.editInput, "fresh");
		assertTrue(new File(home, "fresh").isDirectory());
		assertTrue(screen.names().contains("fresh"));

		String error = screen.activity.getString(R.string.s_newfoldererror);
		// An empty name and an existing name both give the same error toast. The toast record is
		// reset before each attempt, so the latest toast belongs to that attempt.
		for (String name : new String[] { "", "fresh" }) {
			ShadowToast.reset();
			screen.menu(R.id.action_newfolder);
			enter(R.id.editInput, name);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
		}
		// home holds docs, target, note.txt and fresh, so neither failed attempt created anything.
		assertEquals(4, home.list().length);
	}

	@Test
	public void renameRenamesAndRefusesAnExistingName() throws Exception {
		screen.longClick("note.txt");
		screen.cab(R.id.action_rename);
		enter(R.id.editInput, "memo.txt");
		assertEquals("note", read(new File(home, "memo.txt")));
		assertFalse(new File(home, "note.txt").exists());
		assertTrue(screen.names().contains("memo.txt"));

		screen.longClick("memo.txt");
		screen.cab(R.id.action_rename);
		// "docs" is an existing folder, so the rename is refused and memo.txt stays as it is.
		enter(R.id.editInput, "docs");
		assertEquals(screen.activity.getString(R.string.s_renameerror), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(home, "memo.txt").isFile());
	}

	@Test
	public void deleteAfterConfirmationAndMediaStoreIsTold() throws Exception {
		// The media store pref is set and the screen restarted before deleting. The final check
		// expects the nested b.bin among the paths given to the media scanner, so the files inside
		// a deleted folder are reported too.
		MainScreen.setPref(R.string.p_key_updatemediastore, true);
		screen = MainScreen.start(home);
		screen.longClick("docs");
		screen.click("note.txt");
		screen.cab(R.id.action_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		// The delete finishes in the background, so the test waits until the listing no longer
		// shows docs.
		waitFor(() -> !screen.names().contains("docs"));
		assertFalse(new File(home, "docs").exists());
		assertFalse(new File(home, "note.txt").exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(home, "docs/deep/b.bin").getAbsolutePath()));
	}

	@Test
	public void copyThenPasteCopiesTheTreeAndAsksBeforeOverwriting() throws Exception {
		assertFalse(pasteVisible());
		screen.longClick("docs");
		screen.click("note.txt");
		screen.cab(R.id.action_copy);
		assertTrue(pasteVisible());
		// This click opens target, and the later listing check for docs depends on that folder
		// being current.
		screen.click("target");
		screen.menu(R.id.action_paste);
		waitFor(() -> screen.names().contains("docs"));
		assertEquals("bravo bytes", read(new File(home, "target/docs/deep/b.bin")));
		assertEquals("alpha", read(new File(home, "target/docs/a.txt")));
		assertEquals("note", read(new File(home, "target/note.txt")));
		// A copy leaves the sources in place.
		assertTrue(new File(home, "docs/a.txt").exists());
		// A finished paste hides the paste item again.
		assertFalse(pasteVisible());

		// Pasting over existing files asks first.
		write("note.txt", "changed");
		// Back returns to home, where note.txt now holds different content from the copy in
		// target.
		screen.activity.onBackPressed();
		screen.longClick("note.txt");
		screen.cab(R.id.action_copy);
		screen.click("target");
		screen.menu(R.id.action_paste);
		assertEquals(screen.activity.getString(R.string.s_confirmoverwrite), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// The paste item disappearing is the sign that the overwrite finished.
		waitFor(() -> !pasteVisible());
		assertEquals("changed", read(new File(home, "target/note.txt")));
	}

	@Test
	public void cutThenPasteMovesTheFiles() throws Exception {
		screen.longClick("docs");
		screen.click("note.txt");
		screen.cab(R.id.action_cut);
		screen.click("target");
		screen.menu(R.id.action_paste);
		waitFor(() -> screen.names().contains("note.txt"));
		assertEquals("bravo bytes", read(new File(home, "target/docs/deep/b.bin")));
		// Unlike a copy, a cut removes the originals once they are pasted.
		assertFalse(new File(home, "docs").exists());
		assertFalse(new File(home, "note.txt").exists());
	}

	@Test
	public void createArchiveThenExtractItGivesTheTreeBack() throws Exception {
		screen.longClick("docs");
		screen.click("note.txt");
		screen.cab(R.id.action_createarchive);
		// The name is entered without an extension, and the archive shows up as bundle.zip.
		enter(R.id.editInput, "bundle");
		// The compression choice is a list item whose index is CZipUtils.COMPRESSION_HIGH.
		shadowOf(dialog()).clickOnItem(CZipUtils.COMPRESSION_HIGH);
		waitFor(() -> screen.names().contains("bundle.zip"));
		try (ZipFile zip = new ZipFile(new File(home, "bundle.zip"))) {
			// Entries keep their paths relative to the folder the selection came from.
			assertNotNull(zip.getEntry("docs/deep/b.bin"));
			assertNotNull(zip.getEntry("note.txt"));
		}

		screen.longClick("bundle.zip");
		screen.cab(R.id.action_extractarchive);
		// The archive is extracted into a folder named after it without ".zip".
		waitFor(() -> screen.names().contains("bundle"));
		assertEquals("bravo bytes", read(new File(home, "bundle/docs/deep/b.bin")));
		assertEquals("note", read(new File(home, "bundle/note.txt")));

		// Extracting again asks; keep leaves the existing files alone.
		write("bundle/note.txt", "mine");
		screen.longClick("bundle.zip");
		screen.cab(R.id.action_extractarchive);
		press(AlertDialog.BUTTON_NEGATIVE);
		// Keeping the files changes nothing in the listing that could be waited for, so a fixed
		// pause and an idle give any background work and its callbacks time to run before the
		// check.
		Thread.sleep(300);
		MainScreen.idle();
		assertEquals("mine", read(new File(home, "bundle/note.txt")));

		// An archive cut short is reported as an error.
		Files.write(new File(home, "cut.zip").toPath(), Arrays.copyOf(Files.readAllBytes(new File(home, "bundle.zip").toPath()), 40));
		screen = MainScreen.start(home);
		screen.longClick("cut.zip");
		screen.cab(R.id.action_extractarchive);
		String error = screen.activity.getString(R.string.s_genericerror);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendOpenAsAndPropertiesStartTheirScreens() throws Exception {
		screen.longClick("note.txt");
		screen.cab(R.id.action_send);
		Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
		// Send starts a chooser whose wrapped intent, under EXTRA_INTENT, carries the real action;
		// one file gives ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		write("second.txt", "2");
		screen = MainScreen.start(home);
		screen.longClick("note.txt");
		screen.click("second.txt");
		screen.cab(R.id.action_send);
		chooser = shadowOf(screen.activity).getNextStartedActivity();
		// Two files give ACTION_SEND_MULTIPLE.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		screen.longClick("note.txt");
		screen.cab(R.id.action_openas);
		// The second open-as choice, index 1, gives a view intent typed image/jpeg.
		shadowOf(dialog()).clickOnItem(1);
		Intent view = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());

		screen.longClick("docs");
		screen.cab(R.id.action_properties);
		ShadowActivity.IntentForResult properties = shadowOf(screen.activity).getNextStartedActivityForResult();
		// Properties is started for a result, with the request code GET_PROPERTIES and the
		// absolute path under CURRENT_FILE.
		assertEquals(CConstants.GET_PROPERTIES, properties.requestCode);
		assertEquals(new File(home, "docs").getAbsolutePath(), properties.intent.getStringExtra(CConstants.CURRENT_FILE));
	}

	@Test
	public void bookmarkAFolder() throws Exception {
		screen.longClick("docs");
		screen.cab(R.id.action_bookmark);
		press(AlertDialog.BUTTON_POSITIVE);
		// A new CBookmarkList is read back after Refresh, so the check sees the saved data, not
		// the screen's state.
		CBookmarkList bookmarks = new CBookmarkList(screen.activity);
		bookmarks.Refresh();
		assertEquals(1, bookmarks.getBookmarkList().size());
		assertEquals(new File(home, "docs").getAbsolutePath(), bookmarks.getBookmarkList().get(0).getPath());

		screen.longClick("docs");
		screen.cab(R.id.action_bookmark);
		// The second attempt points the bookmark at a folder that was never created, and saving it
		// is refused with a toast.
		enter(R.id.editBookmarkPath, new File(home, "missing").getAbsolutePath());
		assertEquals(screen.activity.getString(R.string.s_unablesavebookmark), ShadowToast.getTextOfLatestToast());
	}

	private boolean pasteVisible() {
		// A new menu goes through both the create and the prepare callbacks, so the item's
		// visibility reflects the activity's current state.
		MenuBuilder menu = new MenuBuilder(screen.activity);
		screen.activity.onCreateOptionsMenu(menu);
		screen.activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.action_paste).isVisible();
	}
}
