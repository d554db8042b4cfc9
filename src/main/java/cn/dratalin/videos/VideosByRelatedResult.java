package cn.dratalin.videos;

import cn.dratalin.BaseSearchesResult;

/**
 * 根据视频id获取相关视频列表结果集
 * 
 */
public class VideosByRelatedResult extends BaseSearchesResult {

	/**
	 * Changing this value stops reading instances serialized before the change.
	 */
	private static final long serialVersionUID = 3861906541129718357L;

}
