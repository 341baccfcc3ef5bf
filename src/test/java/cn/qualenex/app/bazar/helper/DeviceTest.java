/*
 * Tests AppUtils' device helpers under Robolectric. getNetworkType reads the shadowed connectivity
 * and telephony services. initDisplayMetrics writes QualenexApplication's static screen fields
 * under a fixed hdpi qualifier. The test also covers the Base64 device fingerprint and
 * scaleBitmap. Each test builds its own activity, but the screen fields are static and shared with
 * every other test that reads them.
 */
package cn.qualenex.app.bazar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;

import cn.qualenex.app.bazar.QualenexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network type, screen figures, fingerprint and scaling. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private final AppUtils au = new AppUtils();

	@Test
	public void networkTypeByConnection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony subtype is set first; it is reported only while the active connection is
		// mobile.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A connected mobile network returns the telephony subtype, not a connectivity type.
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, au.getNetworkType(activity));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected wifi network returns the connectivity constant TYPE_WIFI.
		assertEquals(ConnectivityManager.TYPE_WIFI, au.getNetworkType(activity));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A disconnected network, and no active network at all, both give 0.
		assertEquals(0, au.getNetworkType(activity));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, au.getNetworkType(activity));
	}

	@Test
	@Config(qualifiers = "w400dp-h600dp-hdpi")
	public void displayMetricsAndDpConversions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Called again so that the static fields come from this activity's display under the hdpi
		// qualifier.
		au.initDisplayMetrics(activity);
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		assertEquals(wm.getDefaultDisplay().getWidth(), QualenexApplication.screenWidth);
		assertEquals(wm.getDefaultDisplay().getHeight(), QualenexApplication.screenHeight);
		// The hdpi qualifier gives a density of 1.5.
		assertEquals(1.5f, QualenexApplication.density, 0f);
		// At density 1.5, 10 dp is 15 px. 11 dp is 16.5 px, and the expected 17 shows that dpToPx
		// rounds rather than truncates. 15 px converts back to 10 dp.
		assertEquals(15, au.dpToPx(activity, 10));
		assertEquals(17, au.dpToPx(activity, 11));
		assertEquals(10, au.pxToDp(activity, 15));
	}

	@Test
	public void fingerprintIsStableBase64OfDeviceFields() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Two calls on the same device must give the same string, so nothing in it changes from
		// call to call.
		String first = au.getDeviceFingerprint(activity);
		assertEquals(first, au.getDeviceFingerprint(activity));
		// Decoded, the fields are joined by <|>. It begins with model, manufacturer and brand, and
		// holds width_height from the static screen fields. Those fields must be filled before the
		// fingerprint is built.
		String decoded = new String(Base64.decode(first, Base64.DEFAULT));
		assertTrue(decoded, decoded.startsWith(Build.MODEL + "<|>" + Build.MANUFACTURER + "<|>" + Build.BRAND));
		assertTrue(decoded, decoded.contains("<|>" + QualenexApplication.screenWidth + "_" + QualenexApplication.screenHeight + "<|>"));
	}

	@Test
	public void scaleBitmapTakesHeightThenWidth() {
		// A 200x100 bitmap scaled with 50 and 100 comes out 100 wide and 50 high, so the second
		// argument is the width and the first the height.
		Bitmap scaled = au.scaleBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 100);
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());
	}
}
