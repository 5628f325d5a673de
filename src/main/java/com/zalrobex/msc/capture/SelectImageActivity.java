/*
 * Opens the system picker for an image and decodes the chosen file at reduced size. It stores the
 * bitmap in GVariables.bp, which ProductResultActivity later reads for the scan record, and starts
 * ImgDecodeAcitvity with "tagslect" set and "tagg" passed through. A flag saved in
 * onSaveInstanceState stops a recreated instance from opening the picker again. firstIn makes any
 * resume after the first one close the screen.
 */
package com.zalrobex.msc.capture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

/**
 * 从相册选择图片，缩小后交给 ImgDecodeAcitvity 解码。
 */

public class SelectImageActivity extends BaseActivity {
	private static final String TAG = SelectImageActivity.class.getSimpleName();
	/**
	 * Matched in onActivityResult; results carrying any other request code are ignored here.
	 */
	public static int REQUEST_CODE_DECODE_FROM_PICTURE = 1;
	public static int REQUEST_CODE_TAKE_PHOTO = 2;
	private static final String SCREEN_ORIENTATION = "screen_orientation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 如果是正常启动，那么就不需要屏蔽之后的流程
		if ((savedInstanceState == null || savedInstanceState.getBoolean(
				SCREEN_ORIENTATION, false) == false)) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_CODE_DECODE_FROM_PICTURE);
		} else {
			firstIn = false;
		}
	}

	/**
	 * A recreated instance starts with this cleared. Any resume after the first one finishes the screen,
	 * which covers a picker closed without a result.
	 */
	private boolean firstIn = true;// 默认首次进入

	@Override
	protected void onResume() {
		super.onResume();
		if (firstIn) {// 首次进入
			firstIn = false;
		} else {
			// 其他情况下直接结束
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written on every save so that onCreate can tell a recreation from a first launch.
		outState.putBoolean(SCREEN_ORIENTATION, true);
		super.onSaveInstanceState(outState);
	}

	private Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted from onActivityResult when resolving the path or decoding the file throws.
			case 1: // 没有找到
				Toast.makeText(SelectImageActivity.this,R.string.not_found_picture, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns no data, so nothing is decoded; the following resume closes the
		// screen.
		if (data != null && requestCode == REQUEST_CODE_DECODE_FROM_PICTURE) {
			// The previous shared bitmap is recycled before it is replaced, so only one picked
			// image is held at a time.
			if (GVariables.getInstance().bp != null) {
				GVariables.getInstance().bp.recycle();
				GVariables.getInstance().bp = null;
			}

			boolean isBin = false;
			Bitmap localbmp = null;
			Uri mImageCaptureUri = data.getData();
			this.getContentResolver();
			try {
				isBin = false;
				if (isBin && localbmp != null) {
					localbmp.recycle();
					localbmp = null;
				}

				String imgPath = this.getPath(mImageCaptureUri);

				localbmp = this.lessenUriImage(imgPath);

			} catch (Exception e) {

				// After the toast the flow continues, so the decoder screen can start with a null
				// bitmap.
				Message message = new Message();
				message.what = 1;
				mShowHandler.sendMessage(message);
			}

			Intent intent = new Intent();

			GVariables.getInstance().bp = localbmp;

			intent.putExtra("tagslect", true);
			intent.putExtra("tagg", getIntent().getBooleanExtra("tagg", false));
			intent.setClass(this, ImgDecodeAcitvity.class);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获得图片的地址
	 * 
	 * @param uri
	 *            URI.
	 * @return 图片路径地址。
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Returns the file path from the DATA column of the first row for the URI.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 按图片高度约 500 像素计算采样率，缩小读取图片。
	 * 
	 * @param pathName
	 *            图片路径
	 * @return 缩小后的位图
	 */
	public static final Bitmap lessenUriImage(String pathName) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only reads the dimensions into options; no pixels are decoded.
		BitmapFactory.decodeFile(pathName, options);
		options.inJustDecodeBounds = false; // 计算缩放比
		// The divisor is truncated. For example, a height of 1600 gives 3, and a height under 500
		// gives 0, which is raised to 1 so the image is read at full size.
		int be = (int) (options.outHeight / (float) 500);
		if (be <= 0)
			be = 1;
		options.inSampleSize = be; // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Config.log(1, "lessenUriImage: " + w + " " + h);

		return bitmap;
	}

}
