/*
 * Shows the signed-in user's profile for the bound toy: phone number, nickname, family role, toy
 * id and a QR code that encodes that id. initView reads the stored toy id once, wires the click
 * handlers and renders the QR bitmap sized to the screen. onResume refreshes the nickname, role
 * and id text each time the screen comes back, so values edited in the nickname or role screens
 * show up. One onClick switch routes every tap. Unbinding calls the server on a worker thread; on
 * success it clears the stored toy data, deletes the local binding record and restarts at toy
 * selection. Logging out clears the stored session keys and returns to the login screen.
 */
package com.midelin.xiha.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;

import java.util.Hashtable;

public class PersonalInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "PersonalInformationActivity";
	/**
	 * Static, so it is shared by every instance; initView sets it from the current display width
	 * in pixels.
	 */
	private static int width;
	private TextView phoneNumber, nickName, bearNumber,identity,role;
	private RelativeLayout rl_familyManagement, rl_nickName,rl_role;
	private Button logButton;
	private String nName;

	/**
	 * Read once in initView and reused by the QR code, the unbind request, the role screen extra
	 * and onResume; if another screen changes the stored "toyId", this field keeps the old value
	 * until the activity is recreated.
	 */
	private String toyId;
	private ImageView unBindDev;
	/**
	 * Static and overwritten in initView, so the last computed size persists across instances; for
	 * example a 1080 px wide display gives 2 * 1080 / 3 = 720.
	 */
	private static int QRCODE_SIZE = 400;
	private ImageView QRImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is added, so this
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registering with the application lets finishAllActivity close this screen during logout
		// or unbind.
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personal_information);
		initView();
	}

	private void initView() {
		toyId = Preferences.getPrefer(getApplicationContext()).getString("toyId",
				"");
		findViewById(R.id.information_back).setOnClickListener(this);
		unBindDev = (ImageView) findViewById(R.id.information_unbindDev);
		unBindDev.setOnClickListener(this);
		
		rl_familyManagement = (RelativeLayout) findViewById(R.id.information_rl_family_management);
		rl_familyManagement.setOnClickListener(this);
		phoneNumber = (TextView) findViewById(R.id.information_phoneNumber);
		// The key "moblie" is used exactly as spelled; the same spelling must be used wherever it
		// is written.
		phoneNumber.setText(Preferences.getPrefer(getApplicationContext()).getString("moblie",
				""));
		
		role=(TextView) findViewById(R.id.information_role);
		rl_role=(RelativeLayout) findViewById(R.id.information_rl_role);
		rl_role.setOnClickListener(this);
		identity=(TextView) findViewById(R.id.information_identity);
		
		rl_nickName = (RelativeLayout) findViewById(R.id.information_rl_nickName);
		rl_nickName.setOnClickListener(this);
		nickName = (TextView) findViewById(R.id.information_nickName);
		logButton = (Button) findViewById(R.id.information_log_out);
		logButton.setOnClickListener(this);
		bearNumber = (TextView) findViewById(R.id.information_bearNumber);
		QRImage = (ImageView) findViewById(R.id.information_qr_image);

		WindowManager wm = getWindowManager();

		width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				2 * width / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 20;
		// the QR code is rendered at two thirds of the screen width
		QRCODE_SIZE = 2 * width / 3;
		// createQRCodeBitmap returns null if encoding fails, and setImageBitmap(null) then leaves
		// the image view empty.
		Bitmap bm = createQRCodeBitmap();
		QRImage.setImageBitmap(bm);
	}

	@Override
	public void onClick(View v) {
		Intent i ;
		switch (v.getId()) {
		case R.id.information_back:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.information_unbindDev:
			unBindDev();
			break;
		case R.id.information_rl_role:
			 i=new Intent(PersonalInformationActivity.this,RoleSetActivity.class);
			 i.putExtra("familyRole", "000");
			 i.putExtra("toyId", toyId);
			 startActivity(i);
			break;
		case R.id.information_rl_nickName:
			Intent intent = new Intent(PersonalInformationActivity.this,
					SetNickNameActivity.class);
			intent.putExtra("toyId", "000");
			startActivity(intent);
			break;
		case R.id.information_rl_family_management:
			showToast("敬请期待");
			break;
		case R.id.information_log_out:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否退出登录？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Logout clears the in-memory uid and writes empty strings to
									// the four stored keys, so later reads that default to "" find
									// no session.
									ToyApp.uid = null;
									Preferences.getPrefer(
											getApplicationContext()).putString(
											"uid", "");
									Preferences.getPrefer(
											getApplicationContext()).putString(
											"nickName", "");
									Preferences.getPrefer(
											getApplicationContext()).putString(
											"familyRole", "");
									Preferences.getPrefer(
											getApplicationContext()).putString(
											"toyId", "");
									// Closes every registered activity first, then opens the login
									// screen and finishes this one, so back navigation cannot
									// return to the signed-in screens.
									XihaApplication.getInstance()
											.finishAllActivity(
													getApplicationContext());
									startActivity(new Intent(
											PersonalInformationActivity.this,
											LoginActivity.class));
									finish();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

			builder.create().show();
			break;
		default:
			break;
		}
	}

	private void unBindDev() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认解除绑定设备：" + toyId)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int id) {
								// Network availability is checked on the UI thread; when it is
								// unavailable, only a toast is shown and no request is sent.
								if (NetworkUtils
										.isNetworkAvailable(getApplicationContext())) {
									// The server call runs off the main thread because Android
									// disallows network I/O on the UI thread.
									new Thread(new Runnable() {
										public void run() {
											String uid = Preferences
													.getPrefer(
															getApplicationContext())
													.getString("uid", "");
											ServerResponse.XIHAServerBaseResponse response = XihaServer
													.getInstance().unbindDev(
															uid, toyId);
											String code = response.code;
											// A response code of "0", compared ignoring case, is
											// treated as success; any other code falls through to
											// the failure branch.
											if (code.equalsIgnoreCase("0")) {
												Log.e(TAG,
														"unbindDev success code : "
																+ code);
												// The stored "toyId" is cleared, but the toyId field
												// still holds the id, which the BindInfo deletion
												// below relies on.
												Preferences
														.getPrefer(
																getApplicationContext())
														.putString("nickName",
																"");
												Preferences
														.getPrefer(
																getApplicationContext())
														.putString("toyId", "");

												XihaApplication mApp = (XihaApplication) getApplication();
												// A BindInfo carrying only the toy id, with every
												// other field empty, is passed to the database
												// helper's delete.
												BindInfo item = new BindInfo(
														"", "", "", toyId, "");
												mApp.getDBHelper().delete(item);

												XihaApplication
														.getInstance()
														.finishAllActivity(
																getApplicationContext());
												startActivity(new Intent(
														PersonalInformationActivity.this,
														ChooseToysActivity.class));
												finish();
												dialog.dismiss();
											} else {
												// Declared final so the UI-thread Runnable can
												// capture it; a toast is shown only when the server
												// supplies a non-empty message.
												final String info = response.info;
												Log.e(TAG,
														"unbindDev falure code : "
																+ code
																+ " -- info : "
																+ info);
												if (!info.equals("")) {
													// The toast is posted to the UI thread because this
													// code runs on the worker thread.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showToast(info);
														}
													});
												}
											}
										}
									}).start();
								} else {
									showToast("请求网络失败，请重试！");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to a default nickname when none has been stored.
		nName = Preferences.getPrefer(this).getString("nickName", "嘻哈熊");
		nickName.setText(nName);
		bearNumber.setText(toyId);
		String familyRole = Preferences.getPrefer(getApplicationContext()).getString("familyRole",
				"");
		role.setText(familyRole);
		
		boolean isManager=true;
		
		if(isManager){
			identity.setText("管理员");	
		}else{
			identity.setText("家庭成员");
		}
		
	}

	/**
	 * Encodes toyId as a QR code with the highest (H) error-correction level and UTF-8 characters,
	 * then converts the BitMatrix to ARGB pixels: set modules become opaque black and all others
	 * opaque white. It returns null if ZXing throws a WriterException.
	 */
	private Bitmap createQRCodeBitmap() {
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(toyId,
					BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, qrParam);
			// The loops use the matrix's own dimensions rather than QRCODE_SIZE, so the pixel
			// array always matches what was encoded.
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] data = new int[w * h];

			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bitMatrix.get(x, y)) {
						// Pixels are stored row-major; for example, with w = 720 the module at x =
						// 3, y = 2 goes to index 2 * 720 + 3 = 1443.
						data[y * w + x] = 0xff000000;
					} else {
						data[y * w + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Offset 0 and stride w match the row-major layout of data, with one row of w pixels
			// after another.
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Uses the application context, so a toast still showing after the activity closes does not
	 * hold a reference to it.
	 */
	private void showToast(String content){
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
}
