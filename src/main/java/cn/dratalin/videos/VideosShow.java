/*
 * Builds the GET URL for one video's full details, adding each set field as a URL-encoded query
 * parameter.
 */
package cn.dratalin.videos;

import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 获取单条视频详细信息
 * 
 */
public class VideosShow implements RequestGetMessage {

	//参数
	private String client_id = UserInfo.CLIENT_ID; // 合作方id
	private String video_id; // 视频id
	/**
	 * Left null, ext is not sent at all; set to "", it is sent as ext= with an empty value.
	 */
	private String ext; // 需要返回的扩展信息，可为空

	/**
	 * Replaces the default taken from UserInfo for this request only.
	 */
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}

	@Override
	public String getURL() {
		// Each non-null declared field becomes a query parameter named after the field.
		Field[] fields=this.getClass().getDeclaredFields();
		StringBuilder sb=new StringBuilder();
		sb.append("https://openapi.youku.com/v2/videos/show.json?");
		// A field that is null, or whose read throws, is skipped without any report.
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
		// Drops the last '&', or the '?' when nothing was appended.
		return sb.substring(0, sb.length()-1);
	}

}
