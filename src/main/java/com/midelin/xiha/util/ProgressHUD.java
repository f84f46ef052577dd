/*
 * Dialog whose content is built in code by setView: a progress bar and a message, padded by 16 dp.
 * setView has to run before show and before setMessage, because it creates the message view and
 * requests the no-title feature.
 */
package com.midelin.xiha.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框：转圈和一行文字
 */
public class ProgressHUD extends Dialog {

	// 为true时返回键可以关闭提示框
	public boolean canClose = false;
	private TextView mMessage;

	public ProgressHUD(Context context) {
		super(context);
	}

	public void setView(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16 dp to pixels; at density 2.0 this is 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(indeterminate);
		layout.addView(bar);
		mMessage = new TextView(context);
		mMessage.setPadding(pad, 0, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
		setMessage(message);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}

	@Override
	public void onBackPressed() {
		// With canClose set, Back dismisses without firing the cancel listener; otherwise the
		// default behaviour cancels only when the dialog is cancelable.
		if (canClose) {
			dismiss();
		} else {
			super.onBackPressed();
		}
	}
}
