/*
 * Reads and writes single typed values in one SharedPreferences file, named by prefsName and
 * opened in private mode. Each setter opens an editor, puts one key, and commits it at once. Each
 * getter has a two-argument overload that supplies a default and delegates to the three-argument
 * form.
 */
package cn.qualenex.app.bazar.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置工具类
 * 
 * @see SharedPreferences
 * 
 */
public class Preferences {

	/**
	 * Public and not final, so assigning it redirects every later read and write. Values saved
	 * under the old name are not visible under the new one.
	 */
	public static String prefsName = "cn.qualenex.app.bazar";

	private Preferences() {
		// Throwing here stops instances from being made even through reflection, so the class is
		// used only through its static methods.
		throw new AssertionError();
	}

	// ---------set方法---------
	public static boolean setString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread and returns false if the write to
		// storage failed. The same holds for every setter below.
		return editor.commit();
	}

	public static boolean setInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean setLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean setFloat(Context context, String key, float value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static boolean setBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	// ---------get方法---------
	/**
	 * 获取保存在配置中的值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            键名
	 * @return 键名对应的值，找不到时默认返回值为空对象
	 */
	public static String getString(Context context, String key) {
		// Returns null when the key is absent.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	public static int getInt(Context context, String key) {
		// The default of -1 cannot be told apart from a stored -1. Pass an explicit default when
		// -1 is a valid value.
		return getInt(context, key, -1);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key was stored with a different type,
		// so each key must be written and read with the same typed pair.
		return settings.getInt(key, defaultValue);
	}

	public static long getLong(Context context, String key) {
		return getLong(context, key, -1L);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}

	public static float getFloat(Context context, String key) {
		return getFloat(context, key, -1.0F);
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return settings.getFloat(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key and a stored false both return false.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

}
