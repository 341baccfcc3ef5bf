/*
 * Parses JSON replies from a server and sends HTTP GET and POST requests, returning response
 * bodies as strings or decoded bitmaps. Most parse methods follow one pattern. They build a
 * JSONObject from the reply and read its Authorization field. Only when that field holds the
 * expected status do they copy a result array or object into lists or maps; other outcomes give
 * null, an empty list or an empty string, depending on the method. postUrlEncoded splits a query
 * string into name-value pairs for postRequest, which encodes them with encodeParams.
 * cacheWelcomeImages downloads files through AppUtils, while parseWelcomeImages only builds the
 * local paths under QualenexApplication.welcomeImagePath.
 */
package cn.qualenex.app.bazar.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.qualenex.app.bazar.QualenexApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
	
	private Activity activity;
	/**
	 * AppUtils instance used by cacheWelcomeImages to download files and by parseWelcomeImages to
	 * build local paths.
	 */
	private AppUtils helper;
	/**
	 * Charset used to decode response bodies in postRequest and httpGet; request bodies are
	 * encoded with a separate literal "UTF-8".
	 */
	private static String CHARSET = "UTF-8";
	
	public ApiClient(Activity actContext){
		activity=actContext;
		helper = new AppUtils();
	}
	
	/**
	 * Returns null for an empty reply, a missing Authorization, a "mysql_error" status, a missing
	 * result_list or malformed JSON. An empty Authorization or any other unrecognized status gives
	 * an empty list. On "seccess", "_icon_48_48.png" is appended to each item's pic value, so pic
	 * "a/b" becomes "a/b_icon_48_48.png". A null reply throws NullPointerException at the first
	 * check.
	 */
	public List<String> parseImageList(String push_result){
		List<String> imgurl = new ArrayList<String>();
		String auth_result="";
		
		if(push_result.equalsIgnoreCase("")){
			return null;
		}
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("Authorization")){
				return null;
			}else{
				
				auth_result = jobj.getString("Authorization");
				
				if(auth_result.equalsIgnoreCase("")){
					return imgurl;
				}else if(auth_result.equalsIgnoreCase("seccess")){
					
					if(jobj.isNull("result_list")){
						return null;
					}else{
						
						imgurl.clear();
						JSONArray resList = jobj.getJSONArray("result_list"); 
						for(int i=0;i<resList.length();i++){
							JSONObject item = resList.getJSONObject(i);
							imgurl.add(item.getString("pic")+"_icon_48_48.png"); 
							System.out.println("UPDATELIST_ITEM____"+item.getString("pic")+"_icon_48_48.png");
							
						}
						
						return imgurl;
						
					}
					
				}else if(auth_result.equalsIgnoreCase("mysql_error")){
					return null;
				}else{
					return imgurl;
				}
				
			}
		}catch(JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Returns the string at position index of the ico_xakil array when the status is "seccess" and
	 * element 0 is not null. Every other outcome, including malformed JSON, yields an empty
	 * string.
	 */
	public String parseIcon(String push_result,int index){
		String auth_result="";
		
		if(push_result.equalsIgnoreCase("")){
			return "";
		}
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("Authorization")){
				return "";
			}else{
				
				auth_result = jobj.getString("Authorization");
				
				if(auth_result.equalsIgnoreCase("")){
					return "";
				}else if(auth_result.equalsIgnoreCase("seccess")){
					
					String icon = "";
					
					// Throws JSONException when ico_xakil is absent; only the first element is
					// tested for null, so an index past the end also throws and "" is
					// returned.
					JSONArray pic_ico_xakil = jobj.getJSONArray("ico_xakil"); 
					if(!pic_ico_xakil.isNull(0)){
						icon = pic_ico_xakil.getString(index);
					}else{
						icon = "";
					}
					
					return icon;
					
				}else if(auth_result.equalsIgnoreCase("mysql_error")){
					return "";
				}else{
					return "";
				}
				
			}
		}catch(JSONException e) {
			
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Unlike parseImageList, every status other than "seccess" gives null, including an empty one.
	 * Each slide item must carry pic, title, url and parik. One missing key throws JSONException,
	 * so the whole result becomes null rather than a partial list.
	 */
	public List<Map<String,String>> parseSlides(String push_result){
		
		List<Map<String,String>> retDataList = new ArrayList<Map<String,String>>();
		
		String auth_result="";
		
		if(push_result.equalsIgnoreCase("")){
			return null;
		}
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("Authorization")){
				return null;
			}else{
				
				auth_result = jobj.getString("Authorization");
				
				if(auth_result.equalsIgnoreCase("")){
					return null;
				}else if(auth_result.equalsIgnoreCase("seccess")){
					
					if(jobj.isNull("slide")){
						return null;
					}else{
						
						JSONArray resList = jobj.getJSONArray("slide"); 
						for(int i=0;i<resList.length();i++){
							JSONObject item = resList.getJSONObject(i);
							Map<String,String> tmpObj = new HashMap<String,String>();
							
							tmpObj.put("pic",item.getString("pic"));
							tmpObj.put("title",item.getString("title"));
							tmpObj.put("url",item.getString("url"));
							tmpObj.put("parik",item.getString("parik"));
							
							retDataList.add(tmpObj);
							
						}
						
						return retDataList;
						
					}
					
					
				}else if(auth_result.equalsIgnoreCase("mysql_error")){
					return null;
				}else{
					return null;
				}
				
			}
		}catch(JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Only "seccess" is accepted, and any other status, including an empty one, yields null. A
	 * null or absent list yields an empty list rather than null. Each item must have both id and
	 * title, or the catch returns null.
	 */
	public List<Map<String,String>> parseIdTitleList(String push_result){
		
		List<Map<String,String>> retDataList = new ArrayList<Map<String,String>>();
		
		String auth_result="";
		
		if(push_result.equalsIgnoreCase("")){
			return null;
		}
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("Authorization")){
				return null;
			}else{
				
				auth_result = jobj.getString("Authorization");
				
				if(auth_result.equalsIgnoreCase("seccess")){
					
					if(jobj.isNull("list")){
						return retDataList;
					}else{
						
						JSONArray resList = jobj.getJSONArray("list");
						retDataList = new ArrayList<Map<String,String>>();
						 
						for(int i=0;i<resList.length();i++){
							
							Map<String,String> tmpItem = new HashMap<String,String>();
							
							JSONObject item = resList.getJSONObject(i);
							tmpItem.put("id",item.getString("id"));
							tmpItem.put("title",item.getString("title"));
							
							retDataList.add(tmpItem);
							
						}
						
						return retDataList;
						
					}
					
				}else{
					return null;
				}
				
			}
		}catch(JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Compares against "success", whereas the other parsers here compare against "seccess". There
	 * is no empty-string check: an empty reply fails in the JSONObject constructor and returns
	 * null through the catch. A null data object yields an empty map; otherwise all six keys must
	 * be present.
	 */
	public Map<String,String> parseAppInfo(String push_result){
		
		Map<String,String> appInfo = new HashMap<String,String>();
		
		String auth_result="";
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("Authorization")){
				return null;
			}else{
				
				auth_result = jobj.getString("Authorization");
				
				if(auth_result.equalsIgnoreCase("success")){
					
					if(jobj.isNull("data")){
						return appInfo;
					}else{
						
						JSONObject data = jobj.getJSONObject("data");
						appInfo.put("title",data.getString("title"));
						appInfo.put("info",data.getString("info"));
						appInfo.put("ver_name",data.getString("ver_name"));
						appInfo.put("ver_code",data.getString("ver_code"));
						appInfo.put("size",data.getString("size"));
						appInfo.put("url",data.getString("url"));
						
						return appInfo;
						
					}
					
				}else{
					return null;
				}
				
			}
		}catch(JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Returns "" when the reply is not a JSON object or the key is absent, so callers cannot tell
	 * a missing key from an empty value.
	 */
	public String getJsonString(String push_result,String id){
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);
			return jobj.getString(id);
			
		}catch(JSONException e) {
			
			return "";
		}
		
	}
	
	/**
	 * Downloads each welcome item's pic into the StartElan folder through AppUtils.downloadFile,
	 * which skips files already present. Download failures are ignored, so true means only that
	 * the JSON held a welcome array whose items all had pic. A JSON error part-way leaves the
	 * earlier files on disk and returns false.
	 */
	public boolean cacheWelcomeImages(String push_result){
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("welcome")){
				return false;
			}else{
				
				JSONArray resList = jobj.getJSONArray("welcome"); 
				for(int i=0;i<resList.length();i++){
					JSONObject item = resList.getJSONObject(i);
					helper.downloadFile(item.getString("pic"),"StartElan");
				}
				
			}
			
			return true;
			
		}catch(JSONException e) {
			
			e.printStackTrace();
			return false;
		}
		
	}
	
	
	/**
	 * A missing welcome key gives an empty list; malformed JSON, or an item without tel, load_time
	 * or pic, gives null. The pic value is cut to its last path segment and joined to
	 * welcomeImagePath, so "x/y/w1.jpg" with a base of "/base/StartElan" becomes
	 * "/base/StartElan/w1.jpg".
	 */
	public List<Map<String,String>> parseWelcomeImages(String push_result){
		
		List<Map<String,String>> retDataList = new ArrayList<Map<String,String>>();
		
		try {
			
			JSONObject jobj = new JSONObject(push_result);

			if(jobj.isNull("welcome")){
				return retDataList;
			}else{
				
				JSONArray resList = jobj.getJSONArray("welcome"); 
				for(int i=0;i<resList.length();i++){
					
					JSONObject item = resList.getJSONObject(i);
					
					Map<String,String> tmpObj = new HashMap<String,String>();
					tmpObj.put("tel", item.getString("tel"));
					tmpObj.put("load_time", item.getString("load_time"));
					// Stores the expected local path under welcomeImagePath, whether or not the file was
					// downloaded.
					tmpObj.put("pic",helper.buildLocalFilePath(item.getString("pic"),QualenexApplication.welcomeImagePath));
					
					retDataList.add(tmpObj);
					
				}
				
				return retDataList;
				
			}
			
		}catch(JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Posts params as a UTF-8 form body, using a new client for each call. The body is decoded as
	 * UTF-8 and returned whatever the status code. An I/O failure returns null, unlike
	 * postRequest, which returns an empty string.
	 */
	public String postForm(String url, List<NameValuePair> params) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = httpClient.execute(httpPost);
			return EntityUtils.toString(response.getEntity(),"utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An empty params string returns "" without a request. "a=1&b=x=y" becomes the pairs (a,1) and
	 * (b,x=y). Values are taken as raw text and percent-encoded later by encodeParams.
	 */
	public String postUrlEncoded(String url, String params) {

		List<NameValuePair> dataList = new ArrayList<NameValuePair>();
		
		String res = "";
		
		if(params.equalsIgnoreCase("")){
		    return res;
		}
		
		String[] qParams = params.split("&");
		for(int i=0;i<qParams.length;i++){
			// Each pair is split at its first '=' and must contain one; "a" alone throws
			// ArrayIndexOutOfBoundsException.
			String[] keyValue = qParams[i].split("=", 2);
			dataList.add(new  BasicNameValuePair(keyValue[0],keyValue[1]));
		}
		
		res = postRequest(url, dataList);
		
		return res;
		
	}
	
	/**
	 * Null params return "" before any connection is made. The body is written and the writer
	 * closed before the response code is read. Only HTTP 200 returns the body, with its lines
	 * joined without separators, so "a\nb" comes back as "ab". Any other status, a bad URL or an
	 * I/O error gives "".
	 */
	public String postRequest(String path, List<NameValuePair> params) { 
		String responseData = ""; 
		try { 
		               if (params == null) {
					return responseData;
				} 
		               URL url = new URL(path); 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
				conn.setRequestMethod("POST"); 
				conn.setDoOutput(true); 
				conn.setDoInput(true); 
				OutputStream os = conn.getOutputStream(); 
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8")); 
				String data = encodeParams(params); 
				writer.write(data); 
				writer.flush(); 
				writer.close(); 
				os.close(); 
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET)); 
					StringBuilder sb = new StringBuilder(); 
					String line; 
					while ((line = br.readLine()) != null) { 
						sb.append(line); 
					} 
					responseData = sb.toString(); 
					return responseData; 
				} 
			} catch (MalformedURLException e) { 
					e.printStackTrace(); 
			} catch (IOException e) { 
					e.printStackTrace(); 
			} 
			return responseData; 
	}

	/**
	 * Follows the same reading rules as postRequest. getResponseCode performs the request, and
	 * only a 200 reply yields the body, with its line breaks removed; everything else yields "".
	 */
	public String httpGet(String path) { 
		String responseData = ""; 
		try { 
		      URL url = new URL(path); 
		      HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
		      conn.setRequestMethod("GET"); 
		      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
			        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET)); 
			        StringBuilder sb = new StringBuilder(); 
			        String line; 
			        while ((line = br.readLine()) != null) { 
			        sb.append(line); 
			      	} 
			        responseData = sb.toString(); 
			        return responseData; 
		      	} 
			} catch (MalformedURLException e) { 
		      		e.printStackTrace(); 
		   	} catch (IOException e) { 
		      		e.printStackTrace(); 
		   	} 
		   return responseData; 
	}
	
	
	/**
	 * Joins the pairs as name=value with & between them and percent-encodes both sides as UTF-8.
	 * For example, (q, "a b") and (n, "1") give "q=a+b&n=1". An empty list gives "".
	 */
	private String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for(NameValuePair param : params) {
			if(isFirst) {
				isFirst = false;
			}
			else {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(param.getName(), "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return sb.toString();
	} 
	
	/**
	 * Returns null when openStream gives no stream or the data does not decode. inSampleSize 1
	 * decodes at full size. MalformedURLException is an IOException, so a bad URL is also
	 * swallowed here and yields null.
	 */
	public Bitmap loadBitmap(String url) { 
		Bitmap bm = null; 
		        try { 
		                InputStream is = openStream(url); 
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
	 * Every exception after openConnection is caught, so a non-HTTP connection, a failed connect
	 * or a non-200 status returns null instead of throwing. Only errors from URL parsing and
	 * openConnection reach the caller.
	 */
	private static InputStream openStream(String path)throws IOException { 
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
}
