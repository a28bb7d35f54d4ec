/*
 * Robolectric tests that build the preference activity, click its entries through the screen and
 * check the outcome in shared preferences, files, the bookmark rows, toasts and the latest alert
 * dialog. Each test gets a freshly set-up activity from start(). The helpers pref, click and prefs
 * turn a string-resource key id into the matching preference, a click followed by a main-looper
 * idle, and the default preference store. Because click idles the looper, work that a handler
 * posts to the main thread has already run when the next assertion executes. Work on a background
 * thread is awaited by queuing a marker job behind it on AsyncTask's serial executor.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The preference screen: every entry present, bookmark backup, colour picker, about dialogs, cache, root tools. */
@RunWith(RobolectricTestRunner.class)
public class APreferencesTest {

	/**
	 * Holds the folders that the bookmark test marks; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private APreferences activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so the preference screen is
		// already inflated when findPreference is called.
		activity = Robolectric.buildActivity(APreferences.class).setup().get();
	}

	private Preference pref(int keyId) {
		// Preferences are looked up by the string behind the key resource, so this returns null
		// for an entry taken off the screen, which the rescan check relies on.
		return activity.findPreference(context.getString(keyId));
	}

	private void click(int keyId) {
		// performClick needs the screen as its parent, and the idle afterwards runs anything the
		// click posted to the main thread before the caller asserts.
		pref(keyId).performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void opensWithEveryPreference() {
		// Each id is resolved to its key string, and that string is also the failure message, so
		// the report names any missing entry.
		int[] keys = { R.string.p_key_viewmode, R.string.p_key_iconsize, R.string.p_key_showthumbnails,
				R.string.p_key_showhidden, R.string.p_key_columnsportrait, R.string.p_key_columnslandscape,
				R.string.p_key_foldercolor, R.string.p_key_sortmode, R.string.p_key_startupfolder,
				R.string.p_key_backbutton, R.string.p_key_updatemediastore, R.string.p_key_clearcache,
				R.string.p_key_exportbookmarks, R.string.p_key_importbookmarks, R.string.p_key_deletebookmarks,
				R.string.p_key_other, R.string.p_key_rootcategory, R.string.p_key_rootaccess,
				R.string.p_key_mount_system, R.string.p_key_busybox, R.string.p_key_superuser,
				R.string.p_key_aboutversion, R.string.p_key_releasenotes, R.string.p_key_aboutcredits };
		for (int key : keys) {
			assertNotNull(context.getString(key), pref(key));
		}
		// From KitKat on, the media rescan entry is taken off the screen.
		assertNull(pref(R.string.p_key_rescansd));
	}

	@Test
	public void bookmarksExportDeleteAllAndImport() throws Exception {
		for (String name : new String[] { "Music", "Photos" }) {
			File dir = tmp.newFolder(name);
			// The bookmark id is the CFile hash of the folder path, and each folder really exists
			// in the temporary directory.
			new CBookmark(context, new CFile(dir.getPath()).hashCode(), dir.getPath(), name).saveBookmark();
		}
		// A snapshot of the rows taken before the backup steps, compared after the import to show
		// that the round trip restores exactly the same rows.
		List<String> saved = ABookmarksTest.dbRows();
		File backup = new File(CConstants.BOOKMARK_BACKUP_FILE);
		backup.getParentFile().mkdirs();
		// Deleting any earlier backup first makes the isFile check below prove that this export
		// wrote the file.
		backup.delete();

		click(R.string.p_key_exportbookmarks);
		assertTrue(backup.isFile());
		String json = Files.readString(backup.toPath());
		assertTrue(json, json.contains("Music") && json.contains("Photos"));

		// Deleting every bookmark must leave no rows, so the rows after the following import can
		// come only from the backup.
		click(R.string.p_key_deletebookmarks);
		assertEquals(Collections.emptyList(), ABookmarksTest.dbRows());

		click(R.string.p_key_importbookmarks);
		assertEquals(context.getString(R.string.s_bookmarks_imported), ShadowToast.getTextOfLatestToast());
		assertEquals(saved, ABookmarksTest.dbRows());

		// A backup holding something other than bookmarks is refused before any bookmark is deleted.
		Files.writeString(backup.toPath(), "[5]");
		click(R.string.p_key_importbookmarks);
		assertEquals(context.getString(R.string.s_unable_import_bookmarks), ShadowToast.getTextOfLatestToast());
		assertEquals(saved, ABookmarksTest.dbRows());
	}

	@Test
	public void folderColourPickerStoresTheColour() {
		click(R.string.p_key_foldercolor);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seekbarRed)).setProgress(0x12);
		((SeekBar) dialog.findViewById(R.id.seekbarGreen)).setProgress(0x34);
		((SeekBar) dialog.findViewById(R.id.seekbarBlue)).setProgress(0x56);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Seekbar progresses 0x12, 0x34 and 0x56 are expected back as ff123456: ff, then red,
		// green and blue as two lowercase hex digits each.
		assertEquals("ff123456", prefs().getString(context.getString(R.string.p_key_foldercolor), null));
	}

	@Test
	public void releaseNotesShowTheRawText() throws Exception {
		click(R.string.p_key_releasenotes);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is compared with the raw resource read by a relative path, so the test has
		// to run with the module directory as its working directory.
		assertEquals(Files.readString(Path.of("src/main/res/raw/releasenotes.txt")),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void creditsOpenADialog() {
		click(R.string.p_key_aboutcredits);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.p_title_aboutcredits), shadowOf(dialog).getTitle().toString());
		// The credits text is the first child of the svCredits container in the dialog's layout.
		TextView credits = (TextView) ((ViewGroup) dialog.findViewById(R.id.svCredits)).getChildAt(0);
		assertEquals(context.getString(R.string.s_credits), credits.getText().toString());
	}

	@Test
	public void emptiedColumnCountsResetToDefaults() {
		((EditTextPreference) pref(R.string.p_key_columnsportrait)).setText("");
		((EditTextPreference) pref(R.string.p_key_columnslandscape)).setText("");

		// Setting an empty text writes through to shared preferences, and the stored 2 and 3 show
		// that each emptied count is replaced by its default. The last check shows that the
		// preference's own text is reset as well.
		assertEquals("2", prefs().getString(context.getString(R.string.p_key_columnsportrait), null));
		assertEquals("3", prefs().getString(context.getString(R.string.p_key_columnslandscape), null));
		assertEquals("2", ((EditTextPreference) pref(R.string.p_key_columnsportrait)).getText());
	}

	@Test
	public void clearCacheEmptiesTheThumbnailCache() throws Exception {
		File cache = new File(CConstants.EXTCACHEDIR);
		cache.mkdirs();
		// thumb.png holds three arbitrary bytes; only its removal after the clear is checked.
		File thumb = new File(cache, "thumb.png");
		Files.write(thumb.toPath(), new byte[] { 1, 2, 3 });

		click(R.string.p_key_clearcache);

		assertFalse(thumb.exists());
		assertEquals(context.getString(R.string.s_clear_cache_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busyBoxAndSuperUserEnabledExactlyWhenOnThePath() throws Exception {
		// CCheckRootAccess runs on AsyncTask's serial executor: once a later job has run there,
		// its result is posted, and idling the main looper delivers it.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		// The expected state depends on the machine running the test: each entry must be enabled
		// exactly when an executable with that name is found on PATH.
		assertEquals(onPath("busybox"), pref(R.string.p_key_busybox).isEnabled());
		assertEquals(onPath("su"), pref(R.string.p_key_superuser).isEnabled());
	}

	private static boolean onPath(String tool) {
		// Splits PATH on the platform separator and returns true at the first directory holding a
		// regular, executable file of that name, or false when no directory does.
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			Path file = Path.of(dir, tool);
			if (Files.isRegularFile(file) && Files.isExecutable(file)) {
				return true;
			}
		}
		return false;
	}
}
