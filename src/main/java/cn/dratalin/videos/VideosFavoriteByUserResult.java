/*
 * Adds to BaseSearchesResult nothing except its own serialVersionUID for Java serialization.
 */
package cn.dratalin.videos;

import cn.dratalin.BaseSearchesResult;

/**
 * 获取其他用户收藏的视频列表结果集
 * 
 */
public class VideosFavoriteByUserResult extends BaseSearchesResult {

	private static final long serialVersionUID = -5456676638471765133L;

}
