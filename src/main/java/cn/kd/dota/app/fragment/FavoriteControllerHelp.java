package cn.kd.dota.app.fragment;

import android.view.View;
import android.widget.TextView;

import cn.kd.dota.base.EventKey;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.dratalin.bean.Favorite;
import cn.dratalin.bean.Video;

import com.umeng.analytics.MobclickAgent;

/**
 * 视频界面的收藏按钮：显示是否已收藏，点击收藏 / 取消收藏。
 */
public class FavoriteControllerHelp implements View.OnClickListener {
	private View view;
	private Video video;

	public FavoriteControllerHelp(View view, Video video) {
		this.view = view;
		this.video = video;
		view.setOnClickListener(this);
		refresh();
	}

	// Favorites are keyed by the video id.
	private void refresh() {
		boolean favorite = DBFavoriteUtil.getFavoriteForId(video.getId()) != null;
		view.setSelected(favorite);
		if (view instanceof TextView) {
			((TextView) view).setText(favorite ? "已收藏" : "收藏");
		}
	}

	@Override
	public void onClick(View v) {
		Favorite favorite = DBFavoriteUtil.getFavoriteForId(video.getId());
		if (favorite == null) {
			DBFavoriteUtil.createOrUpdate(new Favorite(video));
			MobclickAgent.onEvent(v.getContext(), EventKey.EVENT_VIDEO_FAVORITE, video.getTitle());
		} else {
			DBFavoriteUtil.delete(favorite);
			MobclickAgent.onEvent(v.getContext(), EventKey.EVENT_VIDEO_UNFAVORITE, video.getTitle());
		}
		refresh();
	}
}
