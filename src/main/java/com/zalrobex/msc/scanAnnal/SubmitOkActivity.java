/*
 * Shows the details of one scan record passed in intent extras: the scanned image, a message
 * rendered as HTML, the query time, the code type and the code. The image bytes are taken from the
 * GVariables singleton and cleared there, so a later reader finds null. Back, the left title
 * button and a confirmed delete all end this screen. Back and the left button first start
 * ScanAnnalActivity, while delete removes the record by its nid extra and broadcasts a list
 * refresh.
 */
package com.zalrobex.msc.scanAnnal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.kankanba.R;

public class SubmitOkActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SubmitOkActivity.class.getSimpleName();
	/**
	 * The launching intent, kept so the delete dialog can read its nid extra.
	 */
	private Context mContext;
	private Intent mIntent;

	private TextView mTvTitle;
	private Button mTopMenu;
	private Button mTitlebtLeft;
	private ImageView mBarImg;
	private TextView mZhishu;
	private TextView mMsgTitle;
	private WebView mMessage;
	private TextView mCreateTime;
	private TextView mCodeType;
	private TextView mCode;
	private Button mDeleteSub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submitok);
		mContext = SubmitOkActivity.this;
		findView();
		initDataUpdateUI();
		setListener();
	}

	private void setListener() {
		mTopMenu.setOnClickListener(this);

		mDeleteSub.setOnClickListener(this);
		mTitlebtLeft.setOnClickListener(this);
	}

	private void initDataUpdateUI() {
		String barType = getIntent().getStringExtra("barcodeType");
		// A missing barcodeType is put into the title as an empty string rather than null.
		if(TextUtils.isEmpty(barType)){
			barType = "";
		}
		mTvTitle.setText(getString(R.string.browse_query_records, barType));
		mIntent = getIntent();
		byte[] imagequery = GVariables.getInstance().mScanImageQuery;
		// The shared field is cleared right after it is read, so the singleton no longer holds the
		// bytes.
		GVariables.getInstance().mScanImageQuery = null;
		if (imagequery != null) {
			Bitmap imagebitmap = BitmapFactory.decodeByteArray(imagequery, 0,
					imagequery.length);
			mBarImg.setImageBitmap(imagebitmap);
		} else {
			mBarImg.setVisibility(View.GONE);
		}

		Config.log(1, TAG + ", beyondAreas: "
				+ mIntent.getStringExtra("beyondAreas"));
		Config.log(1, TAG + ", wlMsg: "
				+ mIntent.getStringExtra("wlMsg"));
		// The text shown depends on which message extra is empty. If fwMsg is empty, wlMsg is
		// shown with beyondAreas in mZhishu. If wlMsg is empty, fwMsg is shown and mZhishu is
		// hidden. If both are non-empty, fwMsg is shown. If both are empty, the first two blocks
		// both run and the second wins. A missing extra is null, not "", so it counts as non-empty
		// here.
		if ("".equals(mIntent.getStringExtra("fwMsg"))) {
			mZhishu.setText(mIntent.getStringExtra("beyondAreas"));
			String fwCode = mIntent.getStringExtra("code").trim();
			setMessageText(mIntent.getStringExtra("wlMsg"), fwCode);
		}
		if ("".equals(mIntent.getStringExtra("wlMsg"))) {
			mZhishu.setText(mIntent.getStringExtra("state"));
			mZhishu.setVisibility(View.GONE);
			String fwCode = mIntent.getStringExtra("code").trim();
			setMessageText(mIntent.getStringExtra("fwMsg"), fwCode);
		}
		if (!"".equals(mIntent.getStringExtra("wlMsg"))
				&& !"".equals(mIntent.getStringExtra("fwMsg"))) {
			mZhishu.setText(mIntent.getStringExtra("state"));
			mZhishu.setVisibility(View.GONE);
			String fwCode = mIntent.getStringExtra("code").trim();
			setMessageText(mIntent.getStringExtra("fwMsg"), fwCode);
		}
		// Each label comes from resources, and the extra is appended to it unchanged.
		mCreateTime.setText((String) getValueFromResources(1, R.string.query_time)
				+ mIntent.getStringExtra("createtime"));
		mCodeType.setText((String) getValueFromResources(1, R.string.code_type)
				+ mIntent.getStringExtra("codetype"));
		mCode.setText((String) getValueFromResources(1, R.string.code_info)
				+ mIntent.getStringExtra("code"));
	}

	/**
	 * Renders msgStr as HTML in the WebView. When the leading number returned by
	 * StrUtils.getBeginNumber, trimmed, equals msgCode, that number goes to mMsgTitle and is cut
	 * from the front of the HTML. For example, with msgCode "123", msgStr "123<p>ok</p>" and a
	 * returned "123", the title is "123" and the body is "<p>ok</p>".
	 */
	private void setMessageText(String msgStr, String msgCode) {
		String titleNum = StrUtils.getBeginNumber(msgStr);
		
		if (!TextUtils.isEmpty(msgCode) && !TextUtils.isEmpty(titleNum) && msgCode.equals(titleNum.trim())) {
			mMsgTitle.setText(titleNum);
			mMsgTitle.setVisibility(View.VISIBLE);
			msgStr = msgStr.substring(titleNum.length());
			BaseUtils.transparentWebView(mMessage);
			mMessage.getSettings().setDefaultTextEncodingName("utf-8");
			mMessage.loadDataWithBaseURL(null, msgStr, "text/html", "utf-8", null);
		} else {
			mMsgTitle.setVisibility(View.GONE);
			mMessage.getSettings().setDefaultTextEncodingName("utf-8");
			mMessage.loadDataWithBaseURL(null, msgStr, "text/html", "utf-8", null);
		}
	}

	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mBarImg = (ImageView) findViewById(R.id.barimg);

		mZhishu = (TextView) findViewById(R.id.zhishu);
		mMsgTitle = (TextView) findViewById(R.id.msg_title);
		mMessage = (WebView) findViewById(R.id.msg);
		mCreateTime = (TextView) findViewById(R.id.createtime);
		mCodeType = (TextView) findViewById(R.id.codetype);
		mCode = (TextView) findViewById(R.id.codee);
		mDeleteSub = (Button) findViewById(R.id.deletesub);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: it opens ScanAnnalActivity, finishes this screen, and returns
		// true without calling the superclass. Other keys go to the superclass.
		boolean loadSuper = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			Intent itb = new Intent();
			itb.setClass(SubmitOkActivity.this, ScanAnnalActivity.class);
			startActivity(itb);
			finish();
			loadSuper = true;
			break;

		default:
			loadSuper = super.onKeyDown(keyCode, event);
			break;
		}
		return loadSuper;
	}

	@Override
	public void onClick(View v) {
		Intent itb;
		switch (v.getId())
		{
		case R.id.deletesub:
			clickDeleteSub();
			break;
		case R.id.title_bt_left:
			itb = new Intent();
			itb.setClass(this, ScanAnnalActivity.class);
			startActivity(itb);
			finish();

			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		}

	}

	/**
	 * Asks for confirmation first. Only the positive button deletes; cancel just closes the
	 * dialog.
	 */
	private void clickDeleteSub() {
		String delQueryRecords = (String) getValueFromResources(1,
				R.string.del_query_records);
		String delQueryRecordsSure = (String) getValueFromResources(1,
				R.string.del_query_records_sure);

		new ComDialog.Builder(mContext)
				.setTitle(delQueryRecords)
				.setMessage(delQueryRecordsSure)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the record whose id came in the nid extra, broadcasts so
								// a listening list can requery, and finishes without starting
								// ScanAnnalActivity, unlike back.
								ScanAnnalManager.deleteScanAnnals(
										mContext.getApplicationContext(),
										mIntent.getStringExtra("nid"));
								sendBroadcast(new Intent("scanannal_refresh_list"));
								finish();
							}
						}).setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
	}

}
