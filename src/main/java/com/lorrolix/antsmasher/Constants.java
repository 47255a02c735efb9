/*
 * Values live in static fields, so they outlast any one activity or test; the tests reset the
 * flag, the lists and the speed increment before each run.
 */
package com.lorrolix.antsmasher;

import java.util.ArrayList;

/**
 * Static settings and state shared by every screen: the data server's address, the ads lists and
 * the A/B stakes that LoadingScreen fills from the server's config.
 */
public class Constants {
	/** DB records analytics only while this is set. */
	public static boolean antsmasher = true;
	/** No advertising service here, so no id. */
	public static String advertisingId = null;
	/**
	 * Added to the paceY of every level; the tests set it to 0.
	 */
	public static int initial_speed_increment = 0;

	/** The data server: JsonConnection asks it for the config, DBConnection posts to its /collect. */
	public static String dataServerUrl = "http://gamedata.example";

	/**
	 * InitialView draws a test version only while this is true and the two stakes add up to more
	 * than 0.
	 */
	public static boolean receivedTestVersionStakesFromSever = false;
	public static ArrayList<Ads> interstitialsList = new ArrayList<Ads>();
	public static ArrayList<Ads> bannersList = new ArrayList<Ads>();
	public static int testStake0;
	public static int testStake1;
	public static String lastTestStakeDate;
}
