/*
 * Request for a video's comment list: getURL reflects over the declared fields, appends each
 * non-null one as name=URL-encoded value followed by '&', and cuts the final character.
 */
package cn.dratalin.comments;

import cn.dratalin.RequestGetMessage;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 视频下的评论列表
 *
 */
public class CommentsByVideo implements RequestGetMessage {
	private String video_id ;
	private int page=1;
	private int count=20;
	/**
	 * It has no default, so it stays out of the URL until it is set.
	 */
	private String client_id ;
	public String getClient_id() {
		return client_id;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public String getVideo_id() {
		return video_id;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public String getURL() {
		Field[] fields=this.getClass().getDeclaredFields();
		StringBuilder sb=new StringBuilder();
		
		sb.append("https://openapi.youku.com/v2/comments/by_video.json?");
		for(Field field:fields){
			field.setAccessible(true);
			try {
				Object value=field.get(this);
				// page and count are primitives that box to non-null values, so at least one pair
				// and its trailing '&' is always written.
				if(value==null)continue;
				sb.append(field.getName()+"=");
				sb.append(URLEncoder.encode(value.toString(), "utf-8")+"&");
			} catch (Exception e) {
				continue;
			}
		}
		
		
		// drop the trailing separator
		return sb.substring(0, sb.length()-1);
	}
}
