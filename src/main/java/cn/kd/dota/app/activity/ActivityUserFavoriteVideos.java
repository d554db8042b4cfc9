package cn.kd.dota.app.activity;

import android.os.Bundle;

import cn.kd.dota.app.fragment.VideosUserFavoriteFragment;
import cn.kd.dota.base.BaseFragmentActivity;
import cn.dratalin.bean.User;
import cn.dratalin.videos.VideosFavoriteByUser;

/**
 * 集锦：某个用户收藏的视频。集锦栏目不带 user，用收藏者的 id 和栏目名补一个。
 */
public class ActivityUserFavoriteVideos extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("title"));

		if (savedInstanceState == null) {
			if (extras.getParcelable("user") == null) {
				User user = new User();
				user.setId(((VideosFavoriteByUser) extras.getSerializable("message")).getUser_id());
				user.setName(extras.getString("title"));
				extras.putParcelable("user", user);
			}
			VideosUserFavoriteFragment fragment = new VideosUserFavoriteFragment();
			fragment.setArguments(extras);
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, fragment).commit();
		}
	}
}
