/*
 * Runs the phone-number login screen, the verification-code request and an upgrade check started
 * in onCreate. Server calls run on new threads. They report back to the UI thread through
 * mHandler, using what codes 1 (code sent), 2 (code request failed) and 3 (login or device lookup
 * failed). A successful login is a chain: login, then push registration and the bound-device
 * query. The device query then picks the next screen by how many bindings come back. Upgrade
 * results arrive through onNewVersion, which can end in a download and the system installer.
 */
package com.midelin.xiha.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.AppVersionInfo;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.upgrade.UpgradeThread;
import com.midelin.xiha.util.Config;
import com.midelin.xiha.util.DownloadUtils;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.util.ToyApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener,UpgradeThread.UpgradeAppVersionCallback{

	private Button identifyingCodeBtn;
	private Button sureBtn;
	private EditText phoneNumberEditText;
	private EditText identifyingCodeEditText;
	/**
	 * Filled from the text fields in onClick just before register() or getVerifyCode() reads them,
	 * including from their worker threads.
	 */
	String phoneNumber;
	String identifying_code;

	/**
	 * Android ID read once in initView; it is sent with the login request and saved to preferences
	 * on success.
	 */
	String clientSN;
	
	/**
	 * Created in onCreate on the UI thread, so messages posted by worker threads are handled on
	 * the UI thread, where dismissing the dialog and showing toasts is allowed.
	 */
	private Handler mHandler;
	
	private AlertDialog mUpgradeConfirmDialog;
	private ProgressDialog mUpgradeDialog;
	private UpgradeThread mUpgradeThread;
	
	private static final String TAG = "LoginActivity";
	
	ProgressHUD mLoadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register);
		
		// Runs before the views are bound; it only does work when the network is available.
		startUpgradeTask();
		
		initView();
		
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Each case closes the loading dialog first, so a failed request never leaves
					// it spinning.
					disMiss();
					showToast("验证码已发送");
					break;
				case 2:
					disMiss();
					showToast("请求验证码失败");
					break;
				case 3:
					disMiss();
					showToast("登录请求失败");
				default:
					break;
				}
			}
			
		};
		
	}
	
	private void initView() {
		
		identifyingCodeBtn = (Button) findViewById(R.id.register_btn_identifying_code);
		identifyingCodeBtn.setOnClickListener(this);
		
		phoneNumberEditText = (EditText) findViewById(R.id.register_et_phoneNumber);
		sureBtn = (Button) findViewById(R.id.register_sure);
		sureBtn.setOnClickListener(this);
		
		identifyingCodeEditText = (EditText) findViewById(R.id.register_et_identifying_code);
		
		// Prefills the number stored under "moblie" by the last successful login, with the cursor
		// at its end; an empty default gives an empty field and selection 0.
		String phone = Preferences.getPrefer(getApplicationContext()).getString("moblie", "");
		phoneNumberEditText.setText(phone);
		phoneNumberEditText.setSelection(phone.length());
		
		clientSN = getAndroidId();
		Log.e(TAG, "clientSN :" + clientSN);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.register_btn_identifying_code:
			phoneNumber = phoneNumberEditText.getText().toString().trim();
			// The loading dialog is shown before validation; getVerifyCode closes it again on each
			// early-exit branch.
			showDialog("");
			getVerifyCode();
			break;
		case R.id.register_sure:
			phoneNumber = phoneNumberEditText.getText().toString().trim();
			identifying_code = identifyingCodeEditText.getText().toString().trim();
			register();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Checks run in order: empty number, then the number pattern, then an empty code. The network
	 * request starts only when all three pass.
	 */
	private void register() {
		
		if ("".equalsIgnoreCase(phoneNumber)) {
			showToast("请输入手机号");
		} else if(!isMobileNO(phoneNumber)){
			showToast("手机号码输入不正确");
		} else {
			if("".equalsIgnoreCase(identifying_code) || identifying_code == null){
				showToast("验证码不能为空");
			} else {
				
				showDialog("登录中...");
				requestRegister(phoneNumber, identifying_code, clientSN, "android");
			}
		}
	}

	private void requestRegister(final String moblie, final String verifyCode,
			final String clientSN, final String clientInfo) {
		
		if(NetworkUtils.isNetworkAvailable(this)){
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Runs off the UI thread; response.code "0" means success and anything else is
					// treated as failure.
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().login(moblie, verifyCode, clientSN, clientInfo);
					String code = response.code;
					if(code.equals("0")) {
						String uid = response.data.optString("uid");
						Log.e(TAG, "register success code : " + code + " uid :" + uid);
						// 将uid 保存在preference
						Preferences.getPrefer(getApplicationContext()).putString("uid", uid);
						Preferences.getPrefer(getApplicationContext()).putString("moblie", moblie);
						Preferences.getPrefer(getApplicationContext()).putString("clientSN", clientSN);
						ToyApp.uid = uid;
						
						Log.e(TAG, ToyApp.pushUid+":"+ToyApp.pushChannelId);
						
						// Fire-and-forget on its own thread; its result does not affect
						// navigation.
						requestSetPush(uid, ToyApp.pushUid, ToyApp.pushChannelId); 
						
						// Chosen navigation happens inside this call; the loading dialog stays up
						// until onDestroy dismisses it.
						requestgetDevInfo(uid, clientSN, ""); // 得到所绑定的设备
						
					} else {
						// Only the UI-side feedback goes through the handler; the failure details
						// go to the log.
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						mHandler.sendMessage(msg);
						
						String info = response.info;
						Log.e(TAG, "register falure code : " + code + " info : " + info);
					}
				}
			}).start();
			
		} else {
			disMiss();
			showToast("网络不可用");
		}
	}

	
	private void getVerifyCode() {
		
		if(NetworkUtils.isNetworkAvailable(this)){
			// Validated against the same pattern as register(), e.g. "13812345678" passes and
			// "12345" shows the error toast.
			if (isMobileNO(phoneNumber)) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						ServerResponse.XIHAServerBaseResponse result = XihaServer.getInstance().getVerifyCode(phoneNumber);
						String code = result.code;
						if(code.equals("0")){
							Log.e(TAG, "getVerifyCode success code : " + code);
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}else {
							String info = result.info;
							Log.e(TAG, "getVerifyCode falure code : " + code + " -- info : " + info);
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}	
					}
					
				}).start();
				
				// 120000 ms at 1000 ms ticks locks the resend button for two minutes. It starts as
				// soon as the request thread is launched, whatever the server answers.
				TimeCount timeCount = new TimeCount(120000, 1000);
				timeCount.start();
			}else {
				disMiss();
				showToast("请输入正确的手机号码!");
			}
		} else {
			disMiss();
			showToast("网络不可用");
		}
	}

	//得到设备所绑定的宝贝
	private void requestgetDevInfo(final String uid, final String clientSN, final String devSN) {
		
		if(NetworkUtils.isNetworkAvailable(this)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					ServerResponse.XIHAgetDevInfoResponse response = XihaServer.getInstance().getDevInfo(uid, clientSN, devSN);
					String code = response.code;
					if(code.equalsIgnoreCase("0")){
						Log.e(TAG, "getDevInfo success code : "+code);
						
						ArrayList<BindInfo> data = response.bindArray;
						// With no binding, the saved nickname, role and toy id are blanked so
						// later screens don't reuse a previous account's toy.
						if(data.isEmpty()){
							Log.e(TAG, "data.isEmpty 未绑定嘻哈熊");
							
							Preferences.getPrefer(getApplicationContext()).putString("nickName", "");
							Preferences.getPrefer(getApplicationContext()).putString("familyRole", "");
							Preferences.getPrefer(getApplicationContext()).putString("toyId", "");
							
							Intent intent = new Intent(LoginActivity.this, ChooseToysActivity.class);
							intent.putExtra("showback", "yes");
							startActivity(intent);
							finish();
							
						} else {
							
							// A single binding is stored directly, including its manager flag, and
							// the user skips the chooser and goes straight to MainActivity.
							if(data.size() == 1) {
								
								Preferences.getPrefer(getApplicationContext()).putString("nickName", data.get(0).getNickName());
								Preferences.getPrefer(getApplicationContext()).putString("toyId", data.get(0).getDevSN());
								Preferences.getPrefer(getApplicationContext()).putString("familyRole", data.get(0).getfamilyRole());
								Preferences.getPrefer(getApplicationContext()).putBoolean("isManager", data.get(0).isManager());
								
								startActivity(new Intent(LoginActivity.this, MainActivity.class));
								finish();
								
							}else {
								
								// Several bindings leave the choice to ChooseToysActivity, and no
								// binding is saved here.
								Intent intent = new Intent(LoginActivity.this, ChooseToysActivity.class);
								intent.putExtra("showback", "yes");
								startActivity(intent);
								finish();
							}
							
						}
						
					}else {
						// A non-"0" code reuses what code 3, so the user sees the same
						// login-failed toast as a rejected login.
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// 登录成功后在工作线程里调用，回到UI线程关对话框和提示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMiss();
					showToast("网络不可用");
				}
			});
		}
		
	}

	/**
	 * Any exception from the call is caught and printed, so push registration failing never breaks
	 * the login flow.
	 */
	private void requestSetPush(final String uid, final String pushUserId, final String pushChannelId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServerResponse.GetPushResponse response = XihaServer.getInstance().setPush(uid, pushUserId, pushChannelId);
					String code = response.code;
					if(code.equals("0")) {
						Log.e(TAG, "push success");
					} else {
						Log.e(TAG, "push failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
	}
	
	/**
     * 验证手机号码
     * @param mobiles
     * @return 是否为有效的手机号码
     */
    public boolean isMobileNO(String mobiles){
    	// Accepts exactly 11 digits beginning 13, 14, 15 or 18. For example, "15912345678"
    	// matches, and "17012345678" or a 10-digit number fails.
    	Pattern pattern=Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9]))\\d{8}$");
    	Matcher matcher=pattern.matcher(mobiles);
    	return matcher.matches();
    }
    
    public String getTelephonyDeviceId() {
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    private String getAndroidId(){
    	return Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
    }
	
	
	private void showToast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	disMiss();
    }
    
    private void showDialog(String content){
		// The dialog is built once with the first content passed. Later calls reuse it and only
		// re-show it, so their content is not applied here.
		if(mLoadingDialog == null || !mLoadingDialog.isShowing()){
			if(mLoadingDialog == null){
				mLoadingDialog = ProcessDialogUtils.showProcessDialog(LoginActivity.this, content, null);
			}
			mLoadingDialog.show();
		}
		
	}
	
	private void disMiss(){
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Does not call super, so Back only closes the loading dialog and never finishes this screen
	 * by itself.
	 */
	@Override
	public void onBackPressed() {
		disMiss();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
            
        // Every key event returns false, so no key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            	disMiss();
                exitByTwoClick();  
        }  
        return false;  
    }  
    /**
     * Static, so the two-press window is shared by every instance of this screen.
     */
    private static Boolean isExit = false;  
    
    private void exitByTwoClick() {  
        // The first Back press sets the flag, and a Timer thread clears it 2000 ms later. A second
        // press within those two seconds finishes every registered activity and ends the process.
        if (!isExit) {  
        	
            isExit = true;  
            showToast("再按一次退出程序");  
            Timer timer = new Timer();  
            timer.schedule(new TimerTask() {  
                @Override  
                public void run() {  
                    isExit = false;  
                }  
            }, 2000);  
  
        } else {  
        	
        	XihaApplication.getInstance().finishAllActivity(getApplicationContext());
            System.exit(0);  
        }  
    }

	
	/**
	 * Drives the resend button label: it is disabled on each tick and re-enabled when the count
	 * ends.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			identifyingCodeBtn.setClickable(true);
			identifyingCodeBtn.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			identifyingCodeBtn.setClickable(false);
			// Integer division turns the remaining time into whole seconds, e.g. 119400 ms shows
			// 119.
			identifyingCodeBtn.setText(millisUntilFinished/1000 + "秒");
		}
	}
	
	@Override
	public void onNewVersion(final AppVersionInfo version) {
		
		// Only a response with code "0" is compared; a null version or any other code is ignored
		// silently.
		if(version!= null && version.code.equals("0")){
			
			int currentVersion = getVersion();
			// The server's version string is parsed as an integer and compared with the installed
			// versionCode. For example, installed 5 and server "6" shows the dialog, and "5" does
			// nothing.
			int serverVersion = Integer.valueOf(version.data.ver);

			if(currentVersion < serverVersion){
				
				// The dialog is posted to the UI thread because this callback is treated as
				// arriving from the upgrade thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showUpgradeDialog(version);
					}
				});
			}
		}
	}
	
	private void startUpgradeTask() {
		if(NetworkUtils.isNetworkAvailable(this)){
			if(mUpgradeThread == null){
				mUpgradeThread = new UpgradeThread(this, this);
			}
			mUpgradeThread.start();
		}
		
	}
	
	private void upgradeProgressDialog(){
		
		if(mUpgradeDialog == null){
			mUpgradeDialog = new ProgressDialog(this);
		}
	
		// The title, style and max are only applied while the dialog is hidden. The max is 100, so
		// progress values are read on a 0–100 scale.
		if(!mUpgradeDialog.isShowing()){
			mUpgradeDialog.setTitle("升级中");
			mUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mUpgradeDialog.setMax(100);
		}
	}
	
	public void install(File apkFile) {
		// Finishes this screen first. NEW_TASK lets the installer start on its own, outside this
		// activity's task.
		finish();
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void showUpgradeDialog(final AppVersionInfo version) {

		mUpgradeConfirmDialog = new AlertDialog.Builder(this)
				.setTitle("升级提示")
				.setMessage("有新版本：v"+version.data.verName)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						doUpgrade(version);
					}
				})
				.create();
		mUpgradeConfirmDialog.show();
	}
	
	private void doUpgrade(final AppVersionInfo version){
		
		File destDir = new File(Config.PATH_UPGRADE);
		
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		
			// A fresh empty file replaces any earlier download at the same path before the
			// download writes into it.
			final File upgradeAPK = new File(destDir + "/xihakids.apk");
			try {
				if(upgradeAPK.exists()){
					upgradeAPK.delete();
				}
				
				upgradeAPK.createNewFile();
			
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					
					DownloadUtils.download(version.data.url, upgradeAPK, false, new DownloadUtils.DownloadListener() {
						
						@Override
						public void downloading(final int progress) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The progress dialog is made lazily on the first progress
									// callback, so nothing appears until bytes start arriving.
									if(mUpgradeDialog == null){
										upgradeProgressDialog();
									}

									if(!mUpgradeDialog.isShowing()){
										mUpgradeDialog.show();
									}
									mUpgradeDialog.setProgress(progress);
								}
							});
						}
						
						@Override
						public void downloaded() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The progress dialog is closed before install() finishes the
									// activity.
									if (mUpgradeDialog != null) mUpgradeDialog.dismiss();
									install(upgradeAPK);
								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
	
	// 获取版本号
	private int getVersion() {
		// Stays 0 if the package lookup fails, and then any positive server version counts as
		// newer.
		int i = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
}
