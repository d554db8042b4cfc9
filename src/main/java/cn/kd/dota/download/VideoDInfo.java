package cn.kd.dota.download;

import cn.dratalin.bean.Video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 视频下载任务。type 为清晰度（4 标清，1 高清，7 超清），state 为 -10 失败，0 暂停，1 排队，2 下载中，
 * 3 完成。content 与 sizeContent 是逐段的秒数与字节数（逗号分隔）。
 */
@DatabaseTable(tableName = "video_dinfo")
public class VideoDInfo {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int type;
	@DatabaseField
	private String video_id;
	// Only the video id is stored; the list queries rebuild the video from video_content. The
	// column is named explicitly because ORMLite would otherwise call it video_id too.
	@DatabaseField(columnName = "video", foreign = true)
	private Video video;
	@DatabaseField
	private String video_content;
	@DatabaseField
	private long video_size;
	@DatabaseField
	private long download_size;
	@DatabaseField
	private int state = 1;
	@DatabaseField
	private long create_time = System.currentTimeMillis();
	@DatabaseField
	private String content;
	@DatabaseField
	private String sizeContent;

	/**
	 * 刷新任务时间（列表按它排序）
	 */
	public void updateTime() {
		create_time = System.currentTimeMillis();
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public String getVideo_content() {
		return video_content;
	}

	public void setVideo_content(String video_content) {
		this.video_content = video_content;
	}

	public long getVideo_size() {
		return video_size;
	}

	public void setVideo_size(long video_size) {
		this.video_size = video_size;
	}

	public long getDownload_size() {
		return download_size;
	}

	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSizeContent() {
		return sizeContent;
	}

	public void setSizeContent(String sizeContent) {
		this.sizeContent = sizeContent;
	}
}
