/*
 * Lets the user type or pick a family role for a toy, either as one step of binding a toy or as a
 * personal edit. initView reads toyId, nickName and familyRole from the launching Intent, and a
 * familyRole extra of "000" selects personal mode. On confirm the trimmed text is checked by
 * match. Personal mode then calls bindDev with the stored uid and nickName; the bind flow calls
 * setFamilyRole and opens BindSuccessActivity. Both server calls block on a new thread, and toasts
 * and navigation are posted back with runOnUiThread.
 */
package com.midelin.xiha.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class RoleSetActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RoleSetActivity";
	private ImageButton roleChose;
	private EditText role;
	private Button sureBtn;
	private RelativeLayout back;
	private TextView toyNumber;
	/**
	 * Set once in initView from the familyRole extra; it decides which server call the confirm
	 * button makes and whether the back area is shown.
	 */
	boolean isPersonal = false;
	String toyId,nickName;
	/**
	 * Holds the Intent extra only long enough to choose the mode; initView then overwrites it with
	 * the value stored in Preferences.
	 */
	String familyRole;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registering with XihaApplication lets another screen close this one by class, as
		// requestSetFamilyRole does for SetNickNameActivity.
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_role_set);
		initView();
	}
	
	private void initView(){
		back  = (RelativeLayout)findViewById(R.id.role_set_back);
		
		roleChose = (ImageButton)findViewById(R.id.role_set_role_chose);
		roleChose.setOnClickListener(this);
		
		sureBtn = (Button)findViewById(R.id.role_set_sure);
		sureBtn.setOnClickListener(this);
		
		toyNumber = (TextView)findViewById(R.id.role_set_text_toy_number);
		Intent intent = getIntent();
		toyId = intent.getStringExtra("toyId");
		nickName = intent.getStringExtra("nickName");
		toyNumber.setText(toyId);
		
		role = (EditText)findViewById(R.id.role_set_role);
		familyRole = intent.getStringExtra("familyRole");
		
		// Only the exact string "000" enables personal mode. A null extra, as when
		// SetNickNameActivity starts this screen without familyRole, takes the bind branch: the
		// button reads 下一步 and back is hidden with no listener.
		if(familyRole!=null&&familyRole.equals("000")){
			isPersonal = true;
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
		}else{
			isPersonal = false;
			sureBtn.setText("下一步");
			back.setVisibility(View.GONE);
		}
		
		// The text field shows the saved role, or an empty string if none was saved, not the
		// Intent extra.
		familyRole = Preferences.getPrefer(getApplicationContext()).getString("familyRole", "");
		role.setText(familyRole);
		role.setOnClickListener(this);
		role.setSelection(role.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.role_set_back:
			finish();
			break;
		case R.id.role_set_role_chose:
			// A chosen entry is only copied into the EditText, so the user can still change it;
			// confirm validates whatever text is there.
			final CharSequence[] items = {"爸爸","妈妈","爷爷","奶奶","哥哥","姐姐"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择您的家庭角色")
					.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							role.setText(items[which]);
							role.setSelection(role.length());
							dialog.dismiss();
						}
					});
			AlertDialog dlg = builder.create();
			dlg.show();
			break;
		case R.id.role_set_sure:
			// Trimming makes a role of only spaces count as empty; "  爸爸 " becomes "爸爸", passes
			// match and is sent.
			final String roleName = role.getText().toString().trim();
			if (roleName.equalsIgnoreCase("")) {
				showToast("家庭角色不能为空");
			}else if (!match(roleName)) {
				showToast("角色只能使用中文、英文或数字");
			}else {
				final String uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
				if (isPersonal) {
					// Personal mode ignores the nickName extra and sends the nickname stored in
					// Preferences.
					nickName = Preferences.getPrefer(getApplicationContext()).getString("nickName", "");
					requestSetRole(uid,toyId,nickName,roleName);
				}else {
					requestSetFamilyRole(uid, roleName);
				}
			}
		default:
			break;
		}
	}
	/**
	 * 判断字符串是否符合规范，只能包含中文、英文或数字
	 * @param string
	 * 		要处理的字符串
	 * @return
	 * 		符合则返回true；否则返回false
	 */
	private boolean match(String string) {
	    // Anchored with ^...$ and +, so an empty string fails and a single space anywhere fails;
	    // for example "Dad1" passes and "Dad 1" does not.
	    String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]+$"; 
	    Pattern pattern = Pattern.compile(regex); 
	    Matcher matcher = pattern.matcher(string);
	    return matcher.matches();
	}
	
	/**
	 * 请求设置家庭角色
	 * @param uid
	 * @param familyRole
	 */
	private void requestSetFamilyRole(final String uid, final String familyRole) {
		// The network check runs on the UI thread before any thread is started, so no request is
		// made while offline.
		if (NetworkUtils.isNetworkAvailable(RoleSetActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// setFamilyRole is called off the UI thread; success is the code string "0",
					// compared ignoring case.
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().setFamilyRole(uid, familyRole);
					String code = response.code;
					if (code.equalsIgnoreCase("0")) {
						Log.e(TAG, "setFamilyRole success code :"+code);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(RoleSetActivity.this,BindSuccessActivity.class);
								intent.putExtra("toyId", toyId);
								intent.putExtra("nickName", nickName);
								intent.putExtra("familyRole", familyRole);
								startActivity(intent);
								finish();
								// Asks XihaApplication to close the SetNickNameActivity that
								// opened this screen in the bind flow.
								XihaApplication.getInstance().finishActivity(SetNickNameActivity.class);
							}
						});
					}else {
						final String info = response.info;
						Log.e(TAG, "setFamilyRole falure code :"+code+" info :" + info);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("设置角色失败");
							}
						});
					}
				}
			}).start();
		}else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("网络不可用");
				}
			});
			
		}
	}
	/**
	 * 绑定设备并设置家庭角色
	 * @param uid
	 * @param toyId
	 * @param nickName
	 * @param familyRole
	 */
	private void requestSetRole(final String uid,final String toyId,final String nickName,final String familyRole){
		if (NetworkUtils.isNetworkAvailable(RoleSetActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// bindDev sends uid, toy id, nickname and role in one request.
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().bindDev(uid, toyId, nickName, familyRole);
					String code = response.code;
					if (code.equalsIgnoreCase("0")) {
						Log.e(TAG, "setRole success code : "+code);
						// The role is saved only on code "0", so the next visit prefills it.
						Preferences.getPrefer(getApplicationContext()).putString("familyRole", familyRole);
						finish();
					}else {
						String info = response.info;
						Log.e(TAG, "setRole falure code : "+code+" -- info : "+info);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("设置角色失败");
							}
						});
					}
				}
			}).start();
		}else {
			showToast("网络不可用");
		}
	}
	
	private void showToast(String content){
		// Uses the application context, so the toast does not depend on this activity still being
		// open.
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
	
}
