/*
 * Test helper that starts the launcher activity with a temporary folder as mounted external
 * storage, then acts on it through its views, menus, contextual bar and dialogs. The click,
 * long-click, menu, contextual-bar and dialog-button actions each end by idling the main looper,
 * so callers can assert straight after them. waitFor covers work on background threads by polling.
 * Preferences are written with commit before the activity is built, so they are in place when it
 * starts. Static helpers reach the application, its default preferences and the latest alert
 * dialog, which is the one enter and press act on.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the launcher screen as a user would, for the AMain tests. */
class MainScreen {
	final ActivityController<AMain> controller;
	final AMain activity;

	private MainScreen(Intent intent) {
		// setup() runs create, start and resume, and the idle after it lets work posted during
		// start-up run before the screen is used.
		controller = Robolectric.buildActivity(AMain.class, intent).setup();
		activity = controller.get();
		idle();
	}

	/** Starts the launcher with home as the phone's storage, the intro already seen. */
	static MainScreen start(File home) {
		return start(home, new Intent(Intent.ACTION_MAIN));
	}

	static MainScreen start(File home, Intent intent) {
		setPref(R.string.p_key_firstrun, true);
		return launch(home, intent);
	}

	/** Starts the launcher as it is, first start included. */
	static MainScreen launch(File home, Intent intent) {
		// Storage is pointed at home and marked mounted before the activity is created, so the
		// activity sees it from its first start.
		ShadowEnvironment.setExternalStorageDirectory(home.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new MainScreen(intent);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String key(int keyId) {
		return app().getString(keyId);
	}

	static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static void setPref(int keyId, Object value) {
		// Booleans are stored as booleans and any other value as its toString text; commit writes
		// synchronously, so the value is in place before the next activity reads it.
		if (value instanceof Boolean) {
			prefs().edit().putBoolean(key(keyId), (Boolean) value).commit();
		} else {
			prefs().edit().putString(key(keyId), value.toString()).commit();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of a 20 ms sleep plus a looper idle, about ten seconds in all, stopping
		// as soon as the condition holds; the final check fails the test if it never does.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The list or the grid, whichever shows. */
	AbsListView files() {
		View list = activity.findViewById(R.id.lvFiles);
		// When the list is not visible, the grid is taken as the one showing.
		return (AbsListView) (list.getVisibility() == View.VISIBLE ? list : activity.findViewById(R.id.gvFiles));
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		AbsListView files = files();
		// Names come back in adapter order, which is the order in which the rows are shown.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(((CFile) files.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	String folder() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	private int position(String name) {
		int position = names().indexOf(name);
		// Fails with the missing name instead of letting indexOf's -1 reach a click.
		assertTrue(name + " is not listed", position >= 0);
		return position;
	}

	void click(String name) {
		AbsListView files = files();
		int position = position(name);
		// A fresh item view is built from the adapter with no recycled view, and the position
		// doubles as the row id.
		files.performItemClick(files.getAdapter().getView(position, null, files), position, position);
		idle();
	}

	void longClick(String name) {
		AbsListView files = files();
		int position = position(name);
		// The long-click listener is called directly with a freshly built view, the position, and
		// the position again as the id.
		files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(position, null, files), position, position);
		idle();
	}

	void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	/** The contextual bar that a long press started, or null. */
	ActionMode cab() throws ReflectiveOperationException {
		// The field name must match the field declared in AMain, or getDeclaredField throws
		// NoSuchFieldException.
		Field field = AMain.class.getDeclaredField("mCAB");
		field.setAccessible(true);
		return (ActionMode) field.get(activity);
	}

	/** Taps an item of the contextual bar. */
	void cab(int itemId) throws ReflectiveOperationException {
		// performIdentifierAction runs the item's action with no flags, and the idle lets its
		// posted work finish.
		cab().getMenu().performIdentifierAction(itemId, 0);
		idle();
	}

	List<CDrawerItem> tree() {
		// The navigation fragment's root view is cast to ListView and read as the list of drawer
		// items.
		ListView tree = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentNavigationTree).getView();
		List<CDrawerItem> items = new ArrayList<CDrawerItem>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			items.add((CDrawerItem) tree.getAdapter().getItem(i));
		}
		return items;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	static void enter(int editId, String text) {
		((EditText) dialog().findViewById(editId)).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static void press(int button) {
		// The button constant selects which button of the latest dialog is clicked, and the idle
		// lets work posted by its handler finish.
		dialog().getButton(button).performClick();
		idle();
	}
}
