/*
 * Builds the GET URL that asks for the play addresses of one video in a chosen format. Reflection
 * turns each declared field into a query parameter.
 */
package cn.dratalin.searches;

import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 获得指定视频的播放地址
 * 
 */
public class SearchesPlayPath implements RequestGetMessage {

	private String client_id = UserInfo.CLIENT_ID;
	/**
	 * 视频id
	 */
	private String video_id;
	/**
	 * 视频格式 1 mp4, 4 3gphd, 6 m3u8, 7 hd2
	 */
	private int format;

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	/**
	 * format is a primitive, so it is boxed and never skipped; left unset, it is sent as format=0,
	 * which is not one of the listed values.
	 */
	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	public String getURL() {
		// Each non-null declared field becomes a query parameter named after the field.
		Field[] fields = this.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		sb.append("https://openapi.youku.com/v2/searches/video/playpath.json?");
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				Object value = field.get(this);
				if (value == null)
					continue;
				sb.append(field.getName() + "=");
				// URLEncoder writes a space as + and non-ASCII text as UTF-8 percent escapes.
				sb.append(URLEncoder.encode(value.toString(), "utf-8") + "&");
			} catch (Exception e) {
				continue;
			}
		}
		// drop the trailing separator
		return sb.substring(0, sb.length() - 1);
	}
}
