/*
 * Shows a small in-app browser with back, forward, refresh, home and exit buttons and a progress
 * bar. It loads the URL passed in the "url" extra, or a fixed default page when the extra is
 * missing or empty. Links open inside the same WebView, and downloads are handed to whatever app
 * handles the URL. After each page load, onPageFinished updates the back and forward buttons. The
 * isHome flag clears history after the start page loads, so Back cannot return past it.
 */
package cn.kd.dota.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.kd.dota.R;

import com.umeng.analytics.MobclickAgent;

public class ActivityNews extends BaseActivityHome implements OnClickListener {
	WebView webview;
	private ProgressBar pb_load;
	/**
	 * The start page, also reloaded by the home button; an intent without a usable "url" extra
	 * gets the default.
	 */
	protected String root_url = "";
	private View bt_back, bt_refresh, bt_exit, bt_home, bt_forward;

	/**
	 * While true, the next finished page wipes history; set again when the home button reloads
	 * root_url.
	 */
	private boolean isHome = true;

	/**
	 * Stops the current page load when the dialog this listener is attached to is cancelled.
	 */
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			webview.stopLoading();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.box_activity_oauth);
		// margin touch mode
		getSlidingMenu().setTouchModeAbove(0);
		webview = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps link navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ActivityNews.this.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				ActivityNews.this.onPageStarted(view, url, favicon);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				pb_load.setProgress(newProgress);

				// The bar stays visible for any progress below 100 and hides when loading is
				// complete.
				if (newProgress == 100) {
					pb_load.setVisibility(View.INVISIBLE);

				} else {
					pb_load.setVisibility(View.VISIBLE);

				}
			}
		});
		webview.setDownloadListener(new MyWebViewDownLoadListener());

		root_url = getIntent().getStringExtra("url");

		// Both null and an empty extra fall back to the default page.
		if (root_url == null || root_url.equals("")) {
			root_url = "http://tieba.baidu.com/f?kw=dota视频之家";
		}

		webview.loadUrl(root_url);

		webview.requestFocus();
		
		pb_load = (ProgressBar) findViewById(R.id.pb_load);


		bt_back = findViewById(R.id.bt_back);
		bt_exit = findViewById(R.id.bt_exit);
		bt_forward = findViewById(R.id.bt_forward);
		bt_home = findViewById(R.id.bt_home);
		bt_refresh = findViewById(R.id.bt_refresh);
		bt_back.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		bt_forward.setOnClickListener(this);
		bt_home.setOnClickListener(this);
		bt_refresh.setOnClickListener(this);

	}

	/**
	 * Empty hook called from the WebViewClient each time a page starts; override it to react.
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
		if (isHome) {
			// Clears history once, after the start page finishes, so the first page back from it
			// is never earlier than root_url.
			view.clearHistory();
			isHome = false;
		}

		// Enables each button only while the WebView has history in that direction.
		if (view.canGoBack()) {
			bt_back.setEnabled(true);

		} else {
			bt_back.setEnabled(false);
		}
		if (view.canGoForward()) {
			bt_forward.setEnabled(true);

		} else {
			bt_forward.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Begins the "news_show" timing event, which onPause ends, so the measured span covers the
		// time the page is in the foreground.
		MobclickAgent.onEventBegin(this, "news_show");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "news_show");
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	// 下载链接交给外部应用打开
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is opened with ACTION_VIEW, so another app handles it instead of
			// the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	
	@Override
	public void onBackPressed() {
		// Back steps through page history first and leaves the activity only when there is none
		// left.
		if (webview.canGoBack()) {
			webview.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			webview.goBack();
			break;
		case R.id.bt_forward:
			webview.goForward();
			break;
		case R.id.bt_refresh:
			webview.reload();
			break;
		case R.id.bt_home:
			// Sets isHome so the history is cleared again once root_url finishes loading.
			isHome = true;
			webview.clearView();
			webview.loadUrl(root_url);
			webview.clearHistory();
			break;
		case R.id.bt_exit:
			finish();
			break;
		}
	}
}
