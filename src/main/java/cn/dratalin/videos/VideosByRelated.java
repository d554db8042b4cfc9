/*
 * Builds the GET address for the related-videos request: getURL turns each non-null field of this
 * class into a URL-encoded name=value pair after the fixed endpoint, so the setters must run
 * before it.
 */
package cn.dratalin.videos;

import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 根据视频id获取视频列表接口
 * 通过视频id获取推荐相关视频列表
 * 
 */
public class VideosByRelated implements RequestGetMessage {
	
	//参数
	private String client_id = UserInfo.CLIENT_ID; // 合作方id
	private String video_id; // 视频id
	/**
	 * As an int, count is never null, so it is always sent, as count=0 if it was never set.
	 */
	private int count; // 返回记录条数
	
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
		sb.append("https://openapi.youku.com/v2/videos/by_related.json?");
		for(Field f:fields){
			f.setAccessible(true); //访问私有属性必须调用该方法
			try{
				Object obj=f.get(this);
				if(obj != null){
					sb.append(f.getName()+"=");
					sb.append(URLEncoder.encode(obj.toString(),"utf-8")+"&");
				}
			}catch (Exception e) {
			}
		}
		// Cuts the last '&'; count guarantees at least one pair, so "...count=10&" ends at
		// "count=10".
		return sb.substring(0, sb.length()-1);
	}

}
