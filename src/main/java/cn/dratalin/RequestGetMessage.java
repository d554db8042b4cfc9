/*
 * Contract for serializable request objects that build a full GET URL.
 */
package cn.dratalin;

import java.io.Serializable;

public interface RequestGetMessage extends Serializable {
	public String getURL();
}
