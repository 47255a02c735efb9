/*
 * Each jsonConnect call starts one request on the shared thread pool. The activity and handler
 * fields hold the latest call's values, which the task reads when it runs and when it answers.
 */
package com.lorrolix.antsmasher;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Asks the data server for the game's config in the background. The handler gets the parsed JSON
 * object on the main thread, or (null, false) when offline, when the request fails or when the
 * answer is not a JSON object.
 */
public class JsonConnection {
	Activity activity;
	private ConnectionHandler handler;

	String logTag = "JsonConnection";

	public void jsonConnect(Activity act, ConnectionHandler connectionHandler) {
		activity = act;
		handler = connectionHandler;
		// Constants.dataServerUrl is read when the call is made, so a changed address counts from
		// the next call on.
		new HttpAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.dataServerUrl + "/config");
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... urls) {
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
				Log.e(logTag, "offline");
				return null;
			}
			try {
				HttpParams httpParams = new BasicHttpParams();
				// This caps only the connection at 10 s; no read timeout is set here.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpResponse httpResponse = new DefaultHttpClient(httpParams).execute(new HttpGet(urls[0]));
				return new JSONObject(DBConnection.convertInputStreamToString(httpResponse.getEntity().getContent()));
			} catch (Exception e) {
				Log.e(logTag, "config request failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// This runs on the main thread, so the handler may touch views; success is just
			// whether json is non-null.
			handler.onResponse(json, json != null);
		}
	}
}
