/*
 * Posts one JSON object per instance to the "/collect" path of Constants.dataServerUrl on a
 * background AsyncTask, and keeps a queue of unsent objects in shared preferences. jsonConnect
 * stores the request and activity and starts HttpAsyncTask. doInBackground checks connectivity and
 * calls POST, and onPostExecute then updates the queue. A reply that parses as JSON removes any
 * stored copy of the request and compacts the slots. No network, or a reply that fails to parse,
 * queues the request unless an identical string is already stored.
 */
package com.lorrolix.antsmasher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DBConnection {
	/**
	 * Set by jsonConnect and needed for connectivity checks and shared preferences, so POST and
	 * the queue methods depend on jsonConnect having run.
	 */
	Activity activity;

	private int requestCode;
	private JSONObject resultJson;
	/**
	 * The object being sent; its string form is what gets compared against stored entries.
	 */
	private JSONObject requestJson;
	private ConnectionHandler handler;
	HttpAsyncTask httpAsyncTask;

	String logTag = "testingSendJsonToRedisOnline";

	/**
	 * Written both on the background thread and in onPostExecute; holds this instance's last
	 * outcome.
	 */
	boolean success = true;

	public DBConnection(){

	}

	/**
	 * On HONEYCOMB and later, uses the thread pool executor so posts can run in parallel instead
	 * of on the default serial executor.
	 */
	public void jsonConnect(JSONObject json, Activity act) {
		Log.e("DBConnection", "jsonConnect: "+json);
		requestJson = json;
		activity = act;

		httpAsyncTask = new HttpAsyncTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {					
			httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.dataServerUrl + "/collect");
		} else {
			httpAsyncTask.execute(Constants.dataServerUrl + "/collect");
		}
	}		

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		Log.e("jsonConnect", "isNetworkAvailable");
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		public HttpAsyncTask(){
			Log.e(logTag, "HttpAsyncTask");
		}

		@Override
		protected String doInBackground(String... urls) {
			Log.e(logTag, "doInBackground");
			String result = null;

			// With no network, no request is made and result stays null, so onPostExecute queues
			// the request.
			if(isNetworkAvailable() == false){
				Log.e(logTag,"isNetworkAvailable: "+isNetworkAvailable());
				success = false;
			}else{
				Log.e(logTag,"requestJson: "+requestJson);
				result = POST(urls[0], requestJson);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e(logTag, "onPostExecute");
			Log.e(logTag,"result: "+result);
			if(result!=null){
				Log.e(logTag,"onPostExecute result != null");
				try {
					Log.e(logTag,"onPostExecute try");
					resultJson = new JSONObject(result);
					// Passing false deletes every stored copy of the sent string and compacts the
					// slots.
					checkIfJsonIsSavedOnSharedPrefs(requestJson+"", false);
					success = true;
					Log.e(logTag,"onPostExecute try completed");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(logTag, "onPostExecute catch");
					// Passing true only checks for a match, so a replayed request that fails again
					// is not stored twice.
					if(!checkIfJsonIsSavedOnSharedPrefs(requestJson+"", true)){
						Log.e(logTag, "onPostExecute catch !checkIfJsonIsSavedOnSharedPrefs");
						saveJsonObjectToSendItLater(requestJson);
					}
					success = false;
				}
			}else{
				Log.e(logTag, "result == null");
				if(!checkIfJsonIsSavedOnSharedPrefs(requestJson+"", true)){
					saveJsonObjectToSendItLater(requestJson);
				}
			}

			Log.e(logTag,"resultJson: "+resultJson);
		}
	}

	/**
	 * Sends the requestJson field as an application/json body with a 10-second connect timeout. It
	 * returns the reply body, or "" after any exception.
	 */
	public String POST(String url, JSONObject jsonObject){
		Log.e(logTag, "DBConnection POST");
		InputStream inputStream = null;
		String result = "";
		try {
			Log.e(logTag, "DBConnection POST try");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000); //10 sec. timeout 
			Log.e(logTag, "setConnectionTimeout(httpParams, 10000)");

			Log.e(logTag, "url: "+url);

			HttpClient httpclient = new DefaultHttpClient(httpParams);
			Log.e(logTag, "new DefaultHttpClient");

			HttpPost httpPost = new HttpPost(url);
			Log.e(logTag, "new HttpPost(url)");

			StringEntity httpstringEntity = new StringEntity(requestJson.toString());
			Log.e(logTag, "new StringEntity");

			httpPost.setEntity(httpstringEntity);
			Log.e(logTag, "setEntity");

			httpPost.setHeader("Content-type", "application/json");
			Log.e(logTag, " setHeader");

			Log.e(logTag, "httpPost: "+httpPost);
			Log.e(logTag, "httpstringEntity: "+httpstringEntity);

			HttpResponse httpResponse = httpclient.execute(httpPost);
			Log.e(logTag, "httpclient.execute(httpPost)");

			inputStream = httpResponse.getEntity().getContent();
			Log.e(logTag, "httpResponse.getEntity.getContent");

			// convert inputstream to string
			if(inputStream != null){
				Log.e(logTag, "inputStream != null");
				result = convertInputStreamToString(inputStream);
				Log.e(logTag,"POST result: "+result);
			}else{
				Log.e(logTag, "inputStream != null else");
				// With no content stream, the same request is started again on a new task, and
				// this call returns "".
				jsonConnect(requestJson, activity);
				success = false;
			}

		} catch (Exception e) {
			// Returning "" makes the JSON parse in onPostExecute fail, so the request is queued.
			Log.e(logTag, "DBConnection POST catch exception");
			success = false;

		}

		return result;
	}		

	/**
	 * Joins lines with no separators, so line breaks in the body are dropped, and closes the
	 * stream afterwards.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
		Log.e("testingSendJsonToRedisOnline", "convertInputStreamToString");
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Appends at slot count+1 and stores the new count. Example: with count 2, slot 3 gets the
	 * string and the count becomes 3.
	 */
	public void saveJsonObjectToSendItLater(JSONObject jSon){
		Log.e(logTag, "saveJsonObjectToSendItLater");
		SharedPreferences settings = activity.getSharedPreferences("RevMobDB",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String jSONStringfied = String.valueOf(jSon);
		int numberOfJsonObjectsToSendForLater = settings.getInt("numberOfJSONObjectsToSendLater", 0);
		numberOfJsonObjectsToSendForLater++;
		Log.e(logTag, "numberOfJsonObjectsToSendForLater: "+numberOfJsonObjectsToSendForLater);
		editor.putInt("numberOfJSONObjectsToSendLater", numberOfJsonObjectsToSendForLater);
		editor.putString("JSONObjectToSendLater"+numberOfJsonObjectsToSendForLater, jSONStringfied);
		editor.commit();
	}

	/**
	 * Scans slots 1 to count for an exact string match and returns whether any was found. With
	 * isCheckingForDuplicates false, it also blanks each match, lowers the count and then compacts
	 * the slots.
	 */
	public boolean checkIfJsonIsSavedOnSharedPrefs(String jsonToCompare, boolean isCheckingForDuplicates){
		Log.e(logTag, "checkIfJsonIsSavedOnSharedPrefs");
		Log.e(logTag, "isCheckingForDuplicates: "+isCheckingForDuplicates);
		boolean willChangeJsonsOfSharedPrefs = false;
		SharedPreferences settings = activity.getSharedPreferences("RevMobDB",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int numberOfJsonObjectsToSend = settings.getInt("numberOfJSONObjectsToSendLater", 0);
		Log.e(logTag, "numberOfJsonObjectsToSend: "+numberOfJsonObjectsToSend);
		for(int i=1;i<=numberOfJsonObjectsToSend;i++){
			String jsonStringfied = settings.getString("JSONObjectToSendLater"+i, null);
			if(jsonStringfied!=null && jsonToCompare !=null && jsonStringfied.equals(jsonToCompare)){
				Log.e(logTag, "jsonStringfied.equals(jsonToCompare)");
				willChangeJsonsOfSharedPrefs = true;
				if(!isCheckingForDuplicates){
					editor.putString("JSONObjectToSendLater"+i, "");
					// Rereads the count for each match because every decrement is committed.
					// Example: count 3 with a match in slot 2 leaves slot 2 blank and count 2.
					int newNumberOfJsonsOnSharedPrefs = settings.getInt("numberOfJSONObjectsToSendLater", 0);
					newNumberOfJsonsOnSharedPrefs--;
					editor.putInt("numberOfJSONObjectsToSendLater", newNumberOfJsonsOnSharedPrefs);
					editor.commit();
				}
			}
		}
		if(willChangeJsonsOfSharedPrefs && !isCheckingForDuplicates){
			Log.e(logTag, "willChangeJsonsOfSharedPrefs && !isCheckingForDuplicates");
			// Passes the count from before removal so compaction covers all the old slots.
			reOrderJsonsOnSharedPrefs(numberOfJsonObjectsToSend);	
		}

		Log.e(logTag, "willChangeJsonsOfSharedPrefs: "+willChangeJsonsOfSharedPrefs);
		return willChangeJsonsOfSharedPrefs;
	}

	/**
	 * Makes a single pass: each blank slot takes the next slot, which is blanked in turn, so the
	 * blank moves to the end. The last slot reads slot oldLength+1.
	 */
	public void reOrderJsonsOnSharedPrefs(int oldLength){
		Log.e(logTag, "reOrderJsonsOnSharedPrefs");
		Log.e(logTag, "oldLength: "+oldLength);
		SharedPreferences settings = activity.getSharedPreferences("RevMobDB",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		

		// Example: slots A, "", C become A, C, "" after i = 2.
		for(int i=1;i<=oldLength;i++){
			String jsonStringfied = settings.getString("JSONObjectToSendLater"+i, null);
			Log.e(logTag, "jsonStringfied: "+jsonStringfied);
			if(jsonStringfied.equals("")){
				Log.e(logTag, "jsonStringfied == null");
				// Later reads through settings see each committed move, so a value moved forward
				// is found at the next index.
				editor.putString("JSONObjectToSendLater"+i, settings.getString("JSONObjectToSendLater"+(i+1), null));
				editor.putString("JSONObjectToSendLater"+(i+1), "");
				editor.commit();
			}
		}		
	}
}
