/*
 * Maps the error object of an API answer to a code, a type and two descriptions. It is also an
 * ORMLite row in the error table with a generated key, and callers read the message through
 * getDescription_cn.
 */
package cn.dratalin.bean;

import cn.dratalin.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 接口返回的错误信息 {"error":{...}}
 * 
 */
@DatabaseTable(tableName = "error")
public class ErrorException implements JSONCreator {

	private static final long serialVersionUID = 7705163207785930265L;

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int code;
	@DatabaseField
	private String type = "";
	@DatabaseField
	private String description = "";
	@DatabaseField
	private String description_cn = "";

	/**
	 * 中文说明；接口没有给出时用英文的 description
	 */
	public String getDescription_cn() {
		// optString turns a missing description_cn into "", which triggers the fallback: with
		// description_cn "" and description "invalid token", the result is "invalid token".
		return description_cn.equals("") ? description : description_cn;
	}

	/**
	 * Filled from the inner object of the answer, the value of its "error" key.
	 */
	@Override
	public void createFromJSON(JSONObject obj) {
		code = obj.optInt("code");
		type = obj.optString("type");
		description = obj.optString("description");
		description_cn = obj.optString("description_cn");
	}
}
