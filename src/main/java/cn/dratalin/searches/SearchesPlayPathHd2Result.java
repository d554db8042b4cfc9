/*
 * Reads an hd2 play-address response into status, totalseconds and a list of Path objects; the
 * list is filled from results.hd2 only when status equals "success". toString dumps each non-null
 * field's string value into a JSON object by reflection.
 */
package cn.dratalin.searches;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.Path;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得指定视频的超清视频播放地址信息
 * 
 * 
 */
public class SearchesPlayPathHd2Result implements JSONCreator {

	private static final long serialVersionUID = -7174720571979013048L;
	private String status = "";
	private String totalseconds = "";
	private List<Path> paths = new ArrayList<Path>();

	public String getStatus() {
		return status;
	}

	public List<Path> getPaths() {
		return paths;
	}

	public String getTotalseconds() {
		return totalseconds;
	}

	@Override
	public void createFromJSON(JSONObject jsonObject) {

		status = jsonObject.optString("status");
		// optString yields an empty string, not null, when a key is absent, so the equals check
		// below cannot hit null.
		totalseconds = jsonObject.optString("totalseconds");
		if (status.equals("success")) {
			try {
				JSONObject obj = jsonObject.getJSONObject("results");

				JSONArray array = obj.getJSONArray("hd2");
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = array.getJSONObject(i);
					Path path = new Path();
					path.createFromJSON(object);
					paths.add(path);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		Field[] fields = this.getClass().getDeclaredFields();

		JSONObject obj = new JSONObject();
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(this);
				if (value != null) {
					obj.put(field.getName(), value.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
