/*
 * Binds a list of Video objects to rows inflated from box_video_item2, filling title, author, view
 * count, comment count, duration and date. The thumbnail is loaded asynchronously through
 * Universal Image Loader with WorkInfo.preview_options and an AnimateFirstDisplayListener. Rows
 * are recycled through a VideoHolder kept as the view's tag. The author falls back to the name
 * given to the constructor when a video has no user. Each getView call logs timestamps at its
 * start, middle and end under the "VideoList" tag.
 */
package cn.kd.dota.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.base.WorkInfo;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.bean.Video;
import cn.dratalin.task.Logger;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class VideoViewAsListAdapter extends BaseAdapter {


    /**
     * Singleton loader; the library requires it to be configured with init before displayImage is
     * first called.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Caches one row's child views. The click listener is set once at inflation and reads position
     * when clicked, so it toasts the title of whichever video the row is bound to at that moment.
     */
    private class VideoHolder {
        ImageView iv;

        TextView tv;

        TextView tv_play_count;
        TextView tv_comments;
        TextView tv_author;
        TextView tv_video_durition;
        TextView tv_publish_time;
        int position;

        protected void setOnTouch() {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastShow.showMessageAtTime(videos.get(position).getTitle());
                }
            });
        }
    }


    private List<Video> videos;
    private Context context;
    /**
     * One listener instance, created in the constructor and shared by every row.
     */
    private SimpleImageLoadingListener displayListener;
    /**
     * Author label used for any video whose getUser() is null.
     */
    private String name;

    public VideoViewAsListAdapter(Context context, List<Video> videos, String name) {
        this.context = context;
        this.videos = videos;
        this.name = name;
        this.displayListener = new WorkInfo.AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Held for callers through the getter and setter; getView never changes it.
     */
    private boolean needUpdate = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d("VideoList", System.currentTimeMillis() + "     ->begin");
        VideoHolder vh;

        if (convertView == null) {
            vh = new VideoHolder();
            convertView = View.inflate(context, R.layout.box_video_item2, null);

            vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
            vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
            vh.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);

            vh.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);

            vh.tv_video_durition = (TextView) convertView.findViewById(R.id.tv_total_time);
            vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            vh.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
            vh.setOnTouch();

            convertView.setTag(vh);
        } else {
            vh = (VideoHolder) convertView.getTag();
        }
        Logger.d("VideoList", System.currentTimeMillis() + "     ->mid1");
        Video video = videos.get(position);
        Logger.d("VideoList", System.currentTimeMillis() + "     ->mid2");
        String title = video.getTitle();

        vh.tv.setText(title);

        // For example, a video with no user shows the constructor's name, while any other video
        // shows its user's name.
        vh.tv_author.setText(video.getUser() != null ? video.getUser().getName() : this.name);
        vh.tv_play_count.setText("" + video.getView_count());
        vh.tv_video_durition.setText(AdapterUtil.stringForTime(video.getDuration()));
        // Needs a publish string of at least ten characters, or substring throws and the row
        // cannot be built.
        vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
        vh.tv_comments.setText("" + video.getComment_count());
        // Must be refreshed on each bind so a recycled row's click reports the current item rather
        // than the previous one.
        vh.position = position;

        // Runs on every bind, including recycled rows. The loader binds each request to its
        // ImageView, so a new call replaces a pending load left over from the row's earlier item.
        imageLoader.displayImage(video.getThumbnail(), vh.iv, WorkInfo.preview_options, displayListener);

        Logger.d("VideoList", System.currentTimeMillis() + "     ->end");
        return convertView;
    }

    public boolean getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
