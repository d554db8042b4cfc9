/*
 * Adds to BaseSearchesResult nothing except its own serialVersionUID for Java serialization.
 */
package cn.dratalin.videos;

import cn.dratalin.BaseSearchesResult;

/**
 * 根据ID批量获取视频基本信息结果集
 * 
 */
public class VideosShowBasicBatchResult extends BaseSearchesResult {

	private static final long serialVersionUID = 7341291459561906268L;

}
