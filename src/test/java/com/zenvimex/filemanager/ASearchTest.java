/*
 * Robolectric tests that start the search activity over a small folder tree, built fresh for each
 * test, and read the results from its list view. The search helper passes the folder and the query
 * as extras, waits for the background search through the serial executor, and returns the list.
 * The tests check a case-insensitive name match over files and folders at any depth, the
 * no-results text, and that a search starting from / waits for confirmation.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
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

/** The search screen: matches below the search folder, the no-result text, the warning for "/". */
@RunWith(RobolectricTestRunner.class)
public class ASearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ASearch activity;

	@Before
	public void makeTree() throws Exception {
		for (String dir : new String[] { "Music/deep", "docs" }) {
			assertTrue(new File(tmp.getRoot(), dir).mkdirs());
		}
		// Of these names, only Music, amusement.txt and MUSEUM.pdf contain the letters mus in some
		// case; deep, docs, song.MP3 and notes.txt do not.
		for (String file : new String[] { "Music/song.MP3", "Music/deep/amusement.txt", "docs/MUSEUM.pdf", "docs/notes.txt" }) {
			assertTrue(new File(tmp.getRoot(), file).createNewFile());
		}
	}

	private ListView search(String path, String query) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASearch.class)
				.putExtra("SEARCH_PATH", path).putExtra("query", query);
		activity = Robolectric.buildActivity(ASearch.class, intent).setup().get();
		// The search runs on AsyncTask's serial executor; a job queued after it runs once it is
		// done, and idling the main looper then delivers the result.
		CountDownLatch done = new CountDownLatch(1);
		// The marker job runs only once the search queued ahead of it has finished, and the idle
		// then delivers the search result to the list.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(R.id.lvSearch);
	}

	private int noResultsVisibility() {
		return activity.findViewById(R.id.tvNoResults).getVisibility();
	}

	@Test
	public void listsMatchingFilesAndFoldersIgnoringCase() throws Exception {
		ListAdapter found = search(tmp.getRoot().getPath(), "mUs").getAdapter();

		Set<String> listed = new TreeSet<>();
		for (int i = 0; i < found.getCount(); i++) {
			// Paths are stored relative to the temporary root in a sorted set, so neither the
			// result order nor the root's location affects the comparison; the expected strings
			// assume / as the separator.
			listed.add(tmp.getRoot().toPath().relativize(((File) found.getItem(i)).toPath()).toString());
		}
		// mUs matches a folder and two files at different depths regardless of case, which shows
		// that both folders and files are searched.
		assertEquals(new TreeSet<>(Set.of("Music", "Music/deep/amusement.txt", "docs/MUSEUM.pdf")), listed);
		// When there are results the no-results text is expected to be INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, noResultsVisibility());
	}

	@Test
	public void showsNoResultTextWhenNothingMatches() throws Exception {
		ListView list = search(tmp.getRoot().getPath(), "nothing-like-this");

		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, noResultsVisibility());
	}

	@Test
	public void asksBeforeSearchingFromTheRoot() throws Exception {
		ListView list = search("/", "anything");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.s_confirmsearch), shadowOf(dialog).getMessage().toString());
		// A null adapter shows that no search has filled the list while the confirmation dialog is
		// open.
		assertNull("no search before confirming", list.getAdapter());
	}
}
