/*
 * Builds the GET URL for a video's basic details by joining client_id and video_id into the query
 * without URL encoding.
 */
package cn.dratalin.videos;

import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;

/**
 * 获取单条视频基本信息
 * 
 */
public class VideosShowBasic implements RequestGetMessage {

	//参数
	private String client_id = UserInfo.CLIENT_ID; // 合作方id
	private String video_id; // 视频id

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/videos/show_basic.json?client_id=" + client_id
				+ "&video_id=" + video_id;
	}

}
