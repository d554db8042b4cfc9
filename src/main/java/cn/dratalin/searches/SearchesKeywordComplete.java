/*
 * Request for keyword completion hints: getURL reflects over the declared fields and writes each
 * non-null one as name=URL-encoded value with a trailing '&', then drops the last character.
 */
package cn.dratalin.searches;

import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 获取关键词提示
 * 
 * 
 */
public class SearchesKeywordComplete implements RequestGetMessage {

	private String client_id;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getNoextra() {
		return noextra;
	}

	public void setNoextra(int noextra) {
		this.noextra = noextra;
	}

	public SearchesKeywordComplete() {
		// Copies the client id current at construction; later changes to UserInfo.CLIENT_ID do not
		// reach this object.
		client_id = UserInfo.CLIENT_ID;
	}

	/**
	 * 搜索关键词
	 */
	private String keyword;
	/**
	 * 用来设定api返回的数据是否需要datatype/tag_list/views/hot_keywords/secondary_keywords字段在即keyword字段外的其它字段
	 * 可选为1
	 */
	private int noextra = 1;

	@Override
	public String getURL() {
		Field[] fields = this.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		sb.append("https://openapi.youku.com/v2/searches/keyword/complete.json?");
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object value = field.get(this);
				if (value == null)
					continue;
				sb.append(field.getName() + "=");
				sb.append(URLEncoder.encode(value.toString(), "utf-8") + "&");
			} catch (Exception e) {
				continue;
			}
		}
		return sb.toString().substring(0, sb.length() - 1);
	}
}
