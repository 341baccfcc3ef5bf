/*
 * Tests AppUtils' storage helpers and the Preferences class: saving and reading settings, and
 * building paths under the Qualenex folder on external storage. It also tests downloading files
 * and pictures with a cache check, and resolving a picked picture's content URI through a test
 * ContentProvider. The downloads use ApiClientTest's HTTP server and its base URL, started and
 * stopped around this class through its static methods.
 */
package cn.qualenex.app.bazar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, paths, downloads and the picked picture's path. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final AppUtils au = new AppUtils();

	@BeforeClass
	public static void startServer() throws Exception {
		// This call also sets ApiClientTest.base, which the download tests read.
		ApiClientTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		ApiClientTest.stopServer();
	}

	@Test
	public void preferencesRoundTrip() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(au.savePreference(activity, "lang", "ug"));
		assertEquals("ug", au.getPreference(activity, "lang"));
		// getPreference gives the empty string for a missing key, where Preferences.getString
		// gives null.
		assertEquals("", au.getPreference(activity, "unset"));

		assertTrue(Preferences.setString(activity, "s", "v"));
		assertTrue(Preferences.setInt(activity, "i", 7));
		assertTrue(Preferences.setLong(activity, "l", 8L));
		assertTrue(Preferences.setFloat(activity, "f", 1.5f));
		assertTrue(Preferences.setBoolean(activity, "b", true));
		assertEquals("v", Preferences.getString(activity, "s"));
		assertEquals(7, Preferences.getInt(activity, "i"));
		assertEquals(8L, Preferences.getLong(activity, "l"));
		assertEquals(1.5f, Preferences.getFloat(activity, "f"), 0f);
		assertTrue(Preferences.getBoolean(activity, "b"));
	}

	@Test
	public void preferencesMissingKeysGiveDefaults() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The defaults are null, -1 and false, so a stored -1 or false cannot be told apart from a
		// missing key.
		assertNull(Preferences.getString(activity, "none"));
		assertEquals(-1, Preferences.getInt(activity, "none"));
		assertEquals(-1L, Preferences.getLong(activity, "none"));
		assertEquals(-1f, Preferences.getFloat(activity, "none"), 0f);
		assertFalse(Preferences.getBoolean(activity, "none"));
	}

	@Test
	public void pathsUnderQualenexFolder() throws Exception {
		String root = Environment.getExternalStorageDirectory().getPath() + "/Qualenex";
		// An empty name returns the Qualenex root itself, with no trailing slash.
		assertEquals(root, au.ensureDirectory(""));
		assertEquals(root + "/icons", au.ensureDirectory("icons"));
		assertTrue(new File(root + "/icons").isDirectory());
		String path = au.buildFilePath("http://h/a/b.png", "icons");
		assertEquals(root + "/icons/b.png", path);
		// fileExists matches by file name alone. Once b.png exists, a URL under a different path
		// with the same name counts as present.
		assertFalse(au.fileExists("http://h/c/b.png", "icons"));
		new File(path).createNewFile();
		assertTrue(au.fileExists("http://h/c/b.png", "icons"));
		// buildLocalFilePath joins the given directory and the URL's file name with the platform
		// separator, outside the Qualenex root.
		assertEquals("/d" + File.separator + "x.png", au.buildLocalFilePath("http://h/x.png", "/d"));
		// The name is a slash, IMG_, eight digits, an underscore and six digits.
		assertTrue(au.timestampedImageName().matches("/IMG_\\d{8}_\\d{6}"));
	}

	@Test
	public void downloadFileFetchesOnceThenUsesCache() throws Exception {
		// The first call fetches the URL, and the file holds exactly the server's reply.
		String path = au.downloadFile(ApiClientTest.base + "/files/f.txt", "dl");
		assertEquals(au.buildFilePath("f.txt", "dl"), path);
		assertEquals("GET /files/f.txt", new String(Files.readAllBytes(new File(path).toPath())));
		// The file is overwritten, then fetched again by another URL with the same name. The path
		// comes back and the content stays "kept", so no second download happened.
		Files.write(new File(path).toPath(), "kept".getBytes());
		assertEquals(path, au.downloadFile(ApiClientTest.base + "/other/f.txt", "dl"));
		assertEquals("kept", new String(Files.readAllBytes(new File(path).toPath())));
	}

	@Test
	public void downloadFileFailuresGiveEmptyPath() {
		// Null, empty and schemeless URLs all give the empty string.
		assertEquals("", au.downloadFile(null, "dl"));
		assertEquals("", au.downloadFile("", "dl"));
		assertEquals("", au.downloadFile("no-scheme", "dl"));
		// A 404 and a connection cut mid-body both give the empty string and leave no file behind,
		// so a partial body is not kept as a cached copy.
		for (String url : new String[] {"/missing/m.txt", "/cut/c.txt"}) {
			assertEquals("", au.downloadFile(ApiClientTest.base + url, "dl"));
			assertFalse(au.fileExists(url, "dl"));
		}
	}

	@Test
	public void downloadDrawableCachesPicture() {
		String url = ApiClientTest.base + "/pic/d.png";
		// Before any download the cache lookup finds nothing and gives null.
		assertNull(au.loadDrawableFromCache(url, "pics"));
		assertNotNull(au.downloadDrawable(url, "pics"));
		assertTrue(au.fileExists(url, "pics"));
		assertNotNull(au.loadDrawableFromCache(url, "pics"));
		assertNull(au.loadDrawableFromCache("", "pics"));
		assertNull(au.downloadDrawable(null, "pics"));
		// A cut connection gives null and leaves no c.png in the folder.
		assertNull(au.downloadDrawable(ApiClientTest.base + "/cut/c.png", "pics"));
		assertFalse(au.fileExists("c.png", "pics"));
	}

	@Test
	public void realPathFromPickedPictureUri() {
		Robolectric.setupContentProvider(PictureProvider.class, "pictures");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The path comes from the first row of the provider's cursor, and a cursor with no row
		// gives null.
		assertEquals("/sdcard/DCIM/a.jpg", au.getRealPathFromUri(activity, Uri.parse("content://pictures/a.jpg")));
		assertNull(au.getRealPathFromUri(activity, Uri.parse("content://pictures/none")));
	}

	/** Answers "none" with no row, and any other query with one row whose picture path ends in the URI's last segment. */
	public static class PictureProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns come from the caller's projection, so whatever column getRealPathFromUri
			// asks for holds the path.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!uri.getLastPathSegment().equals("none"))
				cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
