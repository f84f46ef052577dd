/*
 * Lets the user enter a nickname for a toy, either as a personal edit or as the first step of
 * binding. initView reads toyId from the Intent: "000" means personal mode, where the real id
 * comes from Preferences; any other value is the toy being bound. On confirm the trimmed name must
 * be 2 to 8 characters and pass match. Personal mode then sends modifyNickName on a background
 * thread and saves the name on success, while bind mode hands toyId and nickName to
 * RoleSetActivity.
 */
package com.midelin.xiha.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetNickNameActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SetNickNameActivity";
	private EditText nickNameEditText;
	private Button sureButton;
	private ImageButton deleteImage;
	private RelativeLayout back;
	/**
	 * uid and familyRole come from Preferences in initView; nickName is filled from the EditText
	 * on confirm and is what requestSetNickName sends.
	 */
	String uid, toyId, nickName, familyRole;
	boolean isPersonal = false;
	private TextView toyNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_nick_name);
		initView();
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.set_nickName_back);
		toyNumber = (TextView) findViewById(R.id.set_nickName_toyNumber);
		sureButton = (Button) findViewById(R.id.set_nickName_sure);
		sureButton.setOnClickListener(this);
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid","");
		familyRole = Preferences.getPrefer(getApplicationContext()).getString("familyRole", "");
		toyId = getIntent().getStringExtra("toyId");
		// toyId为“000”时表示个人设置，此时从本地读取toyId
		if (toyId.equals("000")) {
			isPersonal = true;
			toyId = Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
			toyNumber.setText("玩具编号：" + toyId);
			back.setOnClickListener(this);
			back.setVisibility(View.VISIBLE);
		} else {
			isPersonal = false;
			// In bind mode the back area is hidden and gets no listener, so confirm, which opens
			// RoleSetActivity, is the way forward.
			sureButton.setText("下一步");
			toyNumber.setText("玩具编号：" + toyId);
			back.setVisibility(View.GONE);
		}
		nickNameEditText = (EditText) findViewById(R.id.set_nickName_edittext);
		// Prefills the stored nickname, or an empty string, and puts the cursor at its end.
		String nickName = Preferences.getPrefer(getApplicationContext()).getString("nickName", "");
        nickNameEditText.setText(nickName);
        nickNameEditText.setSelection(nickName.length());
		deleteImage = (ImageButton) findViewById(R.id.set_nickName_delete);
		deleteImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_nickName_back:
			finish();
			break;
		case R.id.set_nickName_delete:
			// Clears only the text field; the stored nickname changes only after a successful
			// request.
			nickNameEditText.setText("");
			break;
		case R.id.set_nickName_sure:
			// Stored in the field because both the background request and the Intent to
			// RoleSetActivity read it from there.
			nickName = nickNameEditText.getText().toString().trim();
			String reg = "[a-zA-Z0-9\u4E00-\u9FA5_]";
			nickName.replaceAll(reg, "");
			if (nickName.equals("")||nickName==null) {
				showToast("昵称不能为空");
			}else if (nickName.length() < 2 || nickName.length() > 8) {
				showToast("昵称长度应为2到8位");
			}else if (!match(nickName)) {
				showToast("昵称只能使用中文、英文或数字");
			}else {
				if (isPersonal) {
					requestSetNickName();
				}else {
					// This screen is not finished here; RoleSetActivity closes it through
					// XihaApplication once setFamilyRole succeeds.
					Intent intent = new Intent();
					intent.setClass(SetNickNameActivity.this, RoleSetActivity.class);
					intent.putExtra("toyId", toyId);
					intent.putExtra("nickName", nickName);
					startActivity(intent);
				}
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 判断昵称是否符合规范，只能包含中文、英文或数字
	 * @param string
	 * 		要处理的字符串
	 * @return
	 * 		符合则返回true；否则返回false
	 */
	private boolean match(String string) {
	    // Same anchored pattern as RoleSetActivity.match: ASCII letters, digits and the given CJK
	    // range, at least one character.
	    String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]+$"; 
	    Pattern pattern = Pattern.compile(regex); 
	    Matcher matcher = pattern.matcher(string);
	    return matcher.matches();
	}
	
	/**
	 * 请求设置昵称，与服务器交互，成功后将nickName保存到Preferences中
	 */
	private void requestSetNickName() {
		if (NetworkUtils.isNetworkAvailable(SetNickNameActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The blocking call runs on a new thread and reads the uid, toyId and nickName
					// fields set earlier.
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().modifyNickName(uid, toyId, nickName);
					String code = response.code;
					if (code.equals("0")) {
						Log.e(TAG, "requestSetNickName success code : " + code + " nickName : " + nickName);
						// The nickname is saved locally only when the server returns "0", and then
						// the screen closes.
						Preferences.getPrefer(getApplicationContext()).putString("nickName", nickName);
						finish();
					} else {
						String info = response.info;
						Log.e(TAG, "requestSetNickName falure code : " + code + " -- info : " + info);
						// The failure toast is posted to the UI thread because this code runs on
						// the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("设置失败");
							}
						});
					}
				}
			}).start();
		} else {
			// When offline, no thread is started and only this toast is shown.
			showToast("网络不可用，请检查网络连接!");
		}
	}
	
	private void showToast(String content) {
		Toast.makeText(SetNickNameActivity.this, content, Toast.LENGTH_SHORT).show();
	}

}
