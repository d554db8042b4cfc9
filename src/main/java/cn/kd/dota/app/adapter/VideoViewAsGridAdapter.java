/*
 * Binds a list of Video objects to grid cells inflated from box_video_list_item. Each cell shows
 * the video's cover, title, view count, duration and the first ten characters of its publish
 * string. Cells are recycled through a VideoHolder stored as the view's tag, so the findViewById
 * lookups run once per inflated cell. The cover comes synchronously from BitmapLoaderUtil. When
 * that returns the shared default cover, the needUpdate flag is raised so a caller can tell a
 * placeholder was drawn.
 */
package cn.kd.dota.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.util.BitmapLoaderUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.bean.Video;

import java.util.List;

public class VideoViewAsGridAdapter extends BaseAdapter {

    public static final String TAG = VideoViewAsGridAdapter.class.getSimpleName();


    /**
     * Caches one cell's child views. The click listener is attached once at inflation, but it
     * reads position when clicked, so it always toasts the title of the video the cell currently
     * shows.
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

    public VideoViewAsGridAdapter(Context context, List<Video> videos) {
        this.videos = videos;
        this.context = context;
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
     * Starts true and getView only ever sets it to true; setNeedUpdate is the only way to clear
     * it.
     */
    private boolean needUpdate = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoHolder vh;

        if (convertView == null) {
            vh = new VideoHolder();
            convertView = View.inflate(context, R.layout.box_video_list_item, null);

            vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
            vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
            vh.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);

            vh.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);

            vh.tv_video_durition = (TextView) convertView.findViewById(R.id.tv_total_time);
            vh.setOnTouch();

            convertView.setTag(vh);
        } else {
            vh = (VideoHolder) convertView.getTag();
        }

        Video video = videos.get(position);
        Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(),
                video.getThumbnail());
        // Reference comparison: this is true only when the loader returned the very same default
        // cover instance, not merely an equal-looking bitmap.
        if (bm == WorkInfo.getDefaultCoverBitmap()) {
            needUpdate = true;
        }
        vh.iv.setImageBitmap(bm);
        String title = video.getTitle();

        vh.tv.setText(title);
        vh.tv_play_count.setText("" + video.getView_count());
        vh.tv_video_durition.setText(AdapterUtil.stringForTime(video.getDuration()));
        // substring(0, 10) needs a publish string of at least ten characters; a shorter one throws
        // StringIndexOutOfBoundsException and fails the whole bind.
        vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
        // Must be rewritten on every bind, because a recycled cell would otherwise keep the
        // previous item's index and its click toast would show the wrong title.
        vh.position = position;
        return convertView;
    }

    public boolean getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
