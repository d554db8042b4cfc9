/*
 * A plain stand-in for the outside feedback SDK's FeedbackAgent, written for this project from
 * its callers: a dialog with a text field whose send button writes the text to the log.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		final EditText text = new EditText(mContext);
		text.setHint("请输入您的意见或建议");
		new AlertDialog.Builder(mContext).setTitle("意见反馈").setView(text)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("FeedbackAgent", "feedback: " + text.getText());
					}
				}).setNegativeButton("取消", null).show();
	}
}
