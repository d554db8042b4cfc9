/*
 * Adds to BaseSearchesResult nothing except its own serialVersionUID for Java serialization.
 */
package cn.dratalin.videos;

import cn.dratalin.BaseSearchesResult;

/**
 * 获取当前用户收藏的视频列表结果集
 * 
 */
public class VideosFavoriteByMeResult extends BaseSearchesResult {

	private static final long serialVersionUID = 8793310786668786088L;

}
