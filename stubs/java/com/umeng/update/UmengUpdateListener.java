/*
 * A plain stand-in for the outside update SDK's UmengUpdateListener, written for this project
 * from its callers: status 0 = an update is available, 1 = already the latest version.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
