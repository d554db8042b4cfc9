/*
 * Contract for POST requests: a target URL plus a separate parameter string.
 */
package cn.dratalin;

public interface RequestPostMessage {
	public String getURL();

	public String getParams();
}
