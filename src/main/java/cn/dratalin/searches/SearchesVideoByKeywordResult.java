/*
 * Keyword video search result; declares nothing beyond BaseSearchesResult.
 */
package cn.dratalin.searches;

import cn.dratalin.BaseSearchesResult;

public class SearchesVideoByKeywordResult extends BaseSearchesResult {
	private static final long serialVersionUID = -8225454945651153811L;

}
