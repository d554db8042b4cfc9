/*
 * String constants used as event identifiers; each value is its constant name without the EVENT_
 * prefix, in lower case, and the class defines nothing else.
 */
package cn.kd.dota.base;

public class EventKey {
	/**
	 * Renaming a constant changes nothing at run time, but changing a value changes the identifier
	 * every caller passes on.
	 */
	public static final String EVENT_SEARCH_KEY = "search_key";
	public static final String EVENT_DOWN_HIGH = "down_high";
	public static final String EVENT_DOWN_NORM = "down_norm";
	public static final String EVENT_DOWN_MP4 = "down_mp4";
	public static final String EVENT_SHARE_VIDEO = "share_video";
	public static final String EVENT_USER_LOGIN = "user_login";
	public static final String EVENT_VIDEO_PLAY = "video_play";
	public static final String EVENT_VIDEO_FAVORITE = "video_favorite";
	public static final String EVENT_VIDEO_UNFAVORITE = "video_unfavorite";
	public static final String EVENT_COMMENT_CREATE = "comment_create";
	public static final String EVENT_NEWS_SHOW = "news_show";
	public static final String EVENT_SHARE_JIESHUO = "share_jieshuo";
	/**
	 * The four video-show events differ only in the dota1 or dota2 and bisai or new parts of the
	 * string.
	 */
	public static final String EVENT_VIDEO_SHOW_DOTA1_BISAI = "video_show_dota1_bisai";
	public static final String EVENT_VIDEO_SHOW_DOTA1_NEW = "video_show_dota1_new";
	public static final String EVENT_VIDEO_SHOW_DOTA2_BISAI = "video_show_dota2_bisai";
	public static final String EVENT_VIDEO_SHOW_DOTA2_NEW = "video_show_dota2_new";
	public static final String EVENT_COLUMN_JIJIN = "column_jijin";
	public static final String EVENT_COLUMN_JIESHUO = "column_jieshuo";
	public static final String EVENT_COLUMN_FOLLOWER = "column_follower";
	public static final String EVENT_USER_FOLLOW = "user_follow";
	public static final String EVENT_USER_UNFOLLOW = "user_unfollow";
	/**
	 * The numbered variants are separate identifiers from column_jieshuo and column_jijin, not
	 * aliases of them.
	 */
	public static final String EVENT_COLUMN_JIESHUO2 = "column_jieshuo2";
	public static final String EVENT_COLUMN_JIJIN2 = "column_jijin2";
	public static final String EVENT_TIEBA = "tieba";

}
