/*
 * Shows a photo that an earlier screen left in GVariables.bp2, stamped with time and city,
 * collects barcode, product name, fake type and description, and submits them. Every path that
 * saves or uploads first calls upfile, which writes the PNG bytes held in mBuffer to a file in the
 * external cache and sets mCacheFile. Only then does it call toService or store an offline TakeImg
 * record through ScanAnnalManager, and both of these read mCacheFile. toService hands a multipart
 * entity to MainService.UploadImg, and refreshNetData, the NetActivity callback, takes a result
 * code, removes the cached file and opens ReportActivity or shows an error. The dialogs opened by
 * the bottom button depend on GVariables.uploadmode, GVariables.wifiupload and the mWifiConnected
 * snapshot, and a detour to the wireless settings screen is completed by onResume through the
 * ischeckSeting flag.
 */
package com.zalrobex.msc.take;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.provider.TakeImg;
import com.zalrobex.common.struc.ComplaintXMLString;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.SubmitResultActivity;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.main.Y_MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 
 * 开启照相机，然后将图片上传显示给用户
 * 
 */
public class UpLoadImgActivity extends BaseActivity implements NetActivity,
		View.OnClickListener {
	/**
	 * Set to true just before a dialog opens the wireless settings screen. onResume clears it on
	 * the next resume and only then re-reads the Wi-Fi state and shows the retake/finish dialog.
	 */
	private boolean ischeckSeting;
	/** 主界面头部的顶部菜单 */
	private Button mTopMenu, mBackMain;
	/** 显示扫描的商品信息 */
	private ImageView mIView;
	/**
	 * Barcode from the "code" intent extra. upfile re-reads it and sets it to a single space when
	 * the extra is absent, and it is stored in each offline TakeImg.
	 */
	private String mCode;
	/** 上传照片的简短描述 */
	private EditText mUpContent;
	/** 上传的照片的大小 */
	private TextView mUpFilesize;
	/**
	 * Rebuilt each time the mobile-data warning dialog opens, holding the "don't prompt again"
	 * check box and its label.
	 */
	private LinearLayout mLLayout;
	/** 产品名称 */
	private EditText mUpCode, mUpName;
	/**
	 * Disabled by initDataUpdateUI when NetUtils reports no connection at creation. The title-bar
	 * submit button stays enabled in that case.
	 */
	private Button mUpbtn;
	private TextView mTvTitle;
	private Button mTitlebtnLeft;
	/**
	 * PNG encoding of the unscaled photo without the text overlay. upfile writes these bytes
	 * unchanged into mCacheFile, and their length gives mImgSize.
	 */
	private byte[] mBuffer = null;
	/** 相片的保存路径 */
	private File mCacheFile = null;
	/**
	 * Photo size in whole kilobytes by integer division, e.g. 250,000 bytes / 1024 = 244. It is
	 * shown in the size label and inside the mobile-data warning text.
	 */
	private int mImgSize = 0;
	/** 判断用户是否有取消上传的操作 */
	private boolean mCancelLogin = false;
	// 用户上传的图片类型
	private String fakeType;
	/** 图片名称 */
	private String mImgFileName;
	/**
	 * A new TakeImg is made for each offline save and passed to ScanAnnalManager.addTakeImg.
	 */
	private TakeImg mTImage;
	private ScanAnnalManager mScanannalManager;
	/**
	 * Free-text fake type that checkInput requires and toService sends as the FakeType part.
	 */
	private EditText upimg_prd_type1;
	private TextView mLineaNotwork;
	/**
	 * Base64 text, with no line breaks, of the photo recompressed as JPEG at quality 40; set once
	 * in initDataUpdateUI.
	 */
	private String bpSrt;
	/**
	 * Value of the "back" extra, passed on under the same key whenever a dialog opens
	 * MscCameraPreview or SubmitResultActivity with a barcode present.
	 */
	private String backAddress;

	private static final String TAG = UpLoadImgActivity.class.getSimpleName();
	
	/**
	 * Wi-Fi state captured only in initDataUpdateUI and in onResume after the settings detour; it
	 * is not tracked live. The dialogs use it to choose between an offline TakeImg record and an
	 * upload.
	 */
	private boolean mWifiConnected;
	// 服务处理消息
	public static final int TAKE_FAILED = -1;
	public static final int TAKE_RESET_PASSWORD = 9;
	public static final int TAKE_SUCCESS = 1;
	public static final int TAKE_UPLOADERR= 2;

	/**
	 * Value of the "tagg" extra, false when missing. It is passed on as "tagg" by the onResume
	 * dialogs and the mobile-data path dialogs when a barcode is present.
	 */
	private boolean taggBool;

	// 图片上传成功后的处理
	private MainService.ReportSuccessImpl successReport = new MainService.ReportSuccessImpl() {

		// Callback handed to MainService.UploadImg. It only closes the loading dialog, while
		// leaving this screen after an upload is done in refreshNetData.
		@Override
		public void dimissDlg() {
			mLdDialog.dismiss();
			Log.i("UpLoadImgActivity>>>>", "图片上传成功");
		}
	};

	/**
	 * findView must run before initDataUpdateUI fills the views and setListener wires them, and
	 * the instance is registered in MainService.mAllActivity under SERVICE_AC_UPLOADIMG. mLdDialog
	 * is created here, before any click can reach toService, which shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadimg);
		/** 从其他Activity里面传来的boolean值来判断是否调用了服务 */
		taggBool = getIntent().getBooleanExtra("tagg", false);
		backAddress = getIntent().getStringExtra("back");
		MainService.mAllActivity.put(Config.AC_TAG.SERVICE_AC_UPLOADIMG, this);

		// UI设置 布局
		findView();
		// 获取资源ID
		initDataUpdateUI();
		// 监听
		setListener();

		mScanannalManager = new ScanAnnalManager(this);

		// 中途暂停使用
		mLdDialog = new LoadingDialog(this);
		mLdDialog.setMessage("正在提交...");
		// Releasing Back on the loading dialog cancels it, stops MainService and marks the upload
		// as cancelled. Returning false lets the key event keep propagating.
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
					// refreshNetData reads this flag to drop a late result, and toService sets it
					// back to false on the next upload.
					mCancelLogin = true;
				}
				return false;
			}
		});

	}

	// 主界面UI控件
	private void findView() {
		// top 页面的顶部
		mTitlebtnLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		// The right title button becomes the submit button. It validates through checkInput and
		// uploads directly, while upbt goes through the Wi-Fi and mobile-data dialogs.
		mTopMenu.setText("提交");
		mTopMenu.setVisibility(View.VISIBLE);// 返回键和提交显示
		mUpbtn = (Button) findViewById(R.id.upbt);
		mIView = (ImageView) findViewById(R.id.upload_img);
		mUpFilesize = (TextView) findViewById(R.id.up_filesize);
		mUpContent = (EditText) findViewById(R.id.upimg_prd_detail);
		mUpCode = (EditText) findViewById(R.id.upimg_prd_code);
		mUpName = (EditText) findViewById(R.id.upimg_prd_name);
		upimg_prd_type1 = (EditText) findViewById(R.id.upimg_prd_type1);
		mLineaNotwork = (TextView) findViewById(R.id.setnotwork);
	}

	/**
	 * Only these three buttons are routed to onClick, which switches on their view ids.
	 */
	private void setListener() {
		mTitlebtnLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mUpbtn.setOnClickListener(this);
	}

	/**
	 * Needs GVariables.bp2 to be set before this screen starts. A null bitmap passes through
	 * scaleWithWH unchanged, and drawTextToBitmap then fails when it asks that bitmap for its
	 * config.
	 */
	@SuppressLint("NewApi")
	// 资源id 初始化控件数据显示
	private void initDataUpdateUI() {
		mTvTitle.setText(getValueFromResources(1, R.string.photograph_proof)
				.toString());
		// 获取条码上的信息码赋值
		mCode = getIntent().getStringExtra("code");

		// The no-network notice is hidden by default and shown only when NetUtils.checkInternet
		// fails, which also disables upbt.
		mLineaNotwork.setVisibility(View.GONE);
		// 网络不可用
		if (!NetUtils.checkInternet(this)) {// 连接已断开的情况下
			mLineaNotwork.setVisibility(View.VISIBLE);
			mUpbtn.setEnabled(false);
		} else {
			mUpbtn.setEnabled(true);
		}

		// wifi是否连接
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is read during onCreate and read again in onResume after returning from the
		// wireless settings screen.
		mWifiConnected=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// A missing Wi-Fi connection is only logged here; it takes effect later, when upbt is
		// pressed.
		if (!mWifiConnected) {
			Log.d(TAG, "wifi can not used");
		}
		/** 获取时间 */
		String time = "";
		// The time is stamped only for photos without a barcode. With a barcode the overlay text
		// is a space followed by the city, and a null city appears as the word null through string
		// concatenation.
		if (getIntent().getStringExtra("code") == null) {
			// Readable format for the overlay text; upfile uses the compact yyyyMMddHHmmss form
			// for file names instead.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			time = df.format(new Date());
		}
		// 地点+时间
		time = time + " " + GVariables.getInstance().getCity();
		// 拍招返回的照片信息
		Bitmap bp = GVariables.getInstance().bp2;
		// 显示扫描的图片
		mIView.setBackground(new BitmapDrawable(drawTextToBitmap(this, bp, time)));
		// 显示照片的大小
		mBuffer = Bitmap2Bytes(bp);
		// byte转换为 k
		mImgSize = mBuffer.length / 1024;
		// The preview shows a 300dp square copy with the text drawn on it, but mBuffer and bpSrt
		// are built from the original bp, so the saved and uploaded image carries no overlay.
		mUpFilesize.setText("(" + mImgSize + "k)");
		// 上传buffer
		bpSrt = Bitmap2StrByBase64(bp);

	}

	/**
	 * PNG is lossless, so the quality argument 100 is ignored and the byte count depends only on
	 * the image content.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	// 图片上传(也进行保存) 无网络时
	public void upfile() {

		// Picks the file name: the barcode if present, otherwise a yyyyMMddHHmmss timestamp.
		// getName then keeps only the last path segment, e.g. barcode "abc/123" gives "123.jpeg",
		// so the file lands directly in the external cache directory.
		String imageName = getIntent().getStringExtra("code");
		// 本地保存
		mCode = getIntent().getStringExtra("code");
		// Without a barcode, mCode becomes a single space, and that is what offline TakeImg
		// records then store.
		if (getIntent().getStringExtra("code") == null) {
			// 时间错 以及cid
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			imageName = df.format(new Date());
			mCode = " ";
		}
		// 图片名称(只取文件名部分，保证图片保存在缓存目录中)
		imageName = new File(imageName).getName();
		mImgFileName = imageName + ".jpeg";

		File cacheDir = getExternalCacheDir();
		mCacheFile = new File(cacheDir, mImgFileName);
		Log.d(TAG, "File: " + mCacheFile.getAbsolutePath());
		// A file left from an earlier attempt with the same name is removed before a fresh one is
		// created and filled.
		if (mCacheFile.exists()) {
			// 如果存在，则删除！否则持续触发删除图片
			mCacheFile.delete();
		}
		FileOutputStream fos = null;
		try {
			// The bytes written are exactly mBuffer, the PNG encoding made in initDataUpdateUI.
			mCacheFile.createNewFile();
			fos = new FileOutputStream(mCacheFile);
			fos.write(mBuffer);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.e(TAG, "Image cache file write failed", e);
			// A failure only logs and shows a toast. upfile still returns normally with mCacheFile
			// set, and callers go on to upload or record that path.
			showToast(getValueFromResources(1, R.string.upload_failed).toString());
		} finally {
			// This second close covers the case where write threw before the first close; closing
			// an already closed stream has no effect.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Builds a JSON string with the same field names as toService's multipart parts. Here the
	 * InfoCollection values are JSON numbers, and FakeType comes from fakeType, which only the
	 * spinner listener in initSpinner sets.
	 */
	private String getRequestParams(File pic) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Barcode", mUpCode.getText().toString());
		params.put("ProductName", mUpName.getText().toString());
		params.put("FakeType", fakeType);
		params.put("Description", mUpContent.getText().toString());
		params.put("Country", GVariables.getInstance().getCountry());
		params.put("Province", GVariables.getInstance().getProvince());
		params.put("City", GVariables.getInstance().getCity());
		params.put("District", GVariables.getInstance().getDistrict());
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppVersion", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}

	// 图片上传服务
	private void toService(File pic) {
		// Cleared first so that a Back cancellation of a previous upload does not make
		// refreshNetData ignore this upload's result.
		mCancelLogin = false;
		// Shown before the request is built. It is closed by successReport.dimissDlg, by
		// refreshNetData, or by Back on the dialog.
		mLdDialog.show();
		Log.i("UpLoadImgActivity>>>>", "准备上传图片");
		// MainService.UploadImg receives the entity through this map under the key "reqEntity".
		HashMap param = new HashMap();
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		StringBody msg = null;

		new ComplaintXMLString("jpeg", GVariables
				.getInstance().getMacAddress(), "1",
				GVariables.getInstance().username,
				GVariables.getInstance().password, "", GVariables.getInstance()
						.getImei(), mUpContent.getText().toString(),
				GVariables.getInstance().getSearchSN(), mCode);
		try {
			// Every text part is encoded as UTF-8, so Chinese input in the barcode, description,
			// name and fake type fields is sent without loss.
			msg = new StringBody(mUpCode.getText().toString(),
					Charset.forName("UTF-8"));
			reqEntity.addPart("Barcode", msg);
			msg = new StringBody(mUpContent.getText().toString(),
					Charset.forName("UTF-8"));
			reqEntity.addPart("Description", msg);
			msg = new StringBody(mUpName.getText().toString(),
					Charset.forName("UTF-8"));
			reqEntity.addPart("ProductName", msg);
			msg = new StringBody(upimg_prd_type1.getText().toString(),
					Charset.forName("UTF-8"));
			reqEntity.addPart("FakeType", msg);
			// The location parts go through StrUtils.tripNull before StringBody, whereas the
			// barcode, description, name and fake type come straight from the text fields.
			msg = new StringBody(StrUtils.tripNull(GVariables.getInstance().getCountry()),
					Charset.forName("UTF-8"));
			reqEntity.addPart("Country", msg);
			msg = new StringBody(StrUtils.tripNull(GVariables.getInstance().getProvince()),
					Charset.forName("UTF-8"));
			reqEntity.addPart("Province", msg);
			msg = new StringBody(StrUtils.tripNull(GVariables.getInstance().getCity()),
					Charset.forName("UTF-8"));
			reqEntity.addPart("City", msg);
			msg = new StringBody(StrUtils.tripNull(GVariables.getInstance().getDistrict()),
					Charset.forName("UTF-8"));
			reqEntity.addPart("District", msg);
			msg = new StringBody("", Charset.forName("UTF-8"));
			reqEntity.addPart("CorpID", msg);
			// Fixed values, the same numbers as in getRequestParams but sent here as strings.
			msg = new StringBody("4", Charset.forName("UTF-8"));
			reqEntity.addPart("InfoCollectionType", msg);
			msg = new StringBody("5", Charset.forName("UTF-8"));
			reqEntity.addPart("InfoCollectionChannel", msg);
			msg = new StringBody("3", Charset.forName("UTF-8"));
			reqEntity.addPart("InfoCollectionOS", msg);
			msg = new StringBody("1", Charset.forName("UTF-8"));
			reqEntity.addPart("InfoCollectionClientNo", msg);
			msg = new StringBody("1", Charset.forName("UTF-8"));
			reqEntity.addPart("AppVersion", msg);
			msg = new StringBody("5", Charset.forName("UTF-8"));
			reqEntity.addPart("AppID", msg);
			msg = new StringBody(GVariables.getInstance().SessionId,
					Charset.forName("UTF-8"));
			reqEntity.addPart("SessionID", msg);

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			Log.d(TAG, "Charset wrong. xml string");
			return;
		}

		// 图片
		FileBody bin = new FileBody(pic, "image/jpeg");
		// The photo is added last as the "reportImage" part, read from pic, which every caller
		// passes as mCacheFile right after upfile.
		reqEntity.addPart("reportImage", bin);

		param.put("reqEntity", reqEntity);
		// Nothing after start() waits for the upload. The loading dialog stays up until
		// successReport, refreshNetData or Back closes it.
		new MainService.UploadImg(param, successReport).start();
	}

	@Override
	public void refreshNetData(Object... param) {
		// mCancelLogin is set when the loading dialog is cancelled by Back. After that, a late
		// result is ignored: the cache file stays in place, nothing is started, and this path does
		// not finish the activity.
		if (!mCancelLogin) {
			mLdDialog.dismiss();

			// Uses mCacheFile if upfile ran, otherwise the "file" extra. The file is renamed by
			// appending ".jpg" and the renamed file is deleted, e.g. "123.jpeg" becomes
			// "123.jpeg.jpg" and is removed; a failed rename leaves the original in place.
			String filepath;
			// 清理缓存的图片文件
			if (mCacheFile == null) {
				filepath = getIntent().getStringExtra("file");
			} else {
				filepath = mCacheFile.getAbsolutePath();
			}
			if (filepath != null) {
				File file = new File(filepath);
				if (file.exists()) {
					boolean tag = file.renameTo(new File(filepath + ".jpg"));
					if (tag) {
						File file2 = new File(filepath + ".jpg");
						file2.delete();
					}
				}
			}

			Intent intent = new Intent();

			// param[1] must be an Integer, and param[0] is not read here. Success and failure both
			// open ReportActivity, with result 1 or 0.
			switch ((Integer) param[1]) {
			case TAKE_SUCCESS:
				intent.putExtra("result", 1);
				intent.setClass(this, ReportActivity.class);
				startActivity(intent);
				break;
			case TAKE_FAILED:
				intent.putExtra("result", 0);
				intent.setClass(this, ReportActivity.class);
				startActivity(intent);
				break;
			// There is no break here, so a reset-password result runs userPasswordUpate and then
			// also shows the upload-failed toast of TAKE_UPLOADERR.
			case TAKE_RESET_PASSWORD:
				userPasswordUpate(this);// 修改用户密码
			case TAKE_UPLOADERR:
				showToast(getValueFromResources(1, R.string.upload_failed)
						.toString());
				break;
			default:
				break;
			}

			// Every result that was not cancelled ends this screen, including codes that matched
			// no case.
			finish();
		}
	}

	/**
	 * Acts only on the first resume after a settings detour. It clears the flag, re-reads
	 * mWifiConnected from ConnectivityManager, and offers to take another photo or to finish; both
	 * choices save or upload through upfile first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 是否设置了网络SettingsActivity 如果没有则为false
		if (ischeckSeting) {
			ischeckSeting = false;
			ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			mWifiConnected = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getValueFromResources(1, R.string.upload_img)
					.toString());
			builder.setMessage(getValueFromResources(1,
					R.string.upload_img_backstage).toString());
			builder.setPositiveButton(getValueFromResources(1,
					R.string.take_again).toString(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// upfile must run first because it sets mCacheFile, which both the
							// offline record and toService read.
							upfile();
							// 没有联网
							if (!mWifiConnected) {
								// The offline record holds the cache file path, description,
								// barcode, file name and the GVariables search SN.
								mTImage = new TakeImg();
								mTImage.setCachefile(mCacheFile
										.getAbsolutePath());
								mTImage.setUpcontent(mUpContent.getText()
										.toString());
								mTImage.setCode(mCode);
								mTImage.setImagefilename(mImgFileName);
								// 添加条码
								mTImage.setSearchsn(GVariables.getInstance()
										.getSearchSN());
								mScanannalManager.addTakeImg(mTImage);
							} else {
								// 联网
								toService(mCacheFile);
							}
							Intent itb = new Intent();
							// 图片重新命
							itb.putExtra("file", mCacheFile.getAbsolutePath()
									.toString());
							// The barcode context is forwarded only when a barcode exists. Here
							// the barcode goes under "result", while the retake buttons in onClick
							// pass it as "code".
							if (getIntent().getStringExtra("code") != null) {
								itb.putExtra("result", getIntent()
										.getStringExtra("code"));
								itb.putExtra("format", getIntent()
										.getStringExtra("format"));
								itb.putExtra("oldsd", getIntent().getExtras()
										.getSerializable("oldsd"));
								itb.putExtra("tagg", taggBool);
								itb.putExtra("back", backAddress);

							}
							itb.setClass(UpLoadImgActivity.this,
									MscCameraPreview.class);
							startActivity(itb);
							finish();
						}
					});
			// Finishing opens SubmitResultActivity when a barcode exists, with the barcode under
			// "result" and oldsd under "sd"; otherwise it opens Y_MainActivity. This screen
			// finishes either way.
			builder.setNegativeButton(getValueFromResources(1,
					R.string.operation_finish).toString(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							upfile();
							// 无网络
							if (!mWifiConnected) {
								mTImage = new TakeImg();
								mTImage.setCachefile(mCacheFile
										.getAbsolutePath());
								mTImage.setUpcontent(mUpContent.getText()
										.toString());
								mTImage.setCode(mCode);
								mTImage.setImagefilename(mImgFileName);
								// 添加条码
								mTImage.setSearchsn(GVariables.getInstance()
										.getSearchSN());
								mScanannalManager.addTakeImg(mTImage);
							} else {
								toService(mCacheFile);
							}
							if (getIntent().getStringExtra("code") != null) {
								Intent itb = new Intent();
								itb.putExtra("result", getIntent()
										.getStringExtra("code"));
								itb.putExtra("format", getIntent()
										.getStringExtra("format"));
								itb.putExtra("sd", getIntent().getExtras()
										.getSerializable("oldsd"));
								itb.putExtra("tagg", taggBool);
								itb.putExtra("back", backAddress);
								itb.setClass(UpLoadImgActivity.this,
										SubmitResultActivity.class);
								startActivity(itb);
								finish();
							} else {
								Intent itb = new Intent();
								itb.setClass(UpLoadImgActivity.this,
										Y_MainActivity.class);
								startActivity(itb);
								finish();
							}
						}
					});
			builder.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checks barcode, name, fake type and description in that order, after trimming, so
	 * whitespace-only text counts as empty. The first empty field gets its toast and the method
	 * returns false without looking at the rest.
	 */
	private boolean checkInput() {
		boolean flag = false;
		if ("".equals(mUpCode.getText().toString().trim())) {
			Toast.makeText(this, "请输入产品数码", Toast.LENGTH_LONG).show();
		}

		else if ("".equals(mUpName.getText().toString().trim())) {
			Toast.makeText(this, "请输入产品名称", Toast.LENGTH_LONG).show();
		}

		else if ("".equals(upimg_prd_type1.getText().toString().trim())) {
			Toast.makeText(this, "选择假货类型", Toast.LENGTH_LONG).show();
		}
		// 简短描述
		else if ("".equals(mUpContent.getText().toString().trim())) {
			Toast.makeText(this, "请输入详细说明", Toast.LENGTH_LONG).show();
		}
		else {
			flag = true;
		}

		return flag;
	}

	/**
	 * For upbt, one of three branches runs. Wi-Fi-only mode (uploadmode off, wifiupload on)
	 * without Wi-Fi shows a settings/retake/finish dialog, and uploadmode on without Wi-Fi shows a
	 * mobile-data warning. Any other case, including connected Wi-Fi, checks the description
	 * length and asks retake or finish. Only the title-bar submit runs checkInput.
	 */
	@Override
	public void onClick(View v) {
		// 上传图片
		switch (v.getId()) {
		// 提交
		case R.id.upbt:
			// 非WiFi设置下询问用户
			if (!GVariables.getInstance().uploadmode
					&& GVariables.getInstance().wifiupload && !mWifiConnected) {
				Log.i("UpLoadImgActivity", "进入if");
				// 非Wifi环境上传图片
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle((String) getValueFromResources(1,
						R.string.only_wifi_err));
				builder.setMessage((String) getValueFromResources(1,
						R.string.set_wifi));
				builder.setPositiveButton(
						(String) getValueFromResources(1, R.string.settings),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Set before opening settings so that the next onResume re-reads
								// the Wi-Fi state and offers the retake/finish choice.
								ischeckSeting = true;
								// 跳转到wifi设置窗口
								Intent in = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(in);
							}
						});
				// 用于重新拍照
				builder.setNeutralButton((String) getValueFromResources(1,
						R.string.take_again), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upfile();
						// 没有网络
						if (!mWifiConnected) {
							mTImage = new TakeImg();
							mTImage.setCachefile(mCacheFile.getAbsolutePath());
							mTImage.setUpcontent(mUpContent.getText()
									.toString());
							mTImage.setCode(mCode);
							mTImage.setImagefilename(mImgFileName);
							// 添加条码
							mTImage.setSearchsn(GVariables.getInstance()
									.getSearchSN());
							mScanannalManager.addTakeImg(mTImage);
						} else {
							// 有网络
							toService(mCacheFile);
						}
						// Retake reopens MscCameraPreview with the cache file path. With a
						// barcode, it also passes the barcode under "code" plus format, oldsd and
						// back.
						Intent itb = new Intent();
						// 图片重新命
						itb.putExtra("file", mCacheFile.getAbsolutePath()
								.toString());
						if (getIntent().getStringExtra("code") != null) {
							itb.putExtra("code", getIntent().getStringExtra(
									"code"));
							itb.putExtra("format", getIntent().getStringExtra(
									"format"));
							itb.putExtra("oldsd", getIntent().getExtras()
									.getSerializable("oldsd"));
							itb.putExtra("back", backAddress);
						}
						itb.setClass(UpLoadImgActivity.this,
								MscCameraPreview.class);
						startActivity(itb);
						finish();
					}
				});
				// Finish saves or uploads but opens no other screen, so the user stays here.
				builder.setNegativeButton(
						(String) getValueFromResources(1,
								R.string.operation_finish),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								upfile();
								// 无网络
								if (!mWifiConnected) {
									mTImage = new TakeImg();
									mTImage.setCachefile(mCacheFile
											.getAbsolutePath());
									mTImage.setUpcontent(mUpContent.getText()
											.toString());
									mTImage.setCode(mCode);
									mTImage.setImagefilename(mImgFileName);
									// 添加条码
									mTImage.setSearchsn(GVariables
											.getInstance().getSearchSN());
									mScanannalManager.addTakeImg(mTImage);
								} else {
									// 有网络
									toService(mCacheFile);
								}
							}
						});
				builder.show();

				// 设置时为流量提示
			} else if (GVariables.getInstance().uploadmode && !mWifiConnected) {
				Log.i("UpLoadImgActivity", "进入else if");
				// Mobile-data warning. The check box lets either button's choice be stored in
				// GVariables and in the "setting" preferences.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle((String) getValueFromResources(1,
						R.string.traffic_show));
				mLLayout = new LinearLayout(this);
				final CheckBox cb = new CheckBox(this);
				// This id lets findViewById on mLLayout return the same box as checkbox, which the
				// button handlers read.
				cb.setId(203);
				TextView tv = new TextView(this);
				tv.setText((String) getValueFromResources(1,
						R.string.un_prompte_again));
				mLLayout.addView(cb);
				mLLayout.addView(tv);
				final CheckBox checkbox = (CheckBox) mLLayout
						.findViewById(203);
				builder.setView(mLLayout);
				// The message is traffic_msg[0], then the size in KB, then traffic_msg[1]; with
				// mImgSize 244, the number 244 sits between the two array entries.
				builder.setMessage(getResources().getStringArray(
						R.array.traffic_msg)[0]
						+ mImgSize
						+ getResources().getStringArray(R.array.traffic_msg)[1]);
				builder.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Pressing OK with the box checked turns both flags off, so a
								// later tap without Wi-Fi fails the first two conditions and goes
								// straight to the third branch.
								if (checkbox.isChecked()) {
									GVariables.getInstance().wifiupload = false;
									GVariables.getInstance().uploadmode = false;
									SharedPreferences.Editor edit = getSharedPreferences(
											"setting", MODE_PRIVATE)
											.edit();
									edit.putBoolean("uploadmode", false);
									edit.putBoolean("wifiupload", false);
									edit.commit();
								}
								dialog.dismiss();
								// A description over 600 characters gets a toast and nothing is
								// uploaded; exactly 600 passes.
								if (mUpContent.getText().length() > 600) {
									showToast((String) getValueFromResources(
											1, R.string.input_max_words));
								} else {
									// In this confirmation, retake opens MscCameraPreview without
									// saving or uploading, and finish uploads through toService
									// without testing Wi-Fi.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											UpLoadImgActivity.this);
									builder.setTitle((String) getValueFromResources(
											1, R.string.upload_img));
									builder.setMessage((String) getValueFromResources(
											1, R.string.upload_img_backstage));
									builder.setPositiveButton(
											getValueFromResources(1,
													R.string.take_again)
													.toString(),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent itb = new Intent();
													itb.setClass(
															UpLoadImgActivity.this,
															MscCameraPreview.class);
													startActivity(itb);
													finish();
												}
											});
									builder.setNegativeButton(
											(String) getValueFromResources(1,
													R.string.operation_finish),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													upfile();
													toService(mCacheFile);
												}
											});
									builder.show();
								}
							}
						});
				builder.setNegativeButton(
						(String) getValueFromResources(1, R.string.only_wifi),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Pressing "Only Wi-Fi" with the box checked stores wifiupload on
								// and uploadmode off, so later taps without Wi-Fi take the first
								// branch.
								if (checkbox.isChecked()) {
									GVariables.getInstance().wifiupload = true;
									GVariables.getInstance().uploadmode = false;
									SharedPreferences.Editor edit = getSharedPreferences(
											"setting", MODE_PRIVATE)
											.edit();
									edit.putBoolean("uploadmode", false);
									edit.putBoolean("wifiupload", true);
									edit.commit();
								}
								// Then shows the same settings/retake/finish choice as the
								// Wi-Fi-only branch; here retake also forwards tagg.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										UpLoadImgActivity.this);
								builder.setTitle((String) getValueFromResources(
										1, R.string.un_connect_wifi));
								builder.setMessage((String) getValueFromResources(
										1, R.string.set_wifi));
								builder.setPositiveButton(
										(String) getValueFromResources(1,
												R.string.settings),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ischeckSeting = true;
												dialog.dismiss();
												Intent in = new Intent(
														Settings.ACTION_WIRELESS_SETTINGS);
												startActivity(in);
											}
										});
								// 用于重新拍照
								builder.setNeutralButton(
										(String) getValueFromResources(1,
												R.string.take_again),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												upfile();
												// 无网络
												if (!mWifiConnected) {
													mTImage = new TakeImg();
													mTImage.setCachefile(mCacheFile
															.getAbsolutePath());
													mTImage.setUpcontent(mUpContent
															.getText()
															.toString());
													mTImage.setCode(mCode);
													mTImage.setImagefilename(mImgFileName);
													// 添加条码
													mTImage.setSearchsn(GVariables
															.getInstance()
															.getSearchSN());
													mScanannalManager
															.addTakeImg(mTImage);
												} else {
													// 有网络
													toService(mCacheFile);
												}
												Intent itb = new Intent();
												// 图片重新命
												itb.putExtra("file",
														mCacheFile
																.getAbsolutePath()
																.toString());
												if (getIntent().getStringExtra(
														"code") != null) {
													itb.putExtra(
															"code",
															getIntent()
																	.getStringExtra(
																			"code"));
													itb.putExtra(
															"format",
															getIntent()
																	.getStringExtra(
																			"format"));
													itb.putExtra(
															"oldsd",
															getIntent()
																	.getExtras()
																	.getSerializable(
																			"oldsd"));
													itb.putExtra("tagg",
															taggBool);
													itb.putExtra("back",
															backAddress);
												}
												itb.setClass(
														UpLoadImgActivity.this,
														MscCameraPreview.class);
												startActivity(itb);
												finish();
											}
										});
								builder.setNegativeButton(
										(String) getValueFromResources(1,
												R.string.operation_finish),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												upfile();
												// 无网络
												if (!mWifiConnected) {
													mTImage = new TakeImg();
													mTImage.setCachefile(mCacheFile
															.getAbsolutePath());
													mTImage.setUpcontent(mUpContent
															.getText()
															.toString());
													mTImage.setCode(mCode);
													mTImage.setImagefilename(mImgFileName);
													// 添加条码
													mTImage.setSearchsn(GVariables
															.getInstance()
															.getSearchSN());
													mScanannalManager
															.addTakeImg(mTImage);
												} else {
													// 有网络
													toService(mCacheFile);
												}
												// Finish opens SubmitResultActivity only when a
												// barcode exists; without one this screen stays
												// open.
												if (getIntent().getStringExtra(
														"code") != null) {
													Intent itb = new Intent();
													itb.putExtra(
															"result",
															getIntent()
																	.getStringExtra(
																			"code"));
													itb.putExtra(
															"format",
															getIntent()
																	.getStringExtra(
																			"format"));
													itb.putExtra(
															"sd",
															getIntent()
																	.getExtras()
																	.getSerializable(
																			"oldsd"));
													itb.putExtra("tagg",
															taggBool);
													itb.setClass(
															UpLoadImgActivity.this,
															SubmitResultActivity.class);
													itb.putExtra("back",
															backAddress);
													startActivity(itb);
													finish();
												}
											}
										});
								builder.show();
							}
						});
				// Any Back key event closes the warning and is consumed, with no save, upload or
				// setting change.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							return true;
						} else
							return false;
					}
				});
				builder.show();
			} else {
				// The description limit is checked as in the mobile-data path. Both buttons then
				// call upfile and toService without testing Wi-Fi, and retake also opens
				// MscCameraPreview and finishes.
				if (mUpContent.getText().length() > 600) {
					showToast((String) getValueFromResources(1,
							R.string.input_max_words));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle((String) getValueFromResources(1,
							R.string.upload_img));
					builder.setMessage((String) getValueFromResources(1,
							R.string.upload_img_backstage));
					builder.setPositiveButton(
							(String) getValueFromResources(1,
									R.string.take_again),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									upfile();
									toService(mCacheFile);
									Intent itb = new Intent();
									itb.setClass(UpLoadImgActivity.this,
											MscCameraPreview.class);
									startActivity(itb);
									finish();
								}
							});
					builder.setNegativeButton(
							(String) getValueFromResources(1,
									R.string.operation_finish),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									upfile();
									toService(mCacheFile);
								}
							});
					builder.show();
				}
			}
			break;
		// The left title button returns to Y_MainActivity without saving anything.
		case R.id.title_bt_left:
			Intent itb = new Intent();
			itb.setClass(this, Y_MainActivity.class);
			startActivity(itb);
			finish();
			break;

		// Title submit skips all Wi-Fi and mobile-data prompts and uploads once checkInput passes.
		// It does not finish this screen itself; refreshNetData does that when a result comes.
		case R.id.title_bt_right:
			// 点击上方的提交按钮 需要判断输入的各项是否非空
			if (checkInput()) {
				upfile();
				toService(mCacheFile);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * Bitmap转为字符流上传
	 * 
	 * @param bit
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		// Unlike Bitmap2Bytes, this is lossy JPEG at quality 40, and NO_WRAP yields one line of
		// Base64 with no line breaks.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 参数100表示不压缩
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 将图片缩放到指定宽高
	 * 
	 * @param src
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap scaleWithWH(Bitmap src, double w, double h) {
		// A zero width or height, or a null bitmap, returns the input unchanged. Otherwise each
		// axis is scaled on its own, so the aspect ratio is not kept, e.g. 600x400 to 900x900 uses
		// factors 1.5 and 2.25.
		if (w == 0 || h == 0 || src == null) {
			return src;
		} else {
			// 记录src的宽高
			int width = src.getWidth();
			int height = src.getHeight();
			// 创建一个matrix容器
			Matrix matrix = new Matrix();
			// 计算缩放比例
			float scaleWidth = (float) (w / width);
			float scaleHeight = (float) (h / height);
			// 开始缩放
			matrix.postScale(scaleWidth, scaleHeight);
			// 创建缩放后的图片
			return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
		}
	}

	/**
	 * 绘制扫描的图片
	 * 
	 * @param gContext
	 * @param gResId
	 * @param gText
	 * @return
	 */
	public Bitmap drawTextToBitmap(Context gContext, Bitmap gResId, String gText) {
		// Sizes in dp become pixels through the display density. At density 2, the photo becomes
		// 600x600 px, and the text is 36 px high with its baseline start at (60, 60).
		Resources resources = gContext.getResources();
		float scale = resources.getDisplayMetrics().density;
		Bitmap bitmap = gResId;
		bitmap = scaleWithWH(bitmap, (300 * scale), (300 * scale));
		// Android多媒体包中的Bitmap对象默认是只读的，需要复制一个新的对象出来
		android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();

		// getConfig can return null for some bitmaps, so ARGB_8888 is used for the copy in that
		// case.
		if (bitmapConfig == null) {
			bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
		}

		// The copy is mutable, which the Canvas needs in order to draw on it, and the caller's
		// bitmap is left untouched.
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);

		paint.setTextSize((int) (18 * scale));
		paint.setDither(true); // 获取更清晰的图像采样
		paint.setFilterBitmap(true); // 过滤一些
		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);

		int x = (int) (30);
		int y = (int) (30);
		canvas.drawText(gText, x * scale, y * scale, paint);// 绘制上去字，开始未知x,y采用那只笔绘制

		return bitmap;
	}

	/**
	 * 遍历生成下拉列表
	 * 
	 * */
	private void initSpinner(Spinner mySpinner) {
		// 建立Adapter并且绑定数据源
		final String[] list = getResources().getStringArray(R.array.type_sug);
		// Fills the spinner from R.array.type_sug. The selected entry, looked up by its position
		// in the same array the adapter shows, becomes fakeType, which getRequestParams sends.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.setting_spinner_item, list);
		// 绑定 Adapter到控件
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				fakeType = list[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

}
