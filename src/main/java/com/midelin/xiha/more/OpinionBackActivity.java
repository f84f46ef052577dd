/*
 * Collects feedback text of up to 100 characters and sends it, with the uid and device id from
 * preferences, on a worker thread while a progress HUD is shown. On success a thank-you toast
 * appears and the screen closes; on failure the HUD closes and the server's info text is shown if
 * there is any.
 */
package com.midelin.xiha.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;

/**
 * 意见反馈
 * 
 *
 */
public class OpinionBackActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "OpinionBackActivity";

	String uid, devSN, content;

	private EditText opinionEditText;

	private Button sendBtn;

	private ProgressHUD mLoadDialog;

	private TextView number;

	/**
	 * The most characters the feedback box accepts; longer input is trimmed back in
	 * afterTextChanged.
	 */
	int maxNum = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_opinion_back);

		// Opens the soft keyboard when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initView();
	}

	private void initView() {
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid",
				"");
		devSN = Preferences.getPrefer(getApplicationContext()).getString(
				"toyId", "");
		findViewById(R.id.opinion_back).setOnClickListener(this);
		sendBtn = (Button) findViewById(R.id.opinion_send);
		sendBtn.setOnClickListener(this);

		opinionEditText = (EditText) findViewById(R.id.opinion_edit_content);

		number = (TextView) findViewById(R.id.opinion_number);
		opinionEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// temp keeps the text passed in here; the counter and the limit check below read
				// its length after the edit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = opinionEditText.getSelectionStart();
				selectionEnd = opinionEditText.getSelectionEnd();
				number.setText(String.valueOf(temp.length()));

				// Over the limit, the character just before the cursor is removed; e.g. typing a
				// 101st character at the end gives cursor 101, deletes the range 100 to 101 and
				// puts the cursor back at 101.
				if (temp.length() > maxNum) {
					showToast("字数超过最大限制");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					opinionEditText.setText(s);
					opinionEditText.setSelection(tempSelection);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_back:
			finish();
			break;
		case R.id.opinion_send:
			// Text is trimmed first, so input made only of spaces is rejected as empty.
			content = opinionEditText.getText().toString().trim();
			if (!"".equals(content) && content != null) {
				showDialog("正在发送...");
				sendOpinion(content);
			} else {
				showToast("意见不能为空");
			}
			break;
		}
	}

	/**
	 * Without network the HUD is closed and nothing is sent, with no message to the user.
	 */
	private void sendOpinion(final String advice) {
		if (!NetworkUtils.isNetworkAvailable(OpinionBackActivity.this)) {
			disMiss();
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerResponse.XIHAServerBaseResponse response = XihaServer
							.getInstance().getFeedBackAdvice(uid, devSN,
									advice);
					Log.e(TAG, uid + " + " + devSN + " + " + advice);
					String code = response.code;

					if ("0".equals(code)) {
						Log.e(TAG, "getFeedBackAdvice success code : " + code);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								disMiss();
								showToast("发送成功！感谢您的宝贵意见！");
							}
						});
						// finish is called on the worker thread right after the toast is posted,
						// so the screen closes once sending succeeds.
						finish();
					} else {
						final String info = response.info;
						Log.e(TAG, "getFeedBackAdvice falure code : " + code
								+ " -- " + "info : " + info);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								disMiss();
								if (info != null && !info.equals("")) {
									showToast(info);
								}
							}
						});
					}

				}
			}).start();
		}
	}

	/**
	 * The HUD is built once, with the first message passed in; later calls only show it again if
	 * it is hidden.
	 */
	private void showDialog(String content) {
		if (mLoadDialog == null || !mLoadDialog.isShowing()) {
			if (mLoadDialog == null) {
				mLoadDialog = ProcessDialogUtils.showProcessDialog(
						OpinionBackActivity.this, content, null);
			}
			mLoadDialog.show();
		}
	}

	private void disMiss() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

	private void showToast(String content) {
		Toast.makeText(OpinionBackActivity.this, content, Toast.LENGTH_SHORT)
				.show();
	}


}
