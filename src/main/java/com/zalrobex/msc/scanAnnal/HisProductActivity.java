/*
 * Displays the stored details of a commodity-code scan record that was found: its image, code,
 * firm, item, brand and specification. These come from the launching intent, with the image bytes
 * passed through GVariables. onCreate finds the views, fills them, then attaches click handling.
 * The back key and the left title button both start ScanAnnalActivity before finishing. Delete
 * removes the record by its "nid" extra after confirmation, broadcasts a refresh and finishes.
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
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.kankanba.R;

/*
 * 历史记录的商品/防伪查询详情信息
 */
public class HisProductActivity extends BaseActivity implements View.OnClickListener {

	private Button mTitlebtLeft;
	private Button mTopMenu;
	private Button mDeleteSub;
	private TextView mTvTitle;
	private ImageView mBarImg;
	private Context mContext;
	
	private TextView codetype;
	private TextView code;
	private TextView maproduct;
	private TextView specification;
	private TextView itemname;
	private TextView brandname;
	
	private Intent mPitb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hisproduct);
		mContext = this;
		
		// findView must run first: initDataUpdateUI writes to maproduct, itemname, brandname and
		// specification, which only findView looks up.
		findView();
		initDataUpdateUI();
		setListener();
	}

	private void setListener() {
		mDeleteSub.setOnClickListener(this);
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
	}

	private void initDataUpdateUI() {
		String barType = getIntent().getStringExtra("barcodeType");
		// A missing "barcodeType" extra becomes "" so the title format still receives an argument.
		if(TextUtils.isEmpty(barType)){
			barType = "";
		}
		mTvTitle.setText(getString(R.string.browse_query_records, barType));
		mPitb = getIntent();

		byte[] imagequery = GVariables.getInstance().mScanImageQuery;
		// Cleared right after reading, so a later screen does not pick up this record's image.
		GVariables.getInstance().mScanImageQuery = null; // 传递完毕，重置
		if(imagequery != null){
			Bitmap imagebitmap = BitmapFactory.decodeByteArray(imagequery, 0,
					imagequery.length);
			mBarImg.setImageBitmap(imagebitmap);
		}else{
			mBarImg.setVisibility(View.GONE);
		}
		
		// codetype and code are looked up here rather than in findView. The code-type line is
		// always the fixed commodity-code label; the "codetype" extra is not used.
		codetype = (TextView) findViewById(R.id.codetype);
		String codeTypeStr = (String) getValueFromResources(1,
				R.string.code_type);
		String commodityCodeStr = (String) getValueFromResources(
				1, R.string.commodity_code);
		codetype.setText(codeTypeStr + " : " + commodityCodeStr);
		
		// This layout uses the id code1 for the code text.
		code = (TextView) findViewById(R.id.code1);
		code.setText((String) getValueFromResources(1,
				R.string.code_info)+ mPitb.getStringExtra("code"));
		
		maproduct.setText(mPitb.getStringExtra("firmname"));
		itemname.setText(mPitb.getStringExtra("itemname"));
		brandname.setText(mPitb.getStringExtra("brandname"));
		specification.setText(mPitb.getStringExtra("specification"));

	}

	private void findView() {
		// 获得标题
		mDeleteSub = (Button) findViewById(R.id.deletesub);
		
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mBarImg = (ImageView) findViewById(R.id.barimg);
		specification = (TextView) findViewById(R.id.specification);
		maproduct = (TextView) findViewById(R.id.firmname);
		brandname = (TextView) findViewById(R.id.brandname);
		itemname = (TextView) findViewById(R.id.itemname);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back starts the list screen explicitly instead of relying on the back stack, then
			// closes this screen.
			Intent itb = new Intent();
			itb.setClass(this, ScanAnnalActivity.class);
			this.startActivity(itb);
			finish();
			ret = true;
		}else{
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
			itb = new Intent();
		    itb.setClass(this, ScanAnnalActivity.class);
		    this.startActivity(itb);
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
								// ListViewAdapter.showDetailInfo. The broadcast asks the list
								// screen to reload after the delete.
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
