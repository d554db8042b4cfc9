/*
 * Parses a single-video answer by handing the whole object to a new Video, so every call replaces
 * the previous video rather than adding to it.
 */
package cn.dratalin.videos;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.Video;

import org.json.JSONObject;

/**
 * 获取单条视频详细信息结果，整个返回对象就是一个视频
 * 
 */
public class VideosShowResult implements JSONCreator {

	private static final long serialVersionUID = -2497395738036151209L;

	private Video video;

	public Video getVideo() {
		return video;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		video = new Video();
		video.createFromJSON(obj);
	}
}
