/*
 * A plain stand-in for the outside social SDK's MediaType, written for this project from its
 * callers: the media the code names.
 */
package com.baidu.cloudsdk.social.core;

public enum MediaType {
	BAIDU
}
