/*
 * Shows the bound toy's id as text and as a fixed-size QR code, and lets the user unbind it.
 * onCreate loads the stored "toyId" into bearNumber before initView and QR generation, which both
 * read it. Unbinding asks for confirmation and checks the network, then calls the server on a
 * worker thread. On success it clears the stored nickname and toy id, deletes the local binding
 * record, closes registered activities and opens toy selection. On failure it logs the server's
 * code and message and shows a fixed toast.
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
import android.widget.ImageView;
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

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "QRCodeActivity";
	/**
	 * The QR code is always requested at 500 by 500 pixels, whatever the screen size.
	 */
	private static final int QRCODE_SIZE = 500;
	/**
	 * bearNumber is the current toy id, read from the stored "toyId" in onCreate.
	 */
	String bearNumber = ToyApp.toyId;
	private ImageView qrCode_image,unBindDev;
	private TextView bearNumberText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		// Must run before initView and createQRCodeBitmap, since both read bearNumber; this
		// replaces the initial ToyApp.toyId value.
		bearNumber = Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
		initView();

		Bitmap bm = createQRCodeBitmap();
		// A null bitmap from a failed encoding leaves the image view empty.
		qrCode_image.setImageBitmap(bm);
	}

	private void initView() {
		findViewById(R.id.qr_code_back).setOnClickListener(this);
		qrCode_image = (ImageView) findViewById(R.id.qr_code_image);
		bearNumberText = (TextView) findViewById(R.id.qr_code_bearNumber);
		bearNumberText.setText(bearNumber);
		unBindDev = (ImageView) findViewById(R.id.qr_code_unbindDev);
		unBindDev.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_code_back:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.qr_code_unbindDev:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The confirmation message includes the toy id that will be unbound.
			builder.setMessage("确认解除绑定设备：" + bearNumber)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int id) {
									if (NetworkUtils
											.isNetworkAvailable(getApplicationContext())) {
										// The request runs on a worker thread because network I/O
										// is not allowed on the UI thread.
										new Thread(new Runnable() {
											public void run() {
												String uid = Preferences
														.getPrefer(
																getApplicationContext())
														.getString("uid", "");
												ServerResponse.XIHAServerBaseResponse response = XihaServer
														.getInstance().unbindDev(
																uid, bearNumber);
												String code = response.code;
												// Only a code of "0", compared ignoring case, counts
												// as success.
												if (code.equalsIgnoreCase("0")) {
													Log.e(TAG,
															"unbindDev success code : "
																	+ code);
													Preferences
															.getPrefer(
																	getApplicationContext())
															.putString("nickName",
																	"");
													// Clearing the stored id leaves the bearNumber field
													// intact, so the BindInfo deletion below still
													// receives the id.
													Preferences
															.getPrefer(
																	getApplicationContext())
															.putString("toyId", "");

													XihaApplication mApp = (XihaApplication) getApplication();
													BindInfo item = new BindInfo(
															"", "", "", bearNumber, "");
													mApp.getDBHelper().delete(item);

													// Closes the registered activities before opening
													// toy selection, so the user cannot navigate back to
													// screens for the unbound toy.
													XihaApplication
															.getInstance()
															.finishAllActivity(
																	getApplicationContext());
													startActivity(new Intent(
															QRCodeActivity.this,
															ChooseToysActivity.class));
													finish();
													dialog.dismiss();
												} else {
													// The server's message is only logged; the user
													// always sees the same fixed failure toast.
													String info = response.info;
													Log.e(TAG,
															"unbindDev falure code : "
																	+ code
																	+ " -- info : "
																	+ info);
													// The toast is posted to the UI thread from the
													// worker thread.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showToast("解除绑定失败");
														}
													});
												}
											}
										}).start();
									} else {
										// When the network is unavailable, a toast is shown and no
										// thread or request is started.
										showToast("网络不可用");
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
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same pixel conversion as the profile screen but at the fixed QRCODE_SIZE, returning
	 * null if encoding fails.
	 */
	private Bitmap createQRCodeBitmap() {
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(bearNumber,
					BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, qrParam);
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] data = new int[w * h];

			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bitMatrix.get(x, y)) {
						data[y * w + x] = 0xff000000;
					} else {
						data[y * w + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}

		return null;
	}
	private void showToast(String content){
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();;
	}
}
