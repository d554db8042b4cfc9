/*
 * Settings screen that lets the user change the download directory, clear cached images, send
 * feedback, check for updates, copy contact details and choose follower-update options. Each
 * option is saved through WorkInfo as soon as it changes, and each change to the follower options
 * starts FollowerUpdateService. Changing the directory goes out to DirectoryChooserActivity and
 * comes back through onActivityResult. If the old directory has content, showMove copies it to the
 * new directory on a background task, while timed handlers update a shared progress dialog.
 */
package cn.kd.dota.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.kd.dota.R;
import cn.kd.dota.app.dialog.CommonDialog;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.app.service.FollowerUpdateService;
import cn.kd.dota.base.BaseActivity;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.util.FileCopyUtil;
import cn.kd.dota.util.FileUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.task.Logger;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * 系统设置的Activity
 * 
 */
@SuppressLint("NewApi")
public class SystemSettingActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult uses to pick out the directory chooser's result from any
	 * other result.
	 */
	private static final int REQUEST_DIRECTORY = 1234;
	public static final String TAG = SystemSettingActivity.class.getSimpleName();
	private Button bt_modify;
	private TextView tv_dir;
	private Button bt_clean;
	private Button bt_feedback;
	private TextView tv_check_update;
	private TextView tv_qq;
	private TextView tv_email;
	private CheckBox cb_receive;
	private CheckBox cb_12;
	private CheckBox cb_20;
	private CheckBox cb_8;
	/**
	 * Directory shown in tv_dir. It starts from FileUtil.getDownloadPath and is updated together
	 * with the "download_dir" WorkInfo entry.
	 */
	private String currentDir;
	/**
	 * Progress dialog shared by the move button handler, its three delayed runnables and the copy
	 * task's onPostExecute. Later stages may reassign it.
	 */
	AlertDialog rollDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.box_activity_setting);
		bt_modify = (Button) findViewById(R.id.bt_modify);
		tv_dir = (TextView) findViewById(R.id.tv_dir);
		bt_clean = (Button) findViewById(R.id.bt_clean);
		bt_feedback = (Button) findViewById(R.id.bt_feedback);
		tv_check_update = (TextView) findViewById(R.id.tv_check_update);
		bt_modify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent chooserIntent = new Intent(SystemSettingActivity.this, DirectoryChooserActivity.class);
				// Passes a folder name to the chooser under the "directory_name" key. The
				// chooser's answer comes back in onActivityResult under "selected_dir".
				chooserIntent.putExtra("directory_name", "MyDotaVideos");
				startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
			}
		});

		bt_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(SystemSettingActivity.this);
				agent.startFeedbackActivity();

			}
		});
		bt_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showClean();
			}
		});
		tv_check_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doUpdate();
			}
		});
		currentDir = FileUtil.getDownloadPath();
		tv_dir.setText(currentDir + "");

		cb_receive = (CheckBox) findViewById(R.id.cb_receive);
		// A change to the master switch enables or disables the three interval boxes, saves the
		// value under "receive" and starts FollowerUpdateService.
		cb_receive.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_8.setEnabled(isChecked);
				cb_12.setEnabled(isChecked);
				cb_20.setEnabled(isChecked);
				WorkInfo.put("receive", isChecked);
				startService(new Intent(SystemSettingActivity.this, FollowerUpdateService.class));
			}
		});
		cb_8 = (CheckBox) findViewById(R.id.cb_8);
		cb_12 = (CheckBox) findViewById(R.id.cb_12);
		cb_20 = (CheckBox) findViewById(R.id.cb_20);
		// the listener above touches cb_8/cb_12/cb_20, so they must be looked up first
		cb_receive.setChecked(WorkInfo.getBoolean("receive"));
		cb_8.setChecked(WorkInfo.getBoolean("eight"));
		cb_12.setChecked(WorkInfo.getBoolean("twelve"));
		cb_20.setChecked(WorkInfo.getBoolean("twenty"));
		// The interval listeners are attached only after their saved states are restored, so
		// restoring them neither writes back nor starts the service. cb_receive's listener is
		// attached earlier, so CompoundButton runs it whenever restoring actually changes its
		// checked state.
		cb_8.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("eight", isChecked);
				startService(new Intent(SystemSettingActivity.this, FollowerUpdateService.class));
			}
		});
		cb_12.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("twelve", isChecked);
				startService(new Intent(SystemSettingActivity.this, FollowerUpdateService.class));
			}
		});
		cb_20.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WorkInfo.put("twenty", isChecked);
				startService(new Intent(SystemSettingActivity.this, FollowerUpdateService.class));
			}
		});
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_qq.setOnClickListener(new OnClickListener() {

			@SuppressLint("ServiceCast")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Below Honeycomb only the older android.text clipboard exists, which takes plain
				// text. Newer levels set a labelled ClipData as the primary clip.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cmb = (ClipboardManager) SystemSettingActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("100000001");
				} else {
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) SystemSettingActivity.this
							.getSystemService(Context.CLIPBOARD_SERVICE);

					ClipData textCd = ClipData.newPlainText("DotA口袋视频联系QQ", "100000001");
					cmb.setPrimaryClip(textCd);
				}

				CommonDialog.show(SystemSettingActivity.this, "已复制Dota口袋视频的联系QQ到剪切板，可直接打开QQ联系Dota口袋视频啦");
			}
		});
		tv_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries to open a mail app with a mailto URI. If starting the activity throws, for
				// example because no app handles the intent, the address is copied to the
				// clipboard instead.
				try {
					SystemSettingActivity.this.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@mail.example")));
				} catch (Exception e) {
					e.printStackTrace();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) SystemSettingActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText("contact@mail.example");
					} else {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager) SystemSettingActivity.this
								.getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData textCd = ClipData.newPlainText("DotA口袋视频Email", "contact@mail.example");
						cmb.setPrimaryClip(textCd);
					}
					CommonDialog.show(SystemSettingActivity.this, "已复制Dota口袋视频的Email到剪切板");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DIRECTORY) {
			Logger.i(TAG, String.format("Return from DirChooser with result %d", resultCode));
			// A result code of 1 is the only one acted on. Choosing the same directory does
			// nothing. If the old directory exists and lists at least one entry, the user is asked
			// through showMove. Otherwise the new path is applied and saved at once, without
			// moving anything.
			if (resultCode == 1) {
				if (!currentDir.equals(data.getStringExtra("selected_dir"))) {
					File f = new File(currentDir);
					if (f.exists() && f.list().length > 0) {
						showMove(currentDir, data.getStringExtra("selected_dir"));
					} else {
						currentDir = data.getStringExtra("selected_dir");
						tv_dir.setText(currentDir + "");
						WorkInfo.put("download_dir", currentDir);
					}
				}
			}
		}
	}

	@SuppressLint("ShowToast")
	private void doUpdate() {
		// Shows a progress dialog and allows the check over any network. It then starts the update
		// query and turns off the SDK's own popup, so that the listener decides what to show.
		RollProgressDialog.showNetDialog(SystemSettingActivity.this, "正在检测最新版本");
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				RollProgressDialog.dismissNetDialog(SystemSettingActivity.this);
				// Status 0 opens the update dialog, 1 reports that the app is already up to date,
				// and 3 reports a timeout. Any other status only dismisses the progress dialog.
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(SystemSettingActivity.this, updateInfo);
					break;
				case 1:
					Toast.makeText(SystemSettingActivity.this, "您已经是最新版本了", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(SystemSettingActivity.this, "检查最新版本超时", Toast.LENGTH_SHORT).show();
					break;
				}
				// Wi-Fi-only checking is restored after every result, so the relaxed setting lasts
				// only for this manual check.
				UmengUpdateAgent.setUpdateOnlyWifi(true);
			}

		});
	}

	/**
	 * 删除文件及文件夹
	 */
	public boolean delete(final String path) {
		// Deletes depth-first: children are removed before their directory, because File.delete
		// fails on a non-empty directory. The result of File.delete is not checked, so true means
		// only that no exception was thrown. If listFiles returns null, the loop throws and the
		// method returns false.
		boolean flag = false;
		try {
			File file = new File(path);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					delete(f.getAbsolutePath());
				}
			}
			file.delete();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public AlertDialog showClean() {
		AlertDialog.Builder alertDialog = null;
		// The two-argument Builder with THEME_HOLO_LIGHT is used only from ICE_CREAM_SANDWICH_MR1
		// upward. Older levels get the default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			alertDialog = new AlertDialog.Builder(this);
		} else {
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}

		alertDialog.setTitle("要清除图片缓存吗？");
		alertDialog.setMessage("缓存视频图片可有效节约您的流量，如果您的SD卡空间足够，建议不要清理图片缓存。");
		alertDialog.setPositiveButton("清除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				RollProgressDialog.showNetDialog(SystemSettingActivity.this, false, "正在进行清理");
				// The cache folder and the ImageLoader disc cache are cleared off the UI thread.
				// The memory cache is cleared there too. onPostExecute then closes the progress
				// dialog and reports completion.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						delete(WorkInfo.getComicsSavePath());
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						RollProgressDialog.dismissNetDialog(SystemSettingActivity.this);
						ToastShow.showMessage("清理完成");
					};

				}.execute();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
		return dialog;
	}

	/**
	 * The currentDir parameter shadows the field of the same name. Inside this method the field is
	 * reached only as SystemSettingActivity.this.currentDir.
	 */
	public AlertDialog showMove(final String currentDir, final String targetDir) {
		AlertDialog.Builder alertDialog = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			alertDialog = new AlertDialog.Builder(this);
		} else {
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		// The dialog cannot be dismissed with Back. The user must choose between moving and
		// cancelling. Cancelling leaves the directory setting unchanged.
		alertDialog.setCancelable(false);
		alertDialog.setTitle("是否将已下载数据移动到新的目录？");
		alertDialog
				.setMessage("您目前的下载目录中存在已下载的数据，是否移动到新的下载目录？如果不移动，下载管理中将不能继续对原有的数据进行管理，需要您重新下载。");
		alertDialog.setPositiveButton("移动", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download queue is destroyed before the copy starts, so that queued tasks are
				// torn down first.
				TaskQue.getQue(SystemSettingActivity.this).destroy();
				rollDialog = RollProgressDialog.showNetDialog(SystemSettingActivity.this, "移动完成之前不能取消");
				rollDialog.setCancelable(false);

				// Stages of the waiting message, at 10 s, 100 s and 600 s. Each stage acts only if
				// rollDialog is still showing. The first two stages replace rollDialog, and the
				// last only changes its message.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (rollDialog.isShowing()) {
							rollDialog = RollProgressDialog.showNetDialog(SystemSettingActivity.this, "文件如果比较多的话，可能需要比较长的时间，请耐心等待~~");
							rollDialog.setCancelable(false);
						}
					}
				}, 10000);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (rollDialog.isShowing()) {
							rollDialog = RollProgressDialog.showNetDialog(SystemSettingActivity.this, "已经没有耐心了么？ 去喝杯茶看看电视先吧。");
							rollDialog.setCancelable(false);
						}
					}
				}, 100000);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (rollDialog.isShowing()) {
							rollDialog.setMessage("看来您下了很多视频啊~！");
						}
					}
				}, 600000);
				// The new directory is saved and shown before the copy begins, so the setting
				// points at targetDir even if the copy then fails.
				WorkInfo.put("download_dir", targetDir);
				tv_dir.setText(targetDir);
				SystemSettingActivity.this.currentDir = targetDir;
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// The copy reads from the parameter currentDir, the old directory,
							// because the field was already set to targetDir above.
							FileCopyUtil.copyDirectiory(currentDir, targetDir);
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							ToastShow.showMessage("移动完成");
						} else {
							ToastShow.showMessage("移动出问题了，您也可以自己移动到新目录");
						}
						// Dismisses whichever dialog rollDialog refers to when the copy ends.
						// Runnables still pending after that see it as not showing and do nothing.
						if (rollDialog != null && rollDialog.isShowing()) {
							rollDialog.dismiss();
						}
					};

				}.execute();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
		return dialog;
	}

}
