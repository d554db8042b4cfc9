/*
 * A plain stand-in for the outside social SDK's SocialConfig, written for this project from its
 * callers: the client id of a medium comes from the system property "social.<medium>.client_id"
 * (e.g. social.baidu.client_id), empty when unset.
 */
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialConfig {
	private static final SocialConfig INSTANCE = new SocialConfig();

	public static SocialConfig getInstance(Context context) {
		return INSTANCE;
	}

	public String getClientId(MediaType type) {
		return System.getProperty("social." + type.name().toLowerCase() + ".client_id", "");
	}
}
