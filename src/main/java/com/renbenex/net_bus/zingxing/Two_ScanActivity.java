/*
 * A QR scanner screen. onResume opens the camera, and the preview starts once both the camera and
 * the preview surface exist: whichever of them is ready second starts it. Each preview frame is
 * decoded with a ZXing QR reader. The camera is released in onPause, in onDestroy and after the
 * first successful decode. That decoded text goes back as the "code" extra with RESULT_OK and the
 * activity finishes; until then it keeps scanning.
 */
package com.renbenex.net_bus.zingxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;

/**
 * Shows the camera preview and decodes each preview frame as a QR code. The first text found is
 * returned in the "code" extra with RESULT_OK.
 */
public class Two_ScanActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	Camera camera;
	SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks, so startPreview is called only while a surface
	 * exists.
	 */
	boolean hasSurface;
	QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_scan);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		// Push buffers are what older Android versions need for a camera preview surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// open can throw, for example when the camera is in use, or return null when there is
			// no back camera. Both cases leave camera null and show the toast.
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera == null) {
			showToast("无法打开摄像头");
			return;
		}
		// Set before the preview starts, so frames reach onPreviewFrame from the first one on.
		camera.setPreviewCallback(this);
		if (hasSurface)
			startPreview();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first, so no frame is delivered for a camera that is about
			// to be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame can still arrive after releaseCamera has set the field to null; it is ignored
		// instead of being decoded.
		if (this.camera == null || data == null)
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result = null;
		try {
			// The reader throws when a frame holds no QR code, so most frames end in the catch
			// block below.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new YuvSource(data, size.width, size.height))));
		} catch (Exception e) {
			// No code in this frame.
		} finally {
			// Clears the reader's state, so each frame is decoded on its own.
			reader.reset();
		}
		if (result == null || result.getText() == null)
			return;
		// Released before the result is set, so no later frame can deliver a second result.
		releaseCamera();
		Intent intent = new Intent();
		intent.putExtra("code", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The luminance plane of an NV21 preview frame: its first width*height bytes.
	 */
	static class YuvSource extends LuminanceSource {
		/**
		 * The whole NV21 frame; only its first width*height bytes, the luminance plane, are read.
		 */
		byte[] yuv;

		YuvSource(byte[] yuv, int width, int height) {
			super(width, height);
			this.yuv = yuv;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			int width = getWidth();
			if (row == null || row.length < width)
				row = new byte[width];
			// Row y starts at byte y*width: with width 640, row 2 starts at byte 1280.
			System.arraycopy(yuv, y * width, row, 0, width);
			return row;
		}

		@Override
		public byte[] getMatrix() {
			int area = getWidth() * getHeight();
			// Hands back the buffer itself when it is exactly the luminance plane; otherwise it
			// copies the first width*height bytes and leaves out the colour data after them.
			if (yuv.length == area)
				return yuv;
			byte[] matrix = new byte[area];
			System.arraycopy(yuv, 0, matrix, 0, area);
			return matrix;
		}
	}
}
