/*
 * A plain stand-in for the outside update SDK's UpdateResponse, written for this project from
 * its callers: the latest version found by the check.
 */
package com.umeng.update;

public class UpdateResponse {
	public final String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
