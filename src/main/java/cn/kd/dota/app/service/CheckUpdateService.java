/*
 * When started with the "receive" setting on and at least one stored follower, checks each
 * follower in turn for a newer video and posts one notification if any was found. onStartCommand
 * requests the first follower's videos; each UserVideoCallBack removes the head of the shared
 * follower list and starts the request for the next, so only one request runs at a time. hasupdate
 * collects the outcome across the whole chain and is read once the list is empty.
 */
package cn.kd.dota.app.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.kd.dota.R;
import cn.kd.dota.app.ActivityPersonHome;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.Follower;
import cn.dratalin.bean.Video;
import cn.dratalin.task.BaseGetAsyncTask;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosByUserResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CheckUpdateService extends Service {
	/**
	 * Reset at the start of each run and set by any follower with a newer video.
	 */
	boolean hasupdate = false;
	Follower follower = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		List<Follower> followers = DBFavoriteUtil.queryForAllFollowers();
		if (WorkInfo.getBoolean("receive") && followers.size() > 0) {
			hasupdate = false;
			BaseGetAsyncTask task = new BaseGetAsyncTask(new UserVideoCallBack(
					followers));
			VideosByUser message = new VideosByUser();
			message.setUser_id(followers.get(0).getId());
			task.execute(message);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Posts an auto-cancelling notification with a custom layout that opens ActivityPersonHome;
	 * the fixed id makes later runs replace it rather than add another.
	 */
	protected void hasUpdate() {
		Intent intent = new Intent(this, ActivityPersonHome.class);
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notif = new Notification();
		notif.tickerText = "您订阅的作者发布新视频了";
		notif.icon = R.drawable.ic_launcher;
		notif.when = System.currentTimeMillis();
		// 我们利用contentView显示自定义的提示
		notif.contentView = new RemoteViews(getPackageName(),
				R.layout.box_newv_notifycation);
		notif.contentView.setTextViewText(R.id.tv_title, "您订阅的作者发布新视频了");
		notif.contentView.setTextViewText(R.id.tv_view_count, "点击查看我的订阅");
		notif.contentIntent = pIntent;
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(11100211, notif);
	}

	private class UserVideoCallBack implements BaseGetAsyncTask.CallBack {
		List<Follower> followers;

		UserVideoCallBack(List<Follower> followers) {
			this.followers = followers;
		}

		@Override
		public JSONCreator onCreate() {
			return new VideosByUserResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			// A failed request counts as no new videos, so the next followers are still checked.
			List<Video> videos = result == null || result instanceof ErrorException ? new ArrayList<Video>()
					: ((VideosByUserResult) result).getVideos();
			// The head is removed whatever the result, so the chain always moves on to the next
			// follower.
			Follower follower = followers.remove(0);
			if (videos.size() > 0) {
				Video v = videos.get(0);
				// Only the first video returned is checked; it counts as new when it is not
				// already stored through DBFavoriteUtil and its published value compares greater
				// than the follower's last_published.
				if (DBFavoriteUtil.queryVideo(v.getId()) == null&&v.getPublished().compareTo(follower.getLast_published())>0) {
					hasupdate = true;
					follower.setHasUpdate(true);
					// last_published is set to the current time, not to the video's published
					// time, in the same pattern as a stored timestamp.
					follower.setLast_published(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
					DBFavoriteUtil.createOrUpdate(follower);
				}
			}
			// The notification is posted only after the last follower has been processed.
			if (hasupdate && followers.size() == 0)
				hasUpdate();
			// 多人：继续检查下一个订阅的作者
			if (followers.size() > 0) {
				BaseGetAsyncTask task = new BaseGetAsyncTask(
						new UserVideoCallBack(followers));
				VideosByUser message = new VideosByUser();
				message.setUser_id(followers.get(0).getId());
				task.execute(message);
			}

		}
	}

}
