package cn.qualenex.app.bazar;

import android.app.Application;
import android.graphics.Typeface;

import cn.qualenex.app.bazar.helper.AppUtils;

/**
 * The app's start: sets up the storage folders, the screen figures and the Basma typeface that
 * the helpers read.
 */
public class QualenexApplication extends Application {

	/** Both false selects the right-to-left mark; debugFlag alone selects shaping. */
	public static boolean debugFlag = false;
	public static boolean verboseFlag = false;

	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static String basePath;
	public static String welcomeImagePath;

	public static Typeface basmaTypeface;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fields below keep their defaults (null and 0) until onCreate runs; AppStartTest expects
		// basePath, welcomeImagePath and the screen figures to be filled once it has.
		AppUtils au = new AppUtils();
		au.initStorageDirs(this);
		au.initDisplayMetrics(this);
		basmaTypeface = Typeface.createFromAsset(getAssets(), "fonts/Basma.ttf");
	}

}
