/*
 * Builds the GET address for fetching basic info of several videos: getURL walks this class's
 * declared fields and appends each non-null one as name=value& after the endpoint, with each value
 * inserted as its toString text.
 */
package cn.dratalin.videos;

import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;

import java.lang.reflect.Field;

/**
 * 根据ID批量获取视频基本信息
 * 
 */
public class VideosShowBasicBatch implements RequestGetMessage {
	
	//参数
	private String client_id = UserInfo.CLIENT_ID; // 合作方id
	private String video_ids; // 视频的ID串
	
	public String getClient_id() {
		return client_id;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public String getVideo_ids() {
		return video_ids;
	}
	public void setVideo_ids(String video_ids) {
		this.video_ids = video_ids;
	}

	@Override
	public String getURL() {
		Field[] fields=this.getClass().getDeclaredFields();
		StringBuilder sb=new StringBuilder();
		sb.append("https://openapi.youku.com/v2/videos/show_basic_batch.json?");
		for(Field f:fields){
			f.setAccessible(true); //访问私有属性必须调用该方法
			try{
				Object obj=f.get(this);
				if(obj != null){
					sb.append(f.getName()+"=");
					sb.append(obj.toString()+"&");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Removes the final '&'; if both fields are null it removes the '?' instead, leaving the
		// bare endpoint.
		return sb.substring(0, sb.length()-1);
	}

}
