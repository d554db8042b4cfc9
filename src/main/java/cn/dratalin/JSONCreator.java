/*
 * Contract for objects that fill their fields from a JSONObject.
 */
package cn.dratalin;

import java.io.Serializable;

import org.json.JSONObject;

public interface JSONCreator extends Serializable {
	public void createFromJSON(JSONObject obj);
}
