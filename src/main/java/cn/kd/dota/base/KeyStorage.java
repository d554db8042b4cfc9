/*
 * String constants used as storage keys; most values echo the constant name, but KEY_8, KEY_12 and
 * KEY_20 hold spelled-out words.
 */
package cn.kd.dota.base;

public class KeyStorage {
	public static final String KEY_DOTA_TIME = "dota_last_time";
	public static final String KEY_DOTA2_TIME = "dota2_last_time";
	/**
	 * Same text as the key the base activities write into saved state, though they use a literal
	 * rather than this constant.
	 */
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_ACCESS_TIME = "access_time";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_LAST_VIDEO_TIME = "last_video_time";
	public static final String KEY_VERSION = "version";
	public static final String KEY_REFRESH_TIME = "refresh_time";
	public static final String KEY_PLAY_TYPE = "play_type";
	public static final String KEY_DOWNLOAD_DIR = "download_dir";
	public static final String KEY_RECEIVE = "receive";
	public static final String KEY_ADVIEW = "adview";
	public static final String KEY_BOX = "box";
	public static final String KEY_8 = "eight";
	public static final String KEY_12 = "twelve";
	public static final String KEY_20 = "twenty";

}
