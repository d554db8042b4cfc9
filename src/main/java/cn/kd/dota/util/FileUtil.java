package cn.kd.dota.util;

import android.os.Environment;
import android.os.StatFs;

import cn.kd.dota.base.KeyStorage;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.download.VideoDInfo;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载文件的目录、路径和大小显示
 */
public class FileUtil {

	/**
	 * 下载目录：设置里的 download_dir，否则外部存储上的 MyDotaVideos；没有外部存储时返回 null。
	 * The folder is created, so its free space can be read at once.
	 */
	public static String getDownloadPath() {
		String dir = WorkInfo.getString(KeyStorage.KEY_DOWNLOAD_DIR);
		File file;
		if (!"".equals(dir)) {
			file = new File(dir);
		} else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			file = new File(Environment.getExternalStorageDirectory(), "MyDotaVideos");
		} else {
			return null;
		}
		file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * 第 i 段（从 1 开始）的文件：下载目录/视频id_清晰度/i
	 */
	public static String getFileDownloadPath(VideoDInfo info, int i) {
		String dir = getDownloadPath();
		return dir == null ? null : dir + File.separator + info.getVideo_id() + "_"
				+ info.getType() + File.separator + i;
	}

	/**
	 * 例如 512 -> "512B"，1536 -> "1.5K"，1572864 -> "1.5M"
	 */
	public static String showFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024f) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024f / 1024f) + "M";
		}
		return df.format(size / 1024f / 1024f / 1024f) + "G";
	}

	/**
	 * 目录所在存储的剩余空间
	 */
	@SuppressWarnings("deprecation")
	public static String showFileAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		return showFileSize((long) stat.getAvailableBlocks() * stat.getBlockSize());
	}

	/**
	 * 删除任务的所有分段文件
	 */
	public static void delete(VideoDInfo info) {
		String path = getFileDownloadPath(info, 1);
		if (path == null) {
			return;
		}
		File dir = new File(path).getParentFile();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}
}
