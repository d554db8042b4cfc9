/*
 * Browser screen that loads the URL passed in the "url" extra, or a fixed forum page when the
 * extra is missing or empty. Every link opens in the same WebView. The page load progress drives a
 * progress bar, and downloads are passed to another app through ACTION_VIEW. After each page load,
 * onPageFinished uses isHome to clear the history and then enables back/forward only when the
 * WebView can navigate that way. onPageStarted is an empty public hook that the WebViewClient
 * forwards to.
 */
package cn.kd.dota.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.kd.dota.R;
import cn.kd.dota.base.BaseActivity;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	WebView webview;
	protected String root_url = "";
	private ProgressBar pb_load;
	private View bt_back;
	private View bt_exit;
	private View bt_forward;
	private View bt_home;
	private View bt_refresh;
	/**
	 * True while the next page load should become the start of history. It starts true and is set
	 * again by the home button.
	 */
	private boolean isHome = true;
	/**
	 * Stops the current page load when a dialog that uses this listener is cancelled.
	 */
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			webview.stopLoading();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.box_activity_oauth);
		webview = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this WebView and returns true, so no external browser is
				// opened.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				WebActivity.this.onPageFinished(view, url);
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				WebActivity.this.onPageStarted(view, url, favicon);
			};
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb_load.setProgress(newProgress);
				// The bar is hidden only at exactly 100. Any other value shows it again.
				if (newProgress == 100) {
					pb_load.setVisibility(View.INVISIBLE);
				} else {
					pb_load.setVisibility(View.VISIBLE);
				}
			}
		});
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		root_url = getIntent().getStringExtra("url");
		if (root_url == null || root_url.equals("")) {
			root_url = "http://tieba.baidu.com/f?kw=dota口袋视频";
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
		bt_back.setEnabled(false);
		bt_forward.setEnabled(false);
	}

	public void onPageFinished(WebView view, String url) {
		if (isHome) {
			// Clearing the history once the home page has loaded makes it the oldest entry, so
			// back cannot return past it.
			view.clearHistory();
			isHome = false;
		}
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
	public void onStop() {
		super.onStop();
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	};

	@Override
	public void onBackPressed() {
		// Back walks the web history first and closes the activity only when the WebView can go
		// back no further.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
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
			// Clears history right away and sets isHome, so onPageFinished clears it again once
			// root_url has loaded. Entries the WebView still held from before do not survive.
			isHome = true;
			webview.clearView();
			webview.loadUrl(root_url);
			webview.clearHistory();
			break;
		case R.id.bt_exit:
			finish();
			break;
		default:
			break;
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// The download URL is handed to any app that can view it, with no MIME type set.
			// Nothing is downloaded inside this activity.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
