/*
 * Helpers for text direction and Arabic shaping, string preferences, bitmap scaling, file and
 * image downloads cached on storage, network type, display metrics and a device fingerprint. The
 * text helpers pick their behaviour from QualenexApplication.debugFlag and verboseFlag. File work
 * runs through ensureDirectory and buildFilePath, which map a URL to a file named after its last
 * segment inside Qualenex/<folder> on external storage. downloadFile and downloadDrawable reuse
 * that file when it exists; otherwise they fetch it and delete partial files on failure.
 * initStorageDirs and initDisplayMetrics set static fields of QualenexApplication, and
 * getDeviceFingerprint reads the screen size they store.
 */
package cn.qualenex.app.bazar.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;

import cn.qualenex.app.bazar.QualenexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.Bidi;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AppUtils {
	
	/**
	 * Unless debugFlag is set with verboseFlag clear, the text is prefixed with U+061C, the Arabic
	 * letter mark. In that one combination it is passed through ArabicTextConverter.shape instead,
	 * with no mark added.
	 */
	public String applyRtlMark(String inputStr){
		if(!QualenexApplication.debugFlag || QualenexApplication.verboseFlag) {
			return "\u061C"+inputStr;
		}else{
			return ArabicTextConverter.shape(inputStr);
		}
	}
	
	/**
	 * Uses the same mode test as applyRtlMark but adds no mark; the text is returned unchanged or
	 * shaped.
	 */
	public String localizeText(String inputStr){
		if(!QualenexApplication.debugFlag || QualenexApplication.verboseFlag) {
			return inputStr;
		}else{
			return ArabicTextConverter.shape(inputStr);
		}
	}
	
	/**
	 * Text is reordered only when debugFlag is on and verboseFlag is off. Runs are emitted
	 * last-first. Each level-1 run goes through applyRtlMark, which in this same mode shapes the
	 * run rather than adding the mark, and is then reversed. Runs at other levels, such as level 0
	 * or 2, keep their character order. For runs A(0), B(1), C(0), the result is C +
	 * reverse(shape(B)) + A.
	 */
	public String reorderBidi(String inputStr){
		
		String res = "";
		
		if(!QualenexApplication.debugFlag || QualenexApplication.verboseFlag) {
			return inputStr;
		}else{
			// With no strong characters the text is taken as left-to-right.
			Bidi bidi = new Bidi(inputStr,Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			
			// Runs are appended in reverse order; RTL runs are marked and reversed.
			String revString = "";
			int runCount = bidi.getRunCount();
			for(int bi=0;bi<runCount;bi++){
				int start = bidi.getRunStart(runCount-1-bi);
				int limit = bidi.getRunLimit(runCount-1-bi);
				String segment = inputStr.substring(start, limit);
				if(bidi.getRunLevel(runCount-1-bi) == 1){
					segment =  applyRtlMark(segment);
					segment = reverseString(segment);
				}
				revString += segment;
			}
			res = revString;
		}
		
		return res;
	}
	
	/**
	 * Resource-string version of applyRtlMark, using the same mode test.
	 */
	public String getRtlString(Context actContext,int resId){
		String tmpStr = actContext.getResources().getString(resId);
		if(!QualenexApplication.debugFlag || QualenexApplication.verboseFlag) {
			return "\u061C"+tmpStr;
		}else{
			return ArabicTextConverter.shape(tmpStr);
		}
	}
	
	/**
	 * Resource-string version of localizeText.
	 */
	public String getLocalizedString(Context actContext,int resId){
		String tmpStr = actContext.getResources().getString(resId);
		if(!QualenexApplication.debugFlag || QualenexApplication.verboseFlag) {
			return tmpStr;
		}else{
			return ArabicTextConverter.shape(tmpStr);
		}
	}
	
	public String reverseString(String source) {
		return new StringBuffer(source).reverse().toString();
	}
	
	/**
	 * Reads from the private preference file "cn.qualenex.bazar", which savePreference writes. A
	 * missing key yields "".
	 */
	public String getPreference(Activity actContext,String preName){
		
		SharedPreferences prefs = actContext.getSharedPreferences("cn.qualenex.bazar", Activity.MODE_PRIVATE);
		return prefs.getString(preName, "");
		
	}
	
	/**
	 * commit writes synchronously and returns false if the write fails.
	 */
	public boolean savePreference(Activity actContext,String preName,String value){
		
		SharedPreferences prefs = actContext.getSharedPreferences("cn.qualenex.bazar", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(preName, value);
		return ed.commit();
		
	}
	
	
	/**
	 * managedQuery ties the cursor to the activity's lifecycle; with no matching row, null is
	 * returned.
	 */
	public String getRealPathFromUri(Activity actContext, Uri contentUri) {
		String[] proj = { android.provider.MediaStore.Images.Media.DATA };
		Cursor cursor = actContext.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
		return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}
	
	/**
	 * Formats the current local time to the second, giving "/IMG_yyyyMMdd_HHmmss" with a leading
	 * slash and no extension. Two calls in the same second return the same name.
	 */
	public String timestampedImageName() {
		return "/IMG_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}
	
	/**
	 * Takes height before width. Each scale factor is target over source, so 200x100 scaled to
	 * width 100 and height 100 gives 0.5 and 1.0. Filter false means no smoothing when resampling.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int new_height, int new_width) {   
		 int width = bitmap.getWidth();   
		 int height = bitmap.getHeight();   
		  
		 float scaleWidth=((float)new_width)/width;   
		 float scaleHeight =((float)new_height)/height;   
		  
		 Matrix matrix=new Matrix();   
		 matrix.postScale(scaleWidth, scaleHeight);   
		  
		 Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, width,   
		  height, matrix, false);   
		  
		 return bitmapNew;   
	}
	
	/**
	 * Calls buildFilePath, which creates the folder as a side effect, then tests for the file
	 * named after the URL's last segment.
	 */
	public boolean fileExists(String url,String folder){
		
		String tmpFilename = this.buildFilePath(url, folder);
		File file = new File(tmpFilename);
		return file.exists();
		
	}
	
	/**
	 * Returns null when openUrlStream gives no stream or the bytes do not decode; IOException,
	 * including a malformed URL, is swallowed.
	 */
	public Bitmap downloadBitmap(String url) { 
		Bitmap bm = null; 
		        try { 
		                InputStream is = openUrlStream(url); 
		                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options(); 
		                bitmapFactoryOptions.inSampleSize = 1; 
		                bm = BitmapFactory.decodeStream(is, null, bitmapFactoryOptions); 
		                if (is != null) {
		                        is.close(); 
		                }
		        } 
		        catch (IOException e) { 
		        } 
		        return bm; 
		}
	
	/**
	 * Catches every exception after openConnection, so a non-200 reply or a failed connect gives
	 * null rather than an exception.
	 */
	private static InputStream openUrlStream(String path)throws IOException { 
		InputStream inputStream = null; 
		        URL url = new URL(path); 
		        URLConnection urlConnection = url.openConnection(); 
		        try { 
		                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection; 
		                httpConnection.setRequestMethod("GET"); 
		                httpConnection.connect(); 
		 
		                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
		                                inputStream = httpConnection.getInputStream(); 
		        } 
		        catch (Exception ex) {
		        	
		        } 
		        return inputStream; 
	}
	
	/**
	 * Keeps the text after the last slash, so "a/b/c.png" with folder "icons" gives
	 * <external>/Qualenex/icons/c.png. A URL with no slash is used whole, and any query string
	 * stays in the name.
	 */
	public String buildFilePath(String inputUrl,String folder){
		String tmpFilePath = "";
		tmpFilePath = this.ensureDirectory(folder);
		tmpFilePath += "/" + inputUrl.substring(inputUrl.lastIndexOf("/")+1);
		
		return tmpFilePath;
	}
	
	/**
	 * An empty folder selects the Qualenex root itself; otherwise the root is created first, because
	 * mkdir makes only one level.
	 */
	public String ensureDirectory(String folder) {
		String path = "";

		if (folder.equalsIgnoreCase("")) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/Qualenex";
			File directory = new File(path);
			if (!directory.exists()) {
				directory.mkdir();
			}
		} else {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/Qualenex/" + folder;
			
			File directory_public = new File(Environment.getExternalStorageDirectory().getPath()+ "/Qualenex");
			if (!directory_public.exists()) {
				directory_public.mkdir();
			}
			
			File directory = new File(path);
			if (!directory.exists()) {
				directory.mkdir();
			}
		}
		return path;
	}
	
	/**
	 * Only reads the cache and never downloads. A null URL gives null. An empty URL leaves the
	 * path "", which is not an existing file, so null is returned.
	 */
	public Drawable loadDrawableFromCache(String url,String folder) { 
		Drawable d = null; 
		if (url != null) { 
			String localFileDir = "";
			if (url.length()!= 0){
				localFileDir = this.buildFilePath(url,folder);
			} 
			File f = new File(localFileDir); 
			if (!f.exists() || f.isDirectory()) { 
				d = null;
			} 
			else { 
				d = Drawable.createFromPath(f.toString()); 
			} 
		} 
		return d; 
	}
	
	/**
	 * Copies the body byte by byte, then decodes the file. A file that fails to decode yields null
	 * but stays on disk, and later calls decode it again from the cache. An empty URL gives the
	 * path "", whose FileOutputStream fails, so null is returned.
	 */
	public Drawable downloadDrawable(String url,String folder) { 
		Drawable d = null; 
		if (url == null) { 
			d = null; 
		} 
		else { 
			String localFileDir = ""; 
			if (url.length()!= 0){ 
				localFileDir = this.buildFilePath(url,folder);
			} 
			File f = new File(localFileDir); 
			// A file that already exists is used as it is; a failed download leaves none behind.
			if (!f.exists() && !f.isDirectory()) { 
											// Download the image if it is not cached locally
			FileOutputStream fos = null; 
			InputStream is = null; 
			try { 
				fos = new FileOutputStream(f); 
				is = new URL(url).openStream(); 

				int byte_ = is.read(); 
				while (byte_ != -1) { 
					fos.write(byte_); 
					byte_ = is.read(); 
				}

				fos.close(); 
				is.close(); 

				d = Drawable.createFromPath(f.toString()); 
			} 
			catch (IOException e) {
				discardDownload(f, fos, is);
			} 
			} 
			else { 
				     					// Cached locally, use it directly
			d = Drawable.createFromPath(f.toString()); 
			} 
		} 
		
		return d; 
		}
	
	/**
	 * Returns the local path, or "" for a null URL or a failed download. Because openUrlStream is
	 * used, a non-200 reply becomes a null stream. That is turned into an IOException and cleaned
	 * up like any other failure. An existing file is returned without its contents being checked.
	 */
	public String downloadFile(String url,String folder) { 
		String f_path = ""; 
		if (url == null) { 
			f_path = ""; 
		} 
		else { 
			String localFileDir = ""; 
			if (url.length()!= 0){ 
				localFileDir = this.buildFilePath(url,folder);
			} 
			File f = new File(localFileDir); 
			if (!f.exists() && !f.isDirectory()) { 
											// Download the file if it is not cached locally
				FileOutputStream fos = null; 
				InputStream is = null; 
				try { 
					fos = new FileOutputStream(f); 
					is = openUrlStream(url);
					if (is == null) {
						throw new IOException("no stream for " + url);
					}

					int byte_ = is.read(); 
					while (byte_ != -1) { 
						fos.write(byte_); 
						byte_ = is.read(); 
					}

					fos.close(); 
					is.close(); 
	
					f_path = f.toString(); 
				} 
				catch (IOException e) {
					discardDownload(f, fos, is);
				} 
			} 
			else { 
				     			// Cached locally, use it directly
				f_path = f.toString(); 
			} 
		} 
		
		return f_path; 
	}
	
	/**
	 * Closes the streams of a failed download and deletes its partial file, so that it is not
	 * later taken for a cached one.
	 */
	private static void discardDownload(File f, FileOutputStream fos, InputStream is) {
		try {
			if (is != null) is.close();
		} catch (IOException e) {}
		try {
			if (fos != null) fos.close();
		} catch (IOException e) {}
		f.delete();
	}
	
	/**
	 * Unlike buildFilePath, creates no directory and uses targetFolder as given, so "x/y/w1.jpg"
	 * with "/base" gives "/base/w1.jpg".
	 */
	public String buildLocalFilePath(String inputUrl,String targetFolder){
		String tmpFilePath = "";
		tmpFilePath = targetFolder + File.separator +inputUrl.substring(inputUrl.lastIndexOf("/")+1);
		
		return tmpFilePath;
	}
	
	/**
	 * Wi-Fi returns ConnectivityManager.TYPE_WIFI, while mobile returns TelephonyManager's network
	 * type constant. No connection, or any other connection type, returns 0. The result therefore
	 * draws on two different constant sets.
	 */
	public int getNetworkType(Context actContext) { 
		ConnectivityManager connectivity = (ConnectivityManager) actContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = connectivity.getActiveNetworkInfo(); 
		if(info != null && info.isConnected()) { 
					if (info.getType() == ConnectivityManager.TYPE_WIFI) { 
									return ConnectivityManager.TYPE_WIFI; 
				} 
					else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { 
									     TelephonyManager tm = (TelephonyManager)actContext.getSystemService(Context.TELEPHONY_SERVICE); 
									     return tm.getNetworkType(); 
				} 
			     				} 
				return 0; 
	}
	
	/**
	 * Stores the default display size in pixels and the density in QualenexApplication statics.
	 * getDeviceFingerprint reads the size, so it reports whatever those fields held if this has
	 * not run.
	 */
	public void initDisplayMetrics(Context actContext) { 
			WindowManager wm = (WindowManager) actContext.getSystemService(Context.WINDOW_SERVICE); 
			QualenexApplication.screenWidth = wm.getDefaultDisplay().getWidth(); 
			QualenexApplication.screenHeight = wm.getDefaultDisplay().getHeight(); 
			QualenexApplication.density = actContext.getResources().getDisplayMetrics().density; 
	}
	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel. For example, 11 dp at density 1.5
	 * gives 16.5 + 0.5 = 17.
	 */
	public int dpToPx(Context actContext,float dp) { 
		     final float scale = actContext.getResources().getDisplayMetrics().density; 
		     return (int)(dp * scale + 0.5f); 
	}

	/**
	 * Uses the same rounding, so 25 px at density 2 gives 12.5 + 0.5 = 13.
	 */
	public int pxToDp(Context actContext,float px) { 
		final float scale = actContext.getResources().getDisplayMetrics().density; 
		return (int)(px / scale + 0.5f); 
	}
	
	/**
	 * Joins model, manufacturer, brand, OS release, screen size as width_height and four telephony
	 * values with the separator "<|>". The bytes, in the platform default charset, are then
	 * Base64-encoded. Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
	 */
	public String getDeviceFingerprint(Activity actContext){
		
		TelephonyManager teleman = (TelephonyManager) actContext.getSystemService(Context.TELEPHONY_SERVICE); 
		
		StringBuilder fpstr = new StringBuilder();
		
		fpstr.append(Build.MODEL);
		fpstr.append("<|>"+Build.MANUFACTURER);
		fpstr.append("<|>"+Build.BRAND);
		fpstr.append("<|>"+Build.VERSION.RELEASE);
		fpstr.append("<|>"+QualenexApplication.screenWidth+"_"+QualenexApplication.screenHeight);
		
		fpstr.append("<|>"+teleman.getDeviceId());
		fpstr.append("<|>"+teleman.getNetworkCountryIso());
		fpstr.append("<|>"+teleman.getNetworkOperatorName());
		fpstr.append("<|>"+teleman.getNetworkType());
		
		System.out.println("MYDEVICESS____"+fpstr.toString());
		return Base64.encodeToString(fpstr.toString().getBytes(), Base64.DEFAULT);
	}
	
	/**
	 * When external storage is not mounted, the app's private files directory is used as the base;
	 * the StartElan path ends up in welcomeImagePath.
	 */
	public void initStorageDirs(Context actContext){
		
		String sdCardState = Environment.getExternalStorageState();
		boolean sdCardMounted = Environment.MEDIA_MOUNTED.equals(sdCardState) && Environment.getExternalStorageDirectory().exists();
		String storageRoot = sdCardMounted ? Environment.getExternalStorageDirectory().getAbsolutePath() : actContext.getFilesDir().getAbsolutePath();
		
		// Unlike ensureDirectory, mkdirs also creates any missing parent directories.
		File tempRoot = new File(storageRoot + File.separator +"Qualenex");
		
		if(!tempRoot.exists()){
			tempRoot.mkdirs(); 
		}
		
		QualenexApplication.basePath = tempRoot.getAbsolutePath();
		
		tempRoot = new File(QualenexApplication.basePath + File.separator +"StartElan");
		
		if(!tempRoot.exists()){
			tempRoot.mkdirs(); 
		}
		
		QualenexApplication.welcomeImagePath = tempRoot.getAbsolutePath();
		
	}

}
