/*
 * Robolectric tests that call the file manager's helper classes directly, with no activity,
 * against real files in a temporary folder. They cover the root listing and its filters, zip
 * extraction with and without overwrite, folder renaming, permission strings turned into octal,
 * and MIME types and names by extension. They also cover storage figures from registered StatFs
 * numbers, the file-name input filter and bookmark validity. names() reduces a listing to its
 * sorted names, so the assertions do not depend on listing order.
 */
package com.zenvimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.SpannableString;

import com.zenvimex.filemanager.helpers.CMediaScannerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The rules the jobs rest on: root listing, unzip, rename, permissions, MIME types, storage, names. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<String> names(List<CFile> files) {
		List<String> names = new ArrayList<String>();
		for (CFile file : files) {
			names.add(file.getName());
		}
		// Sorting makes the comparison independent of the order in which the listing returns
		// entries.
		Collections.sort(names);
		return names;
	}

	@Test
	public void rootListingReadsTheTypeMarkersOfLs() throws Exception {
		File dir = tmp.newFolder("dir");
		new File(dir, "sub").mkdir();
		new File(dir, ".dot").mkdir();
		File tool = new File(dir, "tool");
		Files.write(tool.toPath(), new byte[1]);
		tool.setExecutable(true);
		Files.write(new File(dir, "plain").toPath(), new byte[1]);
		// A symbolic link to the plain file, which the listing must report as a file that is
		// neither a folder nor executable.
		Files.createSymbolicLink(new File(dir, "link").toPath(), new File(dir, "plain").toPath());

		CFile folder = new CFile(dir.getAbsolutePath());
		// Switches the folder to its root listing, which must still tell folders, executables and
		// files apart.
		folder.setUseRoot(true);
		List<CFile> all = folder.listCFiles(null);
		assertEquals(Arrays.asList(".dot", "link", "plain", "sub", "tool"), names(all));
		for (CFile file : all) {
			// Only sub and .dot are folders, only tool is executable, and every entry that is not
			// a folder counts as a file.
			assertEquals(file.getName(), file.getName().equals("sub") || file.getName().equals(".dot"), file.isDirectory());
			assertEquals(file.getName(), file.getName().equals("tool"), file.isExecutable());
			assertEquals(file.getName(), !file.isDirectory(), file.isFile());
		}
		// The hidden-files filter drops only .dot, the directory filter keeps only the visible
		// folder sub, and the hidden-directory filter keeps both folders.
		assertEquals(Arrays.asList("link", "plain", "sub", "tool"), names(folder.listCFiles(new CHiddenFilesFilter())));
		assertEquals(Arrays.asList("sub"), names(folder.listCFiles(new CDirectoryFilter())));
		assertEquals(Arrays.asList(".dot", "sub"), names(folder.listCFiles(new CHiddenDirectoryFilter())));
	}

	@Test
	public void unzipKeepsOrOverwritesAndStaysInsideTheLocation() throws Exception {
		File zip = tmp.newFile("in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// ../escape.txt would land beside the out folder if its name were joined to the
			// location as it stands; the check below shows it is not written there.
			for (String name : new String[] { "keep.txt", "../escape.txt", "sub/inner.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write("zipped".getBytes());
			}
		}
		File location = tmp.newFolder("out");
		File kept = new File(location, "keep.txt");
		Files.write(kept.toPath(), "mine".getBytes());

		// The location string ends with a slash. With overwrite false, the existing keep.txt keeps
		// its own content, while entries that do not yet exist are still written.
		CZipUtils.unzip(new CFile(zip.getAbsolutePath()), location.getAbsolutePath() + "/", false, new CMediaScannerHelper());
		assertEquals("mine", new String(Files.readAllBytes(kept.toPath())));
		assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
		assertEquals("zipped", new String(Files.readAllBytes(new File(location, "sub/inner.txt").toPath())));

		CMediaScannerHelper msh = new CMediaScannerHelper();
		CZipUtils.unzip(new CFile(zip.getAbsolutePath()), location.getAbsolutePath() + "/", true, msh);
		assertEquals("zipped", new String(Files.readAllBytes(kept.toPath())));
		// Two is the number of entries that stay inside the location, keep.txt and sub/inner.txt.
		assertEquals(2, msh.getMediaScannerList().size());
	}

	@Test
	public void renameRefusesAnEmptyNameAndMovesAFolderWithItsContent() throws Exception {
		File folder = tmp.newFolder("old");
		Files.write(new File(folder, "inside.txt").toPath(), new byte[1]);
		// An empty new name is refused and the folder is left in place for the real rename below.
		assertFalse(CFileUtils.renameFile(RuntimeEnvironment.getApplication(), folder, "", false, null));

		CMediaScannerHelper msh = new CMediaScannerHelper();
		assertTrue(CFileUtils.renameFile(RuntimeEnvironment.getApplication(), folder, "new", false, msh));
		assertTrue(new File(tmp.getRoot(), "new/inside.txt").exists());
		assertFalse(folder.exists());
		// Renaming a folder that holds one file leaves two entries in the media helper.
		assertEquals(2, msh.getMediaScannerList().size());
	}

	@Test
	public void permissionsReadFromLsAndWrittenAsOctal() {
		assertEquals("750", new CFilePermissions("drwxr-x---").getUMask());
		assertEquals("644", new CFilePermissions("-rw-r--r--").getUMask());
		// Capital S and T are special bits without execute and count as 0 in their slot, so rw- is
		// 6, --S is 0 and r-T is 4, giving 604.
		assertEquals("604", new CFilePermissions("-rwS--Sr-T").getUMask());
		// Only the last three of the nine flags are set, and they form the final digit, 7, giving
		// 007.
		assertEquals("007", new CFilePermissions(false, false, false, false, false, false, true, true, true).getUMask());
	}

	@Test
	public void mimeTypesFollowTheExtension() {
		assertEquals("video/mp4", CFileUtils.getMimetype(new File("film.MKV")));
		assertEquals("application/epub", CFileUtils.getMimetype(new File("book.epub")));
		assertEquals("image/png", CFileUtils.getMimetype(new File("a.png")));
		assertEquals("*/*", CFileUtils.getMimetype(new File("noextension")));
		assertTrue(CFileUtils.isArchive(new File("a.ZIP")));
		assertFalse(CFileUtils.isArchive(new File("a.rar")));
		// Only the last extension is removed, so archive.tar.gz gives archive.tar.
		assertEquals("archive.tar", CFileUtils.getNameNoExt(new File("/x/archive.tar.gz")));
	}

	@Test
	public void storageInfoShowsPercentagesOnlyWhileMounted() throws Exception {
		File storage = tmp.newFolder("storage");
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// 100 blocks with 25 free and available. The expected 300 KB for the 75 used blocks means
		// 4 KB per block, and the 25 available blocks give 100 KB.
		ShadowStatFs.registerStats(storage, 100, 25, 25);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CStorageInfo mounted = new CStorageInfo(RuntimeEnvironment.getApplication());
		assertEquals(75, mounted.getExternalPercentageUsed());
		assertEquals("300 KB  (75%)", mounted.getTotalExternalUsed());
		assertEquals("100 KB  (25%)", mounted.getTotalExternalAvailable());

		// A new CStorageInfo is built after the state change; with storage removed, the used text
		// becomes the unavailable string and the percentage becomes 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CStorageInfo removed = new CStorageInfo(RuntimeEnvironment.getApplication());
		String unavailable = RuntimeEnvironment.getApplication().getString(R.string.s_storageunavailable);
		assertEquals(unavailable, removed.getTotalExternalUsedNoPct());
		assertEquals(0, removed.getExternalPercentageUsed());
	}

	@Test
	public void fileNamesRefuseReservedCharacters() {
		CFileNameInputFilter filter = new CFileNameInputFilter();
		// Under the InputFilter contract, null keeps the typed text and an empty string drops it;
		// each bad name is three characters long, so end is 3.
		assertNull(filter.filter("report 2.txt", 0, 12, new SpannableString(""), 0, 0));
		for (String bad : new String[] { "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b" }) {
			assertEquals(bad, "", filter.filter(bad, 0, 3, new SpannableString(""), 0, 0));
		}
	}

	@Test
	public void bookmarkIsValidOnlyForAnExistingFolderWithAName() throws Exception {
		File folder = tmp.newFolder("marked");
		// Validity needs an existing folder and a non-empty name; an empty name, a plain file and
		// a missing path each fail.
		assertTrue(new CBookmark(RuntimeEnvironment.getApplication(), 1, folder.getAbsolutePath(), "Marked").isValid());
		assertFalse(new CBookmark(RuntimeEnvironment.getApplication(), 1, folder.getAbsolutePath(), "").isValid());
		assertFalse(new CBookmark(RuntimeEnvironment.getApplication(), 1, tmp.newFile("file").getAbsolutePath(), "File").isValid());
		assertFalse(new CBookmark(RuntimeEnvironment.getApplication(), 1, folder.getAbsolutePath() + "/gone", "Gone").isValid());
	}
}
