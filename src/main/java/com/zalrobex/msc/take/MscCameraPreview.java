/*
 * Runs a full-screen camera preview, takes one photo at a time, shows it over the preview and
 * writes its bytes to a cache file. The camera needs both a surface and a resumed activity.
 * openCamera is therefore tried from surfaceCreated and onResume, does nothing until both hold,
 * and onPause releases the camera. Confirming passes the bitmap through GVariables.bp2 and the
 * file path and scan details to UpLoadImgActivity, then closes this screen.
 */
package com.zalrobex.msc.take;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：拍摄假货照片。拍照后预览，确认则交给 UpLoadImgActivity 填写举报内容。
 */
public class MscCameraPreview extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * Non-null only between a successful Camera.open and the next onPause.
	 */
	private Camera mCamera;
	/**
	 * Null while there is no surface; openCamera waits until one arrives.
	 */
	private SurfaceHolder mHolder;
	private ImageView mPhotoView;
	/**
	 * The last photo decoded; pushPic does nothing while it is null.
	 */
	private Bitmap mPhoto;
	/**
	 * Cache file holding the same JPEG bytes as mPhoto, or null if writing failed.
	 */
	private File mPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.take_camera);
		mPhotoView = (ImageView) findViewById(R.id.img_img);
		((SurfaceView) findViewById(R.id.surface_camera)).getHolder().addCallback(this);
		findViewById(R.id.getPic).setOnClickListener(this);
		findViewById(R.id.pushPic).setOnClickListener(this);
		findViewById(R.id.backPic).setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause and opened again through onResume.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void openCamera() {
		// The guard lets the two callers run in either order; whichever finds a surface and no
		// open camera opens it.
		if (mCamera != null || mHolder == null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			// On failure only a toast is shown; the screen stays open, and getPic has no effect
			// while mCamera is null.
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getPic:
			if (mCamera != null) {
				// Only the JPEG callback is given, so shutter and raw data are not handled.
				mCamera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						showPhoto(data);
						// The preview stops after a picture is taken, so it is restarted to allow
						// another shot.
						camera.startPreview();
					}
				});
			}
			break;
		case R.id.pushPic:
			if (mPhoto != null) {
				toUpload();
			}
			break;
		case R.id.backPic:
			finish();
			break;
		}
	}

	/** 显示拍到的照片，并存到缓存文件 */
	void showPhoto(byte[] data) {
		// A decode failure sets mPhoto to null, dropping any earlier photo, and changes nothing
		// else.
		mPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (mPhoto == null) {
			return;
		}
		mPhotoView.setImageBitmap(mPhoto);
		mPhotoView.setVisibility(View.VISIBLE);
		try {
			// The timestamp gives each shot its own file name; this code deletes no earlier files.
			mPhotoFile = new File(getCacheDir(), "take_" + System.currentTimeMillis());
			FileOutputStream out = new FileOutputStream(mPhotoFile);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Without a file, the upload screen still opens, just without the "file" extra.
			mPhotoFile = null;
		}
	}

	private void toUpload() {
		GVariables.getInstance().bp2 = mPhoto;
		Intent in = getIntent();
		Intent itb = new Intent(this, UpLoadImgActivity.class);
		if (mPhotoFile != null) {
			itb.putExtra("file", mPhotoFile.getAbsolutePath());
		}
		// Uses the "code" extra, or "result" when there is none.
		String code = in.getStringExtra("code") != null ? in.getStringExtra("code") : in.getStringExtra("result");
		// The other scan extras are copied only when a code was found.
		if (code != null) {
			itb.putExtra("code", code);
			itb.putExtra("format", in.getStringExtra("format"));
			itb.putExtra("oldsd", in.getSerializableExtra("oldsd"));
			itb.putExtra("tagg", in.getBooleanExtra("tagg", false));
			itb.putExtra("back", in.getStringExtra("back"));
		}
		startActivity(itb);
		// Finished so that back from the upload screen does not return here.
		finish();
	}
}
