/*
 * Keyword video search request whose nine String fields become query parameters through
 * BaseSearches.getURL, followed by the shared paging values. Every field except keyword has a
 * non-null default, so unset options are sent with their defaults while keyword is left out until
 * set. Parcel data holds the nine strings in a fixed order, then page, count and client_id;
 * writeToParcel, CREATOR and fillFromParcel share that order.
 */
package cn.dratalin.searches;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.BaseSearches;

/**
 * 通过关键词搜索视频
 *
 */
@SuppressLint("ParcelCreator")
public class SearchesVideoByKeyword extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = 3624454502342739556L;
	/**
	 * Values for setOrderby that match the options documented on orderby; RELEVANCE equals its
	 * default.
	 */
	public static final String PUBLISHED = "published";
	public static final String COMMENT = "comment-count";
	public static final String FAVORITE = "favorite-count";
	public static final String VIEW_COUNT = "view-count";
	public static final String RELEVANCE = "relevance";
	/**
	 * 分类 可以为空
	 */
	private String category = "";
	/**
	 * 时间范围 可选为history表示历史上 day表示今天 week表示本周 month表示本月
	 * 可为空,默认为"history"
	 */
	private String period = "history";
	/**
	 * 可选为"all"表示用户上传 "partner"表示版权内容,一般版权内容会全长播放,没有广告;
	 *
	 * 可为空,默认为"all"
	 */
	private String public_type = "all";
	/**
	 * 排序类型
	 * 可选为"relevance"表示关联度从高到低 "published"表示时间从近到远
	 * "view-count"表示播放量从高到低 "comment-count"表示最多评论
	 * "favorite-count"表示最多收藏
	 */
	private String orderby = "relevance";
	/**
	 * 是否是优酷付费视频
	 * 可选为1表示搜索付费视频 0表示搜索非付费视频,默认为0
	 */
	private String paid = "0";
	/**
	 * 是否搜索无时间限制的视频
	 * 可选为1表示搜索无时间限制的视频 0表示搜索有时间限制的视频,默认为0
	 */
	private String timeless = "0";
	/**
	 * 是否搜索20分钟以上的视频
	 * 可选值为"0需搜索20分钟以内的视频,1不限制搜索视频的时间长度"
	 */
	private String timemore = "0";
	/**
	 * 视频清晰度
	 */
	private String streamtypes = "";
	/**
	 * 搜索关键词
	 */
	private String keyword;

	public SearchesVideoByKeyword() {
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		// Calling toString on the argument makes a null keyword throw NullPointerException, so
		// keyword stays null only if it is never set or is read as null from a parcel.
		this.keyword = keyword.toString();
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPublic_type() {
		return public_type;
	}

	public void setPublic_type(String public_type) {
		this.public_type = public_type;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public String getPaid() {
		return paid;
	}

	public void setPaid(String paid) {
		this.paid = paid;
	}

	public String getTimeless() {
		return timeless;
	}

	public void setTimeless(String timeless) {
		this.timeless = timeless;
	}

	public String getTimemore() {
		return timemore;
	}

	public void setTimemore(String timemore) {
		this.timemore = timemore;
	}

	public String getStreamtypes() {
		return streamtypes;
	}

	public void setStreamtypes(String streamtypes) {
		this.streamtypes = streamtypes;
	}

	public static Parcelable.Creator<SearchesVideoByKeyword> CREATOR = new Creator<SearchesVideoByKeyword>() {
		@Override
		public SearchesVideoByKeyword[] newArray(int size) {
			return new SearchesVideoByKeyword[size];
		}

		@Override
		public SearchesVideoByKeyword createFromParcel(Parcel source) {
			SearchesVideoByKeyword message = new SearchesVideoByKeyword();
			// Reads the nine strings in exactly writeToParcel's order; since all are Strings,
			// swapping two lines would swap their values without any error.
			message.category = source.readString();
			message.keyword = source.readString();
			message.orderby = source.readString();
			message.paid = source.readString();
			message.period = source.readString();
			message.public_type = source.readString();
			message.streamtypes = source.readString();
			message.timeless = source.readString();
			message.timemore = source.readString();
			// The base fields come last in the parcel, so this must run after the nine reads.
			message.createFromParcel(message, source);
			return message;
		}
	};

	@Override
	protected String getUri() {
		// Endpoint prefix that getURL places before the parameters.
		return "https://openapi.youku.com/v2/searches/video/by_keyword.json?";
	}

	/**
	 * Refills this instance from the nine strings in writeToParcel's order but reads no page,
	 * count or client_id; a caller holding a full parcel can call createFromParcel(this, source)
	 * next to consume them.
	 */
	public void fillFromParcel(Parcel source) {
		category = source.readString();
		keyword = source.readString();
		orderby = source.readString();
		paid = source.readString();
		period = source.readString();
		public_type = source.readString();
		streamtypes = source.readString();
		timeless = source.readString();
		timemore = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// First of nine strings; CREATOR and fillFromParcel depend on this exact order.
		dest.writeString(category);
		dest.writeString(keyword);
		dest.writeString(orderby);
		dest.writeString(paid);
		dest.writeString(period);
		dest.writeString(public_type);
		dest.writeString(streamtypes);
		dest.writeString(timeless);
		dest.writeString(timemore);
		// Appends the base page, count and client_id after the subclass strings.
		writeToParcel(this, dest);
	}
}
