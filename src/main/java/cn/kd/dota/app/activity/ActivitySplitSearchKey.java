/*
 * Shows a search layout and, when a search is submitted, returns the entered key to the caller as
 * extra "key" with RESULT_OK, then closes.
 */
package cn.kd.dota.app.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.kd.dota.R;
import cn.kd.dota.app.view.SearchLinearLayout;
import cn.kd.dota.base.BaseActivity;

/**
 * 返回要查询的key
 */
public class ActivitySplitSearchKey extends BaseActivity{
	public static final int REQUEST=0x40;
	
	SearchLinearLayout sll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kd_activity_checksearch);
		sll=(SearchLinearLayout)findViewById(R.id.ll_search_edit);
		sll.setOnSearchOnlickLis(new SearchLinearLayout.OnSearchListener() {
			
			@Override
			public void onSearch(String key) {
				Intent intent=new Intent();
				intent.putExtra("key", key);
				setResult(RESULT_OK,intent);
				finish();
				// Called after finish() so closing plays the fade-in animation with no exit
				// animation.
				ActivitySplitSearchKey.this.overridePendingTransition(R.anim.umeng_socialize_fade_in, 0);
			}
		});
	}
}
