/*
 * Holds the camera only while the activity is resumed: onResume opens it and attaches this
 * activity as the preview callback, while onPause and each exit path release it through
 * closeCamera. Each preview frame is decoded by one shared reader, and the first successful decode
 * ends the activity with the scanned text.
 */
package com.garlator.bacteria.main;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描条码/二维码：打开摄像头，逐帧解码预览画面；解码成功后以结果码200返回，
 * 扫描内容放在 extra "scanResult" 里。fromActivity 为 "checkin"（签到二维码）或 "binding"（儿童条码）。
 */
public class CameraCaptureActivity extends BasicActivity implements Camera.PreviewCallback {
	private Camera camera;
	private SurfaceView previewView;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scancode);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		TextView txtResult = (TextView) findViewById(R.id.txtResult);
		txtResult.setText("checkin".equals(getIntent().getStringExtra("fromActivity"))
				? R.string.pleasescanhospitalqrcode : R.string.scan_for_binding);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(previewView.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever part of the camera was opened before the failure, so a later
			// resume can open it again.
			closeCamera();
			((TextView) findViewById(R.id.txtResult)).setText("无法打开摄像头");
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame with a released camera; the null check makes repeated calls do
			// nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The whole frame is the crop window, and its first width*height bytes are read as
			// luminance, the Y plane at the start of the default NV21 preview format.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The camera is closed before finishing, so no later frame can decode again and
			// overwrite the result.
			closeCamera();
			setResult(200, new Intent().putExtra("scanResult", text));
			finish();
		} catch (ReaderException e) {
			// 这一帧没有可识别的条码，等下一帧
		} finally {
			reader.reset();
		}
	}
}
