/*
 * Extracts three m3u8 play addresses: when status is "success", each of m3u8_flv, m3u8_mp4 and
 * m3u8_hd is read as a string, stripped of its first and last character and parsed into its own
 * Path.
 */
package cn.dratalin.searches;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.Path;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得指定视频的m3u8视频播放地址信息
 * 
 * 
 */
public class SearchesPlayPathResult implements JSONCreator {

	private static final long serialVersionUID = 2129296247184877599L;

	private String status = "";
	/**
	 * m3u8_flv m3u8_mp4 m3u8_hd 播放地址
	 */
	private Path m3u8_mp4, m3u8_hd, m3u8_flv;

	public Path getM3u8_mp4() {
		return m3u8_mp4;
	}

	public Path getM3u8_hd() {
		return m3u8_hd;
	}

	public Path getM3u8_flv() {
		return m3u8_flv;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public void createFromJSON(JSONObject jsonObject) {
		status = jsonObject.optString("status");
		if (status.equals("success")) {
			try {
				JSONObject obj = jsonObject.getJSONObject("results");

				// The Path is created before its try, so once results is found each address is
				// non-null even if its entry fails; on any other status all three stay null.
				m3u8_flv = new Path();
				try {

					// flv

					String flv = obj.getString("m3u8_flv");
					// Drops the outer characters, e.g. [{...}] becomes {...}; any failure is
					// swallowed, so the next address is still tried.
					JSONObject flvJson = new JSONObject(flv.substring(1,
							flv.length() - 1));
					m3u8_flv.createFromJSON(flvJson);

				} catch (Exception e) {
				}

				m3u8_mp4 = new Path();
				try {
					String mp4 = obj.getString("m3u8_mp4");
					JSONObject mp4Json = new JSONObject(mp4.substring(1,
							mp4.length() - 1));
					m3u8_mp4.createFromJSON(mp4Json);
				} catch (Exception e) {
				}

				m3u8_hd = new Path();
				try {
					String hd = obj.getString("m3u8_hd");
					JSONObject hdJson = new JSONObject(hd.substring(1,
							hd.length() - 1));
					m3u8_hd.createFromJSON(hdJson);
				} catch (Exception e) {
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
