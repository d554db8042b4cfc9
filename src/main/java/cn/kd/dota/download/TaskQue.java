package cn.kd.dota.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.kd.dota.app.dialog.NetWarnDialog;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.util.FileUtil;
import cn.kd.dota.util.NetState;
import cn.dratalin.JSONCreator;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.Path;
import cn.dratalin.searches.SearchesPlayPath;
import cn.dratalin.searches.SearchesPlayPath3GPHDResult;
import cn.dratalin.searches.SearchesPlayPathHd2Result;
import cn.dratalin.searches.SearchesPlayPathMP4Result;
import cn.dratalin.task.SearchUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载队列：任务和进度都在数据库里（DBDownloadUtil），一次只下载一个任务，在一个后台线程里。
 * Wi-Fi 下直接下载；移动网络下等待，除非 UserInfo.ALLOW_2GOR3G（NetWarnDialog 确认后设置）。
 * 下载界面每秒从数据库读取进度。
 */
public class TaskQue {
	private static TaskQue que;
	private Context context;
	/** 正在下载的任务；置为 null 即让后台线程停下，此后它不再写数据库 */
	private volatile VideoDInfo running;
	private AlertDialog dialog;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "TaskQue");
					t.setDaemon(true);
					return t;
				}
			});

	private TaskQue() {
	}

	/**
	 * The last context given is kept: it reads the network state and, when it is an Activity,
	 * shows the mobile network prompt.
	 */
	public static synchronized TaskQue getQue(Context context) {
		if (que == null) {
			que = new TaskQue();
		}
		que.context = context;
		return que;
	}

	/**
	 * 加入队列（已完成的任务不再下载）
	 */
	public void add(VideoDInfo info) {
		if (info.getState() != 3) {
			start(info);
		}
	}

	/**
	 * 恢复队列（启动时），数据库里排队中和下载中的任务接着下载
	 */
	public void down() {
		downNext();
	}

	/**
	 * 没有任务在下载时，开始下一个排队的任务（先是下载中的，再按时间排队中的）
	 */
	public synchronized void downNext() {
		if (running != null) {
			return;
		}
		for (VideoDInfo info : DBDownloadUtil.getAllDownloading()) {
			if (info.getState() != 1 && info.getState() != 2) {
				continue;
			}
			int net = NetState.getNetState(context);
			if (net == 1 && !UserInfo.ALLOW_2GOR3G) {
				askMobile();
			} else if (net != -1) {
				running = info;
				info.setState(2);
				DBDownloadUtil.update(info);
				final VideoDInfo task = info;
				worker.execute(new Runnable() {
					@Override
					public void run() {
						download(task);
					}
				});
			}
			return;
		}
	}

	/**
	 * 开始（继续）一个任务
	 */
	public synchronized void start(VideoDInfo info) {
		if (running == null || running.getId() != info.getId()) {
			info.setState(1);
			DBDownloadUtil.update(info);
		}
		downNext();
	}

	/**
	 * 暂停一个任务
	 */
	public synchronized void pause(VideoDInfo info) {
		// 正在下载的任务：进度在后台线程的任务对象里
		VideoDInfo task = running != null && running.getId() == info.getId() ? running : info;
		stop(info);
		info.setState(0);
		task.setState(0);
		DBDownloadUtil.update(task);
		downNext();
	}

	/**
	 * 任务已从数据库删除：停止它，开始下一个
	 */
	public synchronized void delete(VideoDInfo info) {
		stop(info);
		downNext();
	}

	/**
	 * 停止下载，正在下载的任务回到排队中，下次 down/downNext 时继续
	 */
	public synchronized void destroy() {
		if (running != null) {
			running.setState(1);
			DBDownloadUtil.update(running);
			running = null;
		}
	}

	private void stop(VideoDInfo info) {
		if (running != null && running.getId() == info.getId()) {
			running = null;
		}
	}

	private void askMobile() {
		if (context instanceof Activity && !((Activity) context).isFinishing()
				&& (dialog == null || !dialog.isShowing())) {
			dialog = NetWarnDialog.show(context, "当前为2G/3G网络，继续缓存会消耗流量",
					new NetState.INetCallBack() {
						@Override
						public void onConfirm() {
							downNext();
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * 后台线程：取播放地址，逐段下载（从磁盘上已有的长度续传）
	 */
	private void download(VideoDInfo task) {
		int state = -10;
		try {
			List<Path> paths = getPaths(task);
			StringBuilder seconds = new StringBuilder();
			StringBuilder sizes = new StringBuilder();
			long total = 0, done = 0;
			for (int i = 0; i < paths.size(); i++) {
				seconds.append(i == 0 ? "" : ",").append(paths.get(i).getSeconds());
				sizes.append(i == 0 ? "" : ",").append(paths.get(i).getSize());
				total += paths.get(i).getSize();
				done += new File(FileUtil.getFileDownloadPath(task, i + 1)).length();
			}
			task.setContent(seconds.toString());
			task.setSizeContent(sizes.toString());
			task.setVideo_size(total);
			task.setDownload_size(done);
			save(task);
			for (int i = 1; i <= paths.size() && task == running; i++) {
				File file = new File(FileUtil.getFileDownloadPath(task, i));
				if (file.length() >= paths.get(i - 1).getSize()) {
					continue;
				}
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(paths.get(i - 1).getUrl())
						.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
				// 206 续传；否则服务器从头发送，文件重写
				boolean append = conn.getResponseCode() == 206;
				if (!append) {
					task.setDownload_size(task.getDownload_size() - file.length());
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buf = new byte[8192];
					int n;
					long saved = System.currentTimeMillis();
					while (task == running && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						task.setDownload_size(task.getDownload_size() + n);
						if (System.currentTimeMillis() - saved > 1000) {
							saved = System.currentTimeMillis();
							save(task);
						}
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				if (file.length() < paths.get(i - 1).getSize()) {
					throw new IOException("segment " + i + " incomplete");
				}
			}
			state = 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		end(task, state);
	}

	private List<Path> getPaths(VideoDInfo task) throws IOException {
		SearchesPlayPath message = new SearchesPlayPath();
		message.setFormat(task.getType());
		message.setVideo_id(task.getVideo_id());
		JSONCreator r = SearchUtil.requestGetConnection(message,
				task.getType() == 1 ? new SearchesPlayPathMP4Result()
						: task.getType() == 4 ? new SearchesPlayPath3GPHDResult()
								: new SearchesPlayPathHd2Result());
		List<Path> paths = r instanceof SearchesPlayPathMP4Result ? ((SearchesPlayPathMP4Result) r)
				.getPaths() : r instanceof SearchesPlayPath3GPHDResult ? ((SearchesPlayPath3GPHDResult) r)
				.getPaths() : r instanceof SearchesPlayPathHd2Result ? ((SearchesPlayPathHd2Result) r)
				.getPaths() : null;
		if (paths == null || paths.isEmpty()) {
			throw new IOException("no play path for " + task.getVideo_id());
		}
		return paths;
	}

	/** 只有仍在下载的任务才写数据库（暂停、删除、停止之后不再写） */
	private synchronized void save(VideoDInfo task) {
		if (task == running) {
			DBDownloadUtil.update(task);
		}
	}

	private synchronized void end(VideoDInfo task, int state) {
		if (task != running) {
			return;
		}
		running = null;
		task.setState(state);
		DBDownloadUtil.update(task);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				downNext();
			}
		});
	}
}
