/*
 * Base for paged GET requests: a subclass declares its query fields and overrides getUri, and the
 * final getURL turns those fields by reflection into name=value pairs, then appends the shared
 * page, count and client_id. The parcel helpers read and write those three values after a
 * subclass's own fields.
 */
package cn.dratalin;

import android.annotation.SuppressLint;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.net.URLEncoder;

@SuppressLint("ParcelCreator")
public class BaseSearches implements RequestGetMessage {

	private static final long serialVersionUID = 4820183559497949724L;
	private String client_id = UserInfo.CLIENT_ID;
	private int page = 1;
	private int count = 20;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	protected String getUri() {
		return "";
	}

	protected String getParams() {
		return "";
	}

	@Override
	public String toString() {
		return "page-" + page + "  count+" + count + "  client_id" + client_id;
	}

	@Override
	public final String getURL() {
		// getDeclaredFields returns only the runtime subclass's own fields, static ones included,
		// in no guaranteed order; the base fields are appended separately below.
		Field[] fields = this.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		sb.append(getUri());
		for (int i = 0, size = fields.length; i < size; i++) {
			try {
				Field field = fields[i];
				field.setAccessible(true);
				Object value = field.get(this);
				if (value == null || field.getName().equals("serialVersionUID")
						|| field.getName().equals("CREATOR"))
					continue;
				sb.append(field.getName() + "=");
				sb.append(URLEncoder.encode(value.toString(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			} finally {
				// This runs even after continue, so a '&' follows every index but the last,
				// including skipped fields.
				if (i != size - 1)
					sb.append("&");
			}
		}
		sb.append("&page=" + page + "&count=" + count + "&client_id="
				+ client_id);
		return sb.toString();
	}

	/**
	 * Reads page, count and client_id in writeToParcel's order; a subclass must call it after
	 * reading its own fields.
	 */
	public void createFromParcel(BaseSearches message, Parcel source) {
		message.page = source.readInt();
		message.count = source.readInt();
		message.client_id = source.readString();
	}

	public int describeContents() {
		return 0;
	}

	public final void writeToParcel(BaseSearches message, Parcel dest) {
		dest.writeInt(message.page);
		dest.writeInt(message.count);
		dest.writeString(message.client_id);
	}
}
