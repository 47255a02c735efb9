/*
 * Collects one app session's analytics events into a static JSON buffer and sends them to a server
 * through DBConnection. Each call to initDBSession and finishDBSession is counted, and when the
 * two counts are equal the session ends and its length in seconds is recorded. The dbConnection
 * overloads accumulate event values into the shared dbJsonObj. sendDataToDB adds a "default" block
 * of device and player details, posts the buffer and then starts a fresh buffer and connection.
 * finishDBSession also replays JSON strings that DBConnection saved to shared preferences after
 * earlier failed sends.
 */
package com.lorrolix.antsmasher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.millennialmedia.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DB {
	/**
	 * Connection for the next send; sendDataToDB replaces it after each post, so every request
	 * gets its own instance.
	 */
	private static DBConnection dbConnection;
	/**
	 * Gets each buffer created at a session's start in initDBSession; the buffers that
	 * sendDataToDB creates are not added here.
	 */
	public static ArrayList<JSONObject> dbJsonObjArray = new ArrayList<JSONObject>();
	/**
	 * Current event buffer; writers use accumulate, so a key written twice becomes an array of its
	 * values.
	 */
	private static JSONObject dbJsonObj;
	private static Activity mActivity;
	/**
	 * Set at each session start and read by finishDBSession to compute the session length.
	 */
	private static Date timeActivityStarted;
	private static boolean newSession = true;
	/**
	 * Neither counter is ever reset; only their equality matters. Example: starts 1 and 2, then
	 * one stop gives 2 vs 1, so the session stays open; a second stop gives 2 == 2 and the session
	 * ends.
	 */
	private static int timesOnStart = 0;
	private static int timesOnStop = 0;

	public DB(){
	}

	/**
	 * Counts every start. The first start of a session creates the buffer, timer and connection;
	 * finishDBSession sets newSession again when the session ends. Must run before any
	 * dbConnection overload, since they all write to dbJsonObj.
	 */
	public static void initDBSession(Activity activity){
		// Every step is skipped when Constants.antsmasher is false.
		if (Constants.antsmasher) {
			timesOnStart++;
			Log.e("DBConnection", "initDBSession");
			if(newSession){
				dbJsonObj = new JSONObject();
				dbJsonObjArray.add(dbJsonObj);
				newSession = false;
				timeActivityStarted = new Date();
				dbConnection = new DBConnection();
			}
			
			// Updated on every start, so later sends and preference access use the most recently
			// started activity.
			mActivity = activity;
		}
	}
	
	/**
	 * Counts a stop, records the session length when the counts balance, posts the buffer if it
	 * holds any key, then replays stored sends.
	 */
	public static void finishDBSession(){
		if (Constants.antsmasher) {
			timesOnStop++;
			Log.e("DBConnection", "finishDBSession");
			if(timesOnStart == timesOnStop){
				Log.e("finishDBSession", "finishedSession");
				// Example: a session that started 95,400 ms ago gives 95.0, stored as the string
				// "95.0" under "session".
				dbConnection("session",""+calculateSessionLength(timeActivityStarted));
				// The next initDBSession will open a new buffer and restart the timer.
				newSession = true;
			}
			Log.e("dbJsonObjLength", ""+dbJsonObj.length());
			Log.e("dbJsonObj", ""+dbJsonObj);
			if(dbJsonObj.length() > 0){
				sendDataToDB();
			}
			sendSavedJsonObjectsThatWasntSent();
		}
	}
	
	/**
	 * Replays stored strings from slots 1 to count, each through its own DBConnection. Entries are
	 * not removed here; a successful post removes its match in DBConnection.onPostExecute. Needs
	 * mActivity, so initDBSession must have run.
	 */
	public static void sendSavedJsonObjectsThatWasntSent(){
		Log.e("testingSendJsonToRedisOnline", "sendSavedJsonObjectsThatWasntSent");
		SharedPreferences settings = mActivity.getSharedPreferences("RevMobDB",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		int numberOfJsonObjectsToSend = settings.getInt("numberOfJSONObjectsToSendLater", 0);
		
		//Reseting everything:
		
		if(numberOfJsonObjectsToSend > 30){
			for(int i=1;i<=numberOfJsonObjectsToSend;i++){
				editor.putString("JSONObjectToSendLater"+i, "");
			}
			numberOfJsonObjectsToSend = 0;
			editor.putInt("numberOfJSONObjectsToSendLater", numberOfJsonObjectsToSend);
			editor.commit();
		}
		
		for(int i=1;i<=numberOfJsonObjectsToSend;i++){
			String jsonStringfied = settings.getString("JSONObjectToSendLater"+i, null);
			if(jsonStringfied!=null){			
				JSONObject sendJson = null;
				try {
					// A blanked slot holds an empty string, which JSONObject cannot parse, so
					// sendJson stays null and that slot is skipped.
					sendJson = new JSONObject(jsonStringfied);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(sendJson!=null){
					// A new instance per entry, since each DBConnection keeps its own request JSON
					// and activity.
					DBConnection dbConnection = new DBConnection();
					dbConnection.jsonConnect(sendJson, mActivity);
				}
			}
		}
	}
	
	/**
	 * Returns whole elapsed seconds as a float, with fractions cut off by toSeconds. Example:
	 * 125,900 ms gives 125.0. The minute values are only logged.
	 */
	public static float calculateSessionLength(Date timeSessionStarted){
		Log.e("DBConnection", "timeSessionStarted: "+timeSessionStarted.getTime());
		Date currentTime = new Date();
		Log.e("InitialView", "currentTime: "+currentTime.getTime());
		long diff = currentTime.getTime() - timeSessionStarted.getTime();
		long minutesPastTheHour = diff/60000%60;
		long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		Log.e("diffInSeconds", ""+diffInSeconds);
		long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
		Log.e("minutesPastTheHour", ""+minutesPastTheHour);
		Log.e("diffInMinutes", ""+diffInMinutes);
		float sessionLength = diffInSeconds;
		Log.e("sessionLength", ""+sessionLength);
		return sessionLength;
	}

	/**
	 * Puts value under event into the caller's map, which changes that map. Then it serializes the
	 * map with Gson and accumulates the JSON string under event. Unlike the one-argument overload,
	 * it does not check Constants.antsmasher.
	 */
	public static void dbConnection(String event, String value, Map map){
		Log.e("dbConnectionMapValue", "event: "+event+", value:"+value+", map: "+map);
		Log.e("mapSize", ""+map.size());
		map.put(event, value);
		Gson gson = new Gson();
		String mapToJson = gson.toJson(map);
		try {
			dbJsonObj.accumulate(event, mapToJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the three-argument form with value "1".
	 */
	public static void dbConnection(String event, Map map){
		Log.e("dbConnectionMapNoValue", "event: "+event+", map: "+map);
		Log.e("mapSize", ""+map.size());
		map.put(event, "1");
		Gson gson = new Gson();
		String mapToJson = gson.toJson(map);
		try {
			dbJsonObj.accumulate(event, mapToJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records one occurrence as "1". Three calls for the same event leave ["1","1","1"], so the
	 * array length is the count.
	 */
	public static void dbConnection(String event){
		if (Constants.antsmasher) {
			Log.e("dbConnectionEventNoValue", "event: " + event);
			try {
				dbJsonObj.accumulate(event, "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores value as given; repeated events become an array.
	 */
	public static void dbConnection(String event, String value){
		Log.e("dbConnectionEventValue", "event: "+event+", value: "+value);
		try {
			dbJsonObj.accumulate(event,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Adds a Gson-serialized map of device and player details under "default", posts the whole
	 * buffer with the current connection, then replaces both so later events go into a new
	 * request.
	 */
	public static void sendDataToDB(){
		Log.e("DBConnection", "sendDataToDB");

		WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		// Formats the Wi-Fi IPv4 integer as dotted text.
		String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		Log.e("ip", ip);
		Log.e("language", Locale.getDefault().getLanguage());
		Log.e("country", Locale.getDefault().getCountry());

		LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		Map<String, String> defaultJsonMap = new HashMap<String, String>();

		try {
			// A testVersion of -1 is left out of the map.
			if(InitialView.initialView.testVersion!=-1){
				defaultJsonMap.put("testVersion", ""+InitialView.initialView.testVersion);
			}
			defaultJsonMap.put("numberOfTimesPlayed", ""+InitialView.initialView.numberOfTimesPlayed);
			// The play count is reset only when starts equal stops, so a send during an open
			// session keeps counting on.
			if(timesOnStart == timesOnStop){
				InitialView.initialView.restartNumberOfTimesPlayed();
			}

			if(Constants.advertisingId!=null){
				defaultJsonMap.put("deviceId", ""+Constants.advertisingId);
			}
			if(Build.MODEL!=null){
				defaultJsonMap.put("device", ""+Build.MODEL);
			}
			if(String.valueOf(Build.VERSION.SDK_INT)!=null){
				defaultJsonMap.put("osVersion",String.valueOf(Build.VERSION.SDK_INT));
			}
			if(ip!=null){
				defaultJsonMap.put("ip", ""+ip);
			}
			if(Locale.getDefault().getLanguage()!=null){
				defaultJsonMap.put("language",""+Locale.getDefault().getLanguage());
			}
			
			if(InitialView.initialView.hasDeluxePack){
				defaultJsonMap.put("hasProduct","true");
			}else{
				defaultJsonMap.put("hasProduct","false");
			}
			
			defaultJsonMap.put("currentDate", ""+new Date());
			
			// If the package lookup throws NameNotFoundException, the catch skips the post and the
			// buffer is kept.
			defaultJsonMap.put("appVersion", mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),0).versionName);
			Gson gson = new Gson();
			String defaultMapToJson = gson.toJson(defaultJsonMap);
			dbJsonObj.accumulate("default", defaultMapToJson);
			dbConnection.jsonConnect(dbJsonObj, mActivity);
			// The posted object stays with the old DBConnection, which compares or stores it in
			// onPostExecute, so later events must not be added to it.
			dbJsonObj = new JSONObject();
			dbConnection = new DBConnection();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
