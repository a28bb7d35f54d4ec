/*
 * Robolectric tests that open the properties activity for a file or folder and then read the text
 * and visibility of its views. The open helper passes the path and a no-root flag as extras, then
 * waits for the background size job before any view is read. Two tests fix a file's size and
 * modification time and check the name, formatted size, MIME type, time and parent folder that the
 * screen shows. The third test points external storage at a temporary folder with registered
 * StatFs numbers and checks the storage totals shown when that root itself is opened.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The properties screen: a file's details, and the storage totals for the storage root. */
@RunWith(RobolectricTestRunner.class)
public class APropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	private void open(File file) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AProperties.class)
				.putExtra("CURRENT_FILE", file.getPath()).putExtra("USE_ROOT", false);
		activity = Robolectric.buildActivity(AProperties.class, intent).setup().get();
		// The file size is worked out on AsyncTask's serial executor; a job queued after it runs
		// once it is done, and idling the main looper then shows the result.
		CountDownLatch done = new CountDownLatch(1);
		// The marker job runs only after the size job ahead of it on the serial executor has
		// finished; the ten-second wait fails the test rather than hanging.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameSizeTypeDateAndLocationOfAFile() throws Exception {
		File folder = tmp.newFolder("reports");
		File file = new File(folder, "summary.txt");
		// 1536 zero bytes is 1.5 × 1024. The expected text shows this as 1,5 KB with a comma
		// decimal, followed by 1.536 bytes with a dot as the thousands separator.
		Files.write(file.toPath(), new byte[1536]);
		// The time is built in the system default zone, so the expected text below holds only if
		// the screen also formats times in that zone.
		long modified = LocalDateTime.of(2021, 3, 4, 5, 6, 7).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(file.setLastModified(modified));

		open(file);

		assertEquals("summary.txt", text(R.id.tvPropFileName));
		assertEquals("1,5 KB  (1.536 bytes)", text(R.id.tvPropFileSize));
		assertEquals("text/plain", text(R.id.tvPropFileMimeType));
		// Expected pattern: full month name, two-digit day, year, then hours, minutes and seconds.
		assertEquals("March 04, 2021, 05:06:07", text(R.id.tvPropFileDateTime));
		// The location shown is the parent folder's path, not the file's own path.
		assertEquals(folder.getPath(), text(R.id.tvPropFileLocation));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayoutFileSize).getVisibility());
	}

	@Test
	public void showsAnAfternoonTimeOnTheTwentyFourHourClock() throws Exception {
		File file = tmp.newFile("late.txt");
		assertTrue(file.setLastModified(LocalDateTime.of(2026, 12, 17, 20, 1, 18).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

		open(file);

		// An evening hour is expected as 20 rather than 08 with a marker, so the screen must use a
		// 24-hour pattern.
		assertEquals("December 17, 2026, 20:01:18", text(R.id.tvPropFileDateTime));
	}

	@Test
	public void showsStorageTotalsForTheStorageRoot() throws Exception {
		File storage = tmp.getRoot();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The number of StatFs blocks that make up 2^30 bytes. A quarter of them free and
		// available gives 256 MB free (25%) and 768 MB used (75%).
		int gigabyte = (int) (1024L * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(storage, gigabyte, gigabyte / 4, gigabyte / 4);

		open(storage);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayoutStorageSize).getVisibility());
		// For the storage root, the storage rows are shown in place of the file size row.
		assertEquals(View.GONE, activity.findViewById(R.id.linearlayoutFileSize).getVisibility());
		assertEquals("1 GB", text(R.id.tvPropStorageSizeValue));
		assertEquals("256 MB  (25%)", text(R.id.tvPropStorageFreeValue));
		assertEquals("768 MB  (75%)", text(R.id.tvPropStorageUsedValue));
	}
}
