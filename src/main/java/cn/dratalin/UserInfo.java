/*
 * Holds process-wide mutable statics: the current user, API client credentials, an access token
 * with its timestamp (set at class load), a mobile-network flag and fixed video ids.
 */
package cn.dratalin;

import cn.dratalin.bean.User;

public class UserInfo {

	public static final String TAG = UserInfo.class.getSimpleName();

	public static User user;

	public static String ACCESS_TOKEN = "-1";
	public static String CLIENT_ID = "YOUR_CLIENT_ID";
	public static String CLIENT_SECRET = "";
	public static long ACCESS_TIME = System.currentTimeMillis();
	public static boolean ALLOW_2GOR3G = false;

	public static String lol_videos_id = "142079932";
	public static String dota_videos_id = "321551626";
	public static String dota2_videos_id = "321574238";
}
