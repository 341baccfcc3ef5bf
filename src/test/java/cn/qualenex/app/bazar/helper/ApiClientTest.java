/*
 * Tests ApiClient's JSON parsers on literal replies, and its HTTP calls against an in-process
 * HttpServer on a free port of 127.0.0.1. The server starts once per class. StorageTest shares it,
 * and its base URL, by calling startServer and stopServer itself. Each test builds a fresh
 * ApiClient on a new Robolectric activity. The parser tests pin which Authorization values give
 * null, an empty result or data. The download tests compare bytes with TestImages output.
 */
package cn.qualenex.app.bazar.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.qualenex.app.bazar.QualenexApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Server replies and requests, against a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	/**
	 * Static, so that the class-level start and stop hooks can reach the same instance.
	 */
	private static HttpServer server;
	/**
	 * Package-visible so StorageTest can build URLs from it; it holds a value only after
	 * startServer has run.
	 */
	static String base;
	private ApiClient api;

	/**
	 * Answers /echo with the request body, /missing/* with 404 "gone", /cut/* with a part of a body
	 * and then a dropped connection, *.png with a 4x3 PNG and anything else with "GET " and its path.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		// The real port is read back once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The request body is read for every path. /echo sends it back, and the other branches
			// replace it.
			byte[] body = ex.getRequestBody().readAllBytes();
			int code = 200;
			if (path.startsWith("/missing")) {
				code = 404;
				body = "gone".getBytes();
			} else if (path.startsWith("/cut")) {
				// A length of 0 announces a chunked reply of unknown size. Throwing after the
				// first chunk ends the exchange without a last chunk, so the client gets "part"
				// and then a broken stream.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write("part".getBytes());
				ex.getResponseBody().flush();
				throw new RuntimeException("connection dropped");
			} else if (path.endsWith(".png")) {
				body = TestImages.png(4, 3);
			} else if (!path.equals("/echo")) {
				body = ("GET " + path).getBytes();
			}
			// The 404 reply still carries its body, which postForm hands back and postRequest
			// drops.
			ex.sendResponseHeaders(code, body.length);
			// Closing the response stream completes the exchange.
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Before
	public void setUp() {
		// ApiClient takes the activity as its context; a new one for each test keeps tests
		// independent.
		api = new ApiClient(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void parseImageListAddsIconSuffix() {
		assertEquals(Arrays.asList("http://h/a_icon_48_48.png", "http://h/b_icon_48_48.png"),
				api.parseImageList("{\"Authorization\":\"seccess\",\"result_list\":[{\"pic\":\"http://h/a\"},{\"pic\":\"http://h/b\"}]}"));
	}

	@Test
	public void parseImageListAuthorizationBranches() {
		// Null covers empty text, bad JSON, a missing Authorization, a seccess reply without
		// result_list, and mysql_error. An empty list covers any other Authorization value, the
		// empty string included.
		assertNull(api.parseImageList(""));
		assertNull(api.parseImageList("{broken"));
		assertNull(api.parseImageList("{}"));
		assertNull(api.parseImageList("{\"Authorization\":\"seccess\"}"));
		assertNull(api.parseImageList("{\"Authorization\":\"mysql_error\"}"));
		assertTrue(api.parseImageList("{\"Authorization\":\"\"}").isEmpty());
		assertTrue(api.parseImageList("{\"Authorization\":\"denied\"}").isEmpty());
	}

	@Test
	public void parseIconTakesEntryByIndex() {
		// The index counts from 0, so 1 picks the second entry of ico_xakil.
		assertEquals("i1", api.parseIcon("{\"Authorization\":\"seccess\",\"ico_xakil\":[\"i0\",\"i1\"]}", 1));
	}

	@Test
	public void parseIconBranches() {
		// Every failure gives the empty string: no text, an index past the end, a null entry, no
		// array, or an Authorization other than seccess.
		assertEquals("", api.parseIcon("", 0));
		assertEquals("", api.parseIcon("{\"Authorization\":\"seccess\",\"ico_xakil\":[\"i0\"]}", 3));
		assertEquals("", api.parseIcon("{\"Authorization\":\"seccess\",\"ico_xakil\":[null,\"i1\"]}", 1));
		assertEquals("", api.parseIcon("{\"Authorization\":\"seccess\"}", 0));
		assertEquals("", api.parseIcon("{\"Authorization\":\"mysql_error\",\"ico_xakil\":[\"i0\"]}", 0));
	}

	@Test
	public void parseSlidesReadsEachSlide() {
		// All four fields of a slide are copied as strings under their JSON names.
		List<Map<String, String>> slides = api.parseSlides("{\"Authorization\":\"seccess\",\"slide\":"
				+ "[{\"pic\":\"p.png\",\"title\":\"t\",\"url\":\"u\",\"parik\":\"3\"}]}");
		assertEquals(1, slides.size());
		assertEquals("p.png", slides.get(0).get("pic"));
		assertEquals("t", slides.get(0).get("title"));
		assertEquals("u", slides.get(0).get("url"));
		assertEquals("3", slides.get(0).get("parik"));
	}

	@Test
	public void parseSlidesAndIdTitleListBranches() {
		// parseSlides gives null even for an empty Authorization, unlike parseImageList, and for a
		// seccess reply whose slide has only pic.
		assertNull(api.parseSlides(""));
		assertNull(api.parseSlides("{\"Authorization\":\"\"}"));
		assertNull(api.parseSlides("{\"Authorization\":\"seccess\"}"));
		assertNull(api.parseSlides("{\"Authorization\":\"seccess\",\"slide\":[{\"pic\":\"p\"}]}"));
		assertNull(api.parseIdTitleList(""));
		// parseIdTitleList gives null for mysql_error even when a list is present, but an empty
		// list when a seccess reply has no list.
		assertNull(api.parseIdTitleList("{\"Authorization\":\"mysql_error\",\"list\":[]}"));
		assertTrue(api.parseIdTitleList("{\"Authorization\":\"seccess\"}").isEmpty());
	}

	@Test
	public void parseIdTitleListReadsPairs() {
		// Entries keep the JSON order, and each becomes a map of id and title.
		List<Map<String, String>> list = api.parseIdTitleList(
				"{\"Authorization\":\"seccess\",\"list\":[{\"id\":\"7\",\"title\":\"a\"},{\"id\":\"8\",\"title\":\"b\"}]}");
		assertEquals(2, list.size());
		assertEquals("8", list.get(1).get("id"));
		assertEquals("b", list.get(1).get("title"));
	}

	@Test
	public void parseAppInfoReadsDetails() {
		// parseAppInfo accepts the spelling success, where the other parsers accept seccess.
		Map<String, String> info = api.parseAppInfo("{\"Authorization\":\"success\",\"data\":{\"title\":\"T\","
				+ "\"info\":\"I\",\"ver_name\":\"1.2\",\"ver_code\":\"12\",\"size\":\"3MB\",\"url\":\"http://h/a.apk\"}}");
		assertEquals("T", info.get("title"));
		assertEquals("1.2", info.get("ver_name"));
		assertEquals("12", info.get("ver_code"));
		assertEquals("http://h/a.apk", info.get("url"));
	}

	@Test
	public void parseAppInfoBranches() {
		// Null for empty text or a seccess reply. A success reply with no data object gives an
		// empty map, not null.
		assertNull(api.parseAppInfo(""));
		assertNull(api.parseAppInfo("{\"Authorization\":\"seccess\",\"data\":{}}"));
		assertTrue(api.parseAppInfo("{\"Authorization\":\"success\"}").isEmpty());
	}

	@Test
	public void getJsonStringReadsOneField() {
		// A missing key and unreadable JSON both give the empty string, the same result as a key
		// whose value is empty.
		assertEquals("v", api.getJsonString("{\"k\":\"v\"}", "k"));
		assertEquals("", api.getJsonString("{\"k\":\"v\"}", "x"));
		assertEquals("", api.getJsonString("broken", "k"));
	}

	@Test
	public void cacheWelcomeImagesDownloadsIntoStartElan() throws Exception {
		// The picture is saved under StartElan, named by the last segment of its URL. The stored
		// bytes must equal the 4x3 PNG the server sent. The call returns false when welcome is
		// missing or the text is not JSON.
		assertTrue(api.cacheWelcomeImages("{\"welcome\":[{\"pic\":\"" + base + "/pic/w1.png\"}]}"));
		File f = new File(new AppUtils().ensureDirectory("StartElan"), "w1.png");
		assertArrayEquals(TestImages.png(4, 3), Files.readAllBytes(f.toPath()));
		assertFalse(api.cacheWelcomeImages("{}"));
		assertFalse(api.cacheWelcomeImages("broken"));
	}

	@Test
	public void parseWelcomeImagesPointsUnderAppKey() {
		List<Map<String, String>> list = api.parseWelcomeImages(
				"{\"welcome\":[{\"tel\":\"1\",\"load_time\":\"3\",\"pic\":\"http://h/x/w1.png\"}]}");
		// pic is rewritten to the local path under welcomeImagePath, using the file name from the
		// URL; the other fields are copied as given.
		assertEquals(QualenexApplication.welcomeImagePath + File.separator + "w1.png", list.get(0).get("pic"));
		assertEquals("3", list.get(0).get("load_time"));
		// A reply without welcome gives an empty list, while bad JSON gives null.
		assertTrue(api.parseWelcomeImages("{}").isEmpty());
		assertNull(api.parseWelcomeImages("broken"));
	}

	@Test
	public void postFormSendsFormAndReturnsBodyWhateverStatus() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("a", "1"));
		params.add(new BasicNameValuePair("b", "\u0628"));
		// postForm sends the pairs form-encoded. The non-ASCII value arrives as two
		// percent-encoded bytes, which shows the form body is UTF-8.
		assertEquals("a=1&b=%D8%A8", api.postForm(base + "/echo", params));
		// The body comes back even with a 404 status.
		assertEquals("gone", api.postForm(base + "/missing", params));
	}

	@Test
	public void postUrlEncodedPostsPairs() {
		// postUrlEncoded splits the string at each & and at the first = of each pair, then encodes
		// the values again. An empty value stays empty, and a later = inside a value becomes %3D.
		assertEquals("a=1&b=2", api.postUrlEncoded(base + "/echo", "a=1&b=2"));
		assertEquals("a=&b=1%3D2", api.postUrlEncoded(base + "/echo", "a=&b=1=2"));
	}

	@Test
	public void postRequestEmptyNullAndNon200GiveEmpty() {
		// An empty pair string, null params and a 404 all give the empty string. Unlike postForm,
		// a non-200 status throws the body away.
		assertEquals("", api.postUrlEncoded(base + "/echo", ""));
		assertEquals("", api.postRequest(base + "/echo", null));
		assertEquals("", api.postUrlEncoded(base + "/missing", "a=1"));
	}

	@Test
	public void httpGetReturnsBody() {
		// The server's reply echoes the path, so this proves httpGet fetched exactly that URL; a
		// 404 gives the empty string.
		assertEquals("GET /list", api.httpGet(base + "/list"));
		assertEquals("", api.httpGet(base + "/missing/list"));
	}

	@Test
	public void loadBitmapAndDownloadBitmapDecodePicture() {
		// The decoded bitmap keeps the 4x3 size the server encoded. AppUtils.downloadBitmap is
		// checked against the same server.
		Bitmap bm = api.loadBitmap(base + "/pic/a.png");
		assertEquals(4, bm.getWidth());
		assertEquals(3, bm.getHeight());
		assertEquals(4, new AppUtils().downloadBitmap(base + "/pic/b.png").getWidth());
	}
}
