/*
 * Robolectric tests that seed bookmark rows with CBookmark.saveBookmark, each pointing at a new
 * folder under a JUnit temporary folder, then build ABookmarks and drive its ListView. Rows must
 * be seeded before open(), because open() builds the activity and runs the main looper before the
 * list is read. Each result is checked twice: on screen through the description views of the
 * laid-out rows, and in the database through dbRows, which queries the bookmarks table directly.
 * Long-press actions are reached by walking the window's view tree to the contextual action bar
 * and invoking a menu item there.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.text.Editable;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bookmark list: sorted rows from the database, open, remove missing, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class ABookmarksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Robolectric application; dbRows fetches the same application on its own because it is
	 * static.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private ABookmarks activity;
	private ListView list;

	/**
	 * Creates the folder and saves a bookmark to its path, with the hashCode of a CFile over that
	 * path as the id. TemporaryFolder.newFolder throws if the name already exists, so each call in
	 * a test needs a distinct folder name.
	 */
	private File bookmark(String descr, String folder) throws Exception {
		File dir = tmp.newFolder(folder);
		new CBookmark(context, new CFile(dir.getPath()).hashCode(), dir.getPath(), descr).saveBookmark();
		return dir;
	}

	/** "descr=path" of every bookmark row in the database. */
	static List<String> dbRows() {
		// Opens its own CDatabase connection and closes it once the cursor is done, so it can be
		// called at any point in a test. A row comes out as, for example, "Kept=" followed by the
		// kept folder's path.
		CDatabase db = new CDatabase(RuntimeEnvironment.getApplication()).open();
		List<String> rows = new ArrayList<>();
		try (Cursor c = db.getDatabase().rawQuery("select descr, path from bookmarks order by descr", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "=" + c.getString(1));
			}
		}
		db.close();
		return rows;
	}

	private void open() {
		// setup() takes the activity through its creation and resume callbacks. Idling the main
		// looper then runs any posted work, so the list holds its rows before it is looked up.
		activity = Robolectric.buildActivity(ABookmarks.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.lvBookmarks);
	}

	private List<String> shownDescriptions() {
		List<String> shown = new ArrayList<>();
		// Only rows the ListView has laid out as children are read, which is every row for the few
		// bookmarks these tests make.
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tvBookmarkDescr)).getText().toString());
		}
		return shown;
	}

	/** Long press on a row, then the given item of the contextual action bar. */
	private void longPressThen(int row, int actionId) {
		// performLongClick returns true only when a listener consumed the press.
		assertTrue(list.getChildAt(row).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		// The contextual bar is not part of the activity's layout, so it is searched for from the
		// decor view down.
		ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
		assertNotNull("contextual action bar", bar);
		Menu menu = find(bar, ActionMenuView.class).getMenu();
		// The item must be visible before it is invoked, so a hidden action fails the test instead
		// of running.
		assertTrue(menu.findItem(actionId).isVisible());
		menu.performIdentifierAction(actionId, 0);
	}

	/**
	 * Depth-first search that returns the first view, the root included, that is an instance of
	 * type, or null if none is. The instanceof test sits in the loop condition, so a view that is
	 * not a ViewGroup skips the loop and yields null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Idling after the click lets the dialog's callbacks, and any list refresh they post, finish
	 * before the test checks anything.
	 */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsBookmarksSortedByDescriptionIgnoringCase() throws Exception {
		// Rows are inserted in an order unlike the expected one, so the assertion shows that the
		// screen sorts them itself.
		bookmark("zeta", "z");
		bookmark("Alpha", "a");
		bookmark("beta", "b");

		open();

		assertEquals(Arrays.asList("Alpha", "beta", "zeta"), shownDescriptions());
	}

	@Test
	public void tapOnExistingFolderReturnsItsPath() throws Exception {
		File dir = bookmark("Music", "music");
		open();

		list.performItemClick(list.getChildAt(0), 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(dir.getPath(), shadowOf(activity).getResultIntent().getStringExtra("BOOKMARK_PATH"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapOnMissingFolderOffersDeletion() throws Exception {
		File dir = bookmark("Gone", "gone");
		File kept = bookmark("Kept", "kept");
		// Deleting the folder after saving leaves a bookmark whose path is missing. "Gone" sorts
		// before "Kept", so it is row 0.
		assertTrue(dir.delete());
		open();

		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		confirm(dialog);

		// Confirming removes only the missing bookmark, from the database and from the adapter,
		// and the activity stays open.
		assertEquals(Arrays.asList("Kept=" + kept.getPath()), dbRows());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longPressEditSavesTheNewName() throws Exception {
		File dir = bookmark("Old name", "docs");
		open();

		longPressThen(0, R.id.bookmarkEdit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.editBookmarkName);
		// The dialog opens filled with the current description.
		assertEquals("Old name", name.getText().toString());
		name.setText("New name");
		confirm(dialog);

		assertEquals(Arrays.asList("New name=" + dir.getPath()), dbRows());
		assertEquals(Arrays.asList("New name"), shownDescriptions());
	}

	@Test
	public void longPressEditOfTheFolderReplacesTheBookmark() throws Exception {
		bookmark("Holidays", "Travel");
		File recipes = tmp.newFolder("Recipes");
		open();

		longPressThen(0, R.id.bookmarkEdit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editBookmarkName)).setText("Cooking");
		// The path field refuses a typed '/', so the last folder's name is typed over.
		Editable path = ((EditText) dialog.findViewById(R.id.editBookmarkPath)).getText();
		// Types "Recipes" over the last path segment, so a path ending in "/Travel" becomes the
		// same path ending in "/Recipes", the sibling folder made above.
		path.replace(path.length() - "Travel".length(), path.length(), "Recipes");
		confirm(dialog);

		// Both the description and the path are replaced in the single remaining row.
		assertEquals(Arrays.asList("Cooking=" + recipes.getPath()), dbRows());
		assertEquals(Arrays.asList("Cooking"), shownDescriptions());
	}

	@Test
	public void longPressDeleteRemovesTheBookmarkAfterConfirmation() throws Exception {
		bookmark("First", "first");
		File second = bookmark("Second", "second");
		open();

		// "First" sorts first, so row 0 is the bookmark that gets deleted.
		longPressThen(0, R.id.bookmarkDelete);
		confirm(ShadowAlertDialog.getLatestAlertDialog());

		assertEquals(Arrays.asList("Second=" + second.getPath()), dbRows());
		assertEquals(1, list.getAdapter().getCount());
	}
}
