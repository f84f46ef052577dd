/*
 * The camera's life follows the preview surface. surfaceCreated opens the camera and starts frames
 * flowing to onPreviewFrame, and surfaceDestroyed and onDestroy release it. Each frame is decoded
 * on its own: a failed decode waits for the next frame, and a success releases the camera before
 * leaving, so no later frames are delivered.
 */
package com.midelin.xiha.net;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.XihaApplication;

/**
 * Scans the toy's QR code: camera preview frames are decoded with zxing; the first decoded code
 * opens ScanResultActivity with the code as extra "result", and this screen closes.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Null whenever no camera is held, which is what lets releaseCamera run at most once per open.
	 */
	Camera camera;
	/**
	 * One reader, reused across frames.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure in these steps, such as no usable camera, lands in the catch, which
			// shows a toast and closes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Reads the preview size for each frame so the luminance source matches the buffer's
		// dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The Y plane of an NV21 frame is its luminance.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false))));
			// Released before the next screen starts, so the callback stops and the camera is no
			// longer held.
			releaseCamera();
			Intent i = new Intent(this, ScanResultActivity.class);
			i.putExtra("result", result.getText());
			startActivity(i);
			finish();
		} catch (ReaderException e) {
			// No code in this frame; wait for the next one.
		}
	}

	/**
	 * Clears the callback before stopping so no frame arrives during teardown; a second call does
	 * nothing because camera is then null.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}
}
