/*
 * Shows one saved scan record whose query failed or that holds comprehensive info: its image,
 * query time, code type and code. The user can delete the record or query it again. onCreate finds
 * the views, fills them from the launching intent and from the image bytes left in GVariables,
 * then wires the buttons to onClick. A resubmit picks the product or the decode screen by code
 * length and then finishes. A delete asks for confirmation, removes the record by its "nid" extra,
 * broadcasts a list refresh and finishes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.DecodeResultActivity;
import com.zalrobex.msc.capture.ProductResultActivity;

/*
 * 重新提交校验
 */
public class AgainSubmitActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mTitlebtLeft;
	private Button mTopMenu;
	private Button mDeleteSub;
	private Button mAgainSubmit;
	private TextView mTvTitle;
	private ImageView mBarImg;
	private TextView codetype;
	private TextView code;
	private TextView tiaosms;
	/**
	 * Kept so a resubmit can hand the image on through GVariables.bp; it stays null when no image
	 * bytes were passed in.
	 */
	private Bitmap mImageBitmap; // 商品/防伪 码图像
	private TextView createtime;
	private Context mContext;
	/**
	 * The launching intent, kept so the click handlers can read its "code" and "nid" extras later.
	 */
	private Intent mPitb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.againsubmit);
		mContext = this;

		// Order matters: the views must be found before initDataUpdateUi fills them and before
		// setListener attaches the click handling.
		findView();
		initDataUpdateUi();
		setListener();
	}

	private void findView() {
		// 获得标题
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);

		mBarImg = (ImageView) findViewById(R.id.barimg);
		createtime = (TextView) findViewById(R.id.createtime);
		codetype = (TextView) findViewById(R.id.codetype);
		code = (TextView) findViewById(R.id.code);
		tiaosms = (TextView) findViewById(R.id.tiaosms);

		mDeleteSub = (Button) findViewById(R.id.deletesub);
		mAgainSubmit = (Button) findViewById(R.id.againsubmit);
	}

	private void initDataUpdateUi() {
		String barType = getIntent().getStringExtra("barcodeType");
		// A missing "barcodeType" extra becomes "" so the title format string still gets an
		// argument.
		if(TextUtils.isEmpty(barType)){
			barType = "";
		}
		mTvTitle.setText(getString(R.string.browse_query_records, barType));
		mPitb = getIntent();

		byte[] imagequery = GVariables.getInstance().mScanImageQuery;
		// The bytes are read once and the global is cleared, so a later detail screen opened
		// without an image cannot show this record's image.
		GVariables.getInstance().mScanImageQuery = null; // 传递完毕，重置
		if(imagequery != null){
			Bitmap imagebitmap = BitmapFactory.decodeByteArray(imagequery, 0,
					imagequery.length);
			mBarImg.setImageBitmap(imagebitmap);
			mImageBitmap = imagebitmap;
		}else{
			mBarImg.setVisibility(View.GONE);
		}
		createtime.setText(getValueFromResources(1,
				R.string.query_time)
				+ mPitb.getStringExtra("createtime"));
		codetype.setText(getValueFromResources(1,
				R.string.code_type) + mPitb.getStringExtra("codetype"));

		String strCode = mPitb.getStringExtra("code");
		String childCode = StrUtils.getBeginNumber(strCode);
		// When StrUtils.getBeginNumber returns the whole code, auto-linking is switched off so the
		// number is shown as plain text.
		if (strCode.equals(childCode)) {
			code.setAutoLinkMask(0);
		}
		code.setText(getValueFromResources(1,
				R.string.code_info) + mPitb.getStringExtra("code"));

		// Set by the list when a commodity query found nothing; the note text replaces the
		// layout's default message.
		if (mPitb.getBooleanExtra("isqueryproduct", false)) {
			tiaosms.setText((String) getValueFromResources(1,
					R.string.bartype_query_none_code));
			mAgainSubmit.setVisibility(View.GONE);// 若没查询到产品码,不能提交
		}

		// Comprehensive-info records can neither be resubmitted nor show the note line.
		if (mPitb.getBooleanExtra("isComprehensiveInfo", false)) {
			mAgainSubmit.setVisibility(View.GONE);
			tiaosms.setVisibility(View.GONE);
		}

	}

	private void setListener() {
		mTopMenu.setOnClickListener(this);
		mTitlebtLeft.setOnClickListener(this);
		mDeleteSub.setOnClickListener(this);
		mAgainSubmit.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		Intent itb;

		switch (v.getId()) {
		case R.id.deletesub:
			clickDeleteSub();

			break;
		case R.id.title_bt_left:
			finish();

			break;
		case R.id.againsubmit:
			itb = new Intent();
			// Without a network connection the screen stays open and no activity is started.
			if (!NetUtils.checkInternet(this)) {
				showToast(R.string.no_network);
				return;
			}
			// Handed over globally rather than in the intent; it may be null when the record had
			// no image.
			GVariables.getInstance().bp = mImageBitmap;
			// Length alone decides the route. For example, "6901234567892" has 13 characters and
			// goes to ProductResultActivity tagged EAN_13. A 20-character code goes to
			// DecodeResultActivity tagged QR_CODE with isForceSubmit set.
			if (13 == mPitb.getStringExtra("code").length()
					|| 8 == mPitb.getStringExtra("code").length()) {
				// 13位或8位按商品码重新查询
				itb.putExtra("result", mPitb.getStringExtra("code"));
				itb.putExtra("format", "EAN_13");
				itb.putExtra("backScan",
						"com.zalrobex.msc.scanAnnal.ScanAnnalActivity");
				itb.putExtra("nid", getIntent().getStringExtra("nid"));
				itb.setClass(mContext, ProductResultActivity.class);
				startActivity(itb);

			} else {
				itb.putExtra("result", mPitb.getStringExtra("code"));
				itb.putExtra("format", "QR_CODE");
				itb.putExtra("backScan",
						"com.zalrobex.msc.scanAnnal.ScanAnnalActivity");
				itb.putExtra("nid", getIntent().getStringExtra("nid"));
				itb.putExtra("isForceSubmit", true);
				itb.setClass(mContext, DecodeResultActivity.class);
				startActivity(itb);
			}
			// Finishes in both branches, so the result screen replaces this one.
			finish();
			break;

		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		default:
			break;
		}

	}

	private void clickDeleteSub() {
		final String delQueryRecords = (String) getValueFromResources(
				1, R.string.del_query_records);
		String delQueryRecordsSure = (String) getValueFromResources(
				1, R.string.del_query_records_sure);

		new ComDialog.Builder(mContext)
				.setTitle(delQueryRecords)
				.setMessage(delQueryRecordsSure)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The "nid" extra is the record's row id as text, set by
								// ListViewAdapter.showDetailInfo. The broadcast after the delete
								// tells the list screen to reload.
								ScanAnnalManager.deleteScanAnnals(mContext
										.getApplicationContext(),
										mPitb.getStringExtra("nid"));
								sendBroadcast(new Intent(
										"scanannal_refresh_list"));
								finish();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

}
