/*
 * Shows a web sign-in page in the inherited WebView and picks up the access token from the OAuth2
 * redirect URL. The WebViewClient checks each URL as a page starts and as it finishes. The first
 * URL that carries access_token= saves the token in WorkInfo and UserInfo and starts one
 * BasePostAsyncTask that asks for the user's own profile. mLoginCallBack then saves that user,
 * greets them and closes the activity a second later. It also clears loginTask, so a later token
 * URL can start a new request. The dialog field holds whichever progress dialog is currently
 * showing.
 */
package cn.kd.dota.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBCommonHelp;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.JSONCreator;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.task.BasePostAsyncTask;
import cn.dratalin.task.Logger;
import cn.dratalin.users.UsersMyInfo;
import cn.dratalin.users.UsersMyInfoResult;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 优酷帐号登录
 */
@SuppressLint("SetJavaScriptEnabled")
public class Oauth2Activity extends WebActivity {
	/**
	 * Progress dialog shown after a form submit or after the token is captured; each showNetDialog
	 * call replaces it, and the callback or a wrong-password page dismisses it.
	 */
	AlertDialog dialog;
	/**
	 * Non-null while a profile request is pending; this stops a second request when both page
	 * callbacks see the same token URL.
	 */
	BasePostAsyncTask loginTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录优酷账号");
		webview.scrollBy(1000, 1000);
		webview.setPadding(8, 8, 8, 8);
		WebSettings  webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webview.setWebViewClient(mWebViewClient);
		webview.setWebChromeClient(mWebChromeClient);
		try {
			// response_type=token makes the server put the token in the redirect URL itself, which
			// the WebViewClient then parses.
			root_url = "https://openapi.youku.com/v2/oauth2/authorize?client_id=" 
					+ UserInfo.CLIENT_ID + "&response_type=token&redirect_uri=" 
					+ URLEncoder.encode("http://redirect.example/login", "utf-8");
			webview.loadUrl(root_url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		webview.requestFocus();
	}
	
	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Activity progress runs from 0 to 10000, so the WebView percentage is multiplied by
			// 1000; for example, 50 becomes 5000.
			setProgress(newProgress*1000);
		}
	};
	
	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL, the token redirect included, is loaded in this WebView instead of being
			// handed to an outside browser, so onPageStarted and onPageFinished see the token.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Oauth2Activity.this.onPageStarted(view, url, favicon);
			// The test is > 0, not >= 0, so a match at position 0 is ignored; any other URL
			// containing submit opens the progress dialog.
			if(url.indexOf("submit") > 0) {
				dialog = RollProgressDialog.showNetDialog(Oauth2Activity.this);
			}
			int start;
			if ((start = url.indexOf("access_token=")) > 0 && loginTask == null) {
				// 13 is the length of access_token=, and the token ends at the next ampersand; for
				// ...#access_token=abc&expires_in=3600 this gives abc.
				String token = url.substring(start + 13, url.indexOf("&", start));
				WorkInfo.put("access_token",  token);
				WorkInfo.put("access_time", System.currentTimeMillis());
				Logger.d("MainActivity", "access token received");
				UserInfo.ACCESS_TOKEN = token;
				UserInfo.ACCESS_TIME = System.currentTimeMillis();
				
				dialog = RollProgressDialog.showNetDialog(Oauth2Activity.this);
				loginTask = new BasePostAsyncTask(mLoginCallBack);
				loginTask.execute(new UsersMyInfo());
			}
			// The token value is replaced with * before the URL is logged.
			Log.e("MainActivity", "onPageStarted  - " + url.replaceFirst("access_token=[^&]*", "access_token=*"));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Oauth2Activity.this.onPageFinished(view, url);
			Log.d("MainActivity", "onPageFinished  - " + url.replaceFirst("access_token=[^&]*", "access_token=*"));
			// A failed sign-in lands on a page with this marker, so the dialog opened on submit is
			// closed and the form can be used again.
			if(url.indexOf("wrong_username_password") > 0){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
			// After a one-second wait in the background, onPostExecute scrolls the page to x=250
			// on the UI thread.
			new AsyncTask<Void, Void, Void> () {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					webview.scrollTo(250, 0);
				}
			}.execute();
			
			int start;
			if ((start = url.indexOf("access_token=")) > 0 && loginTask == null) {
				String token = url.substring(start + 13, url.indexOf("&", start));
				WorkInfo.put("access_token",  token);
				WorkInfo.put("access_time", System.currentTimeMillis());
				Logger.d("MainActivity", "access token received");
				UserInfo.ACCESS_TOKEN = token;
				UserInfo.ACCESS_TIME = System.currentTimeMillis();
				
				// Reuses a dialog that onPageStarted already opened instead of stacking a second
				// one on top.
				if (dialog == null || !dialog.isShowing()) {
					dialog = RollProgressDialog.showNetDialog(Oauth2Activity.this);
				}
				loginTask = new BasePostAsyncTask(mLoginCallBack);
				loginTask.execute(new UsersMyInfo());
			}
		}
	};

	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			loginTask.cancel(true);
		}
	};

	BasePostAsyncTask.CallBack mLoginCallBack = new BasePostAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			// dialog is always assigned before loginTask is started, so it is not null when this
			// runs.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failure arrives either as null or as an ErrorException, and both cases show the
			// retry message.
			if (result != null && !(result instanceof ErrorException)) {
				UsersMyInfoResult r = (UsersMyInfoResult) result;
				// The user is saved to the database, kept in UserInfo.user, and their id stored in
				// WorkInfo before the analytics event and the greeting.
				DBCommonHelp.creatOrUpdate(r.getUser());
				UserInfo.user  = r.getUser();
				WorkInfo.put("user_id", r.getUser().getId());
				MobclickAgent.onEvent(Oauth2Activity.this, "user_login", r.getUser().getName());
				ToastShow.showMessage(r.getUser().getName() + " 您好！", 3000);
				// finish waits one second in the background so the greeting toast is visible
				// before the activity closes.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void[] params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						finish();
					}
				};
				task.execute();
			
				Logger.d(r.toString());
			} else {
				ToastShow.showMessage("登录异常，请重试");
			}
			// Cleared after both success and failure, so a later token URL can trigger another
			// request.
			loginTask = null;
		}
		@Override
		public JSONCreator onCreate() {
			// Returns a new UsersMyInfoResult, the type that onResult casts a successful result
			// to.
			return new UsersMyInfoResult();
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back does not leave at once; it asks whether to open the signup page in a browser or
		// simply leave, and both buttons finish the activity.
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("http://passport.youku.com/user_signup");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);  
				finish();
			}
		});
		builder.setNegativeButton("离开此页", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setTitle("没有优酷账号？");
		builder.setMessage("花2分钟注册一个，可以使用更多功能！");
		builder.show();
	}
}
