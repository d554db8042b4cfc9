/*
 * Adds to BaseSearchesResult only a fixed serialVersionUID for Java serialization.
 */
package cn.dratalin.videos;

import cn.dratalin.BaseSearchesResult;

/**
 * 获取用户上传视频列表结果集
 * 
 */
public class VideosByUserResult extends BaseSearchesResult {

	private static final long serialVersionUID = -7364333208666475432L;

}
