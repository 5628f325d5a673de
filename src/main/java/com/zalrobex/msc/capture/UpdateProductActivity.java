/*
 * Lets the user correct the product data for a scanned code: brand, item and specification are
 * prefilled from extras, and a free-text note is limited to 128 characters. Submitting shows a
 * loading dialog and queues Task 505 with the form as JSON on MainService, and this activity is
 * registered in MainService's activity map. refreshNetData receives an Integer status. Success,
 * failure, the return button and the back key all rebuild the same extras and go to
 * ProductResultActivity, while the title back button goes to Main.
 */
package com.zalrobex.msc.capture;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.base.Task;
import com.zalrobex.common.struc.UpProductString;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.Main;
import com.zalrobex.msc.main.MainService;

import java.util.HashMap;

//错码纠正Activity
public class UpdateProductActivity extends BaseActivity implements NetActivity, View.OnClickListener 
{
	private static final String TAG = UpdateProductActivity.class.getSimpleName();
	
    /**
     * "backScan" extra, passed back to ProductResultActivity only when it is not blank.
     */
    private String backAddress;
	private Button mTopMenu;
	private Button mTitlebtLeft;
	private TextView mTvTitle;
	private Button mSubmitBtn;
	private Button mReturnBtn;
	private EditText mBrandName;
	private EditText mItemName;
	private EditText mSpecifiCation;
	private EditText mUpContent;
	private LoadingDialog mLdDialog;
	private String mCode;
	private String mLocation;
	private String mFormat;
    private boolean mTagg;
    private String mResultCode;
    /**
     * 提交
     */
    private boolean hasSubmit = false;
    
	/**
	 * Status codes expected as param[0] in refreshNetData; PASSWRODERRO keeps the user on this
	 * screen and calls userPasswordUpate.
	 */
	public static final int UPDATEOK = 1;// 修改成功
	public static final int UPDATE_FAILED = -1;// 修改失败
	public static final int PASSWRODERRO = 9;// USER PASSWORD ERRO
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eancorrect);

		// Stores this instance in MainService.mAllActivity under SERVICE_AC_UPDATEPRODUCT.
		MainService.mAllActivity.put(Config.AC_TAG.SERVICE_AC_UPDATEPRODUCT, this);
		
		Intent itb = getIntent();
		backAddress = itb.getStringExtra("backScan");// 从哪里跳转过来的
        mFormat = itb.getStringExtra("format");// 返回码制
        mTagg = itb.getBooleanExtra("tagg", false);// 是否散码
		
		// Views must be looked up before the title, listeners and initDataUpdateUI use them.
		findView();

        mTitlebtLeft.setOnClickListener(this);
        mTvTitle.setText((String) getValueFromResources(1,
				R.string.commodity_amend));
        mTopMenu.setOnClickListener(this);
    
		initDataUpdateUI();
		setListener();
	}
	
	private void setListener() 
	{
		mSubmitBtn.setOnClickListener(this);
		mReturnBtn.setOnClickListener(this);
	}

	/**
	 * 初始化界面的值
	 */
	private void initDataUpdateUI() 
	{
		Intent itb = getIntent();
	      // 接受扫描结果
        mResultCode =  itb.getStringExtra("result");
		mItemName.setText(itb.getStringExtra("itemname"));
		mBrandName.setText(itb.getStringExtra("brandname"));
		mSpecifiCation.setText(itb.getStringExtra("specification"));
		// The dialog is created here, and submit and refreshNetData assume it already exists.
		mLdDialog = new LoadingDialog(this);
		mLdDialog.setMessage(getString(R.string.msg_uploading));// 正在上传
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) 
			{
				// Acting only on key-up runs cancel and MainService.setStop once per press.
				// Returning false leaves the key to default dialog handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
	}

	/**
	 * 找view
	 */
	private void findView() 
	{
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);

		mBrandName = (EditText) findViewById(R.id.brandname);
		mItemName = (EditText) findViewById(R.id.itemname);
		mSpecifiCation = (EditText) findViewById(R.id.specification);
		mUpContent = (EditText) findViewById(R.id.up_content);

		mSubmitBtn = (Button) findViewById(R.id.upbt);

		mReturnBtn = (Button) findViewById(R.id.upload_fh);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		Log.d(TAG, "stops...");
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}

	@Override
	public void refreshNetData(Object... param)
	{
		Intent gitb = getIntent();
		
		// param[0] is unboxed as an Integer; a status not listed in the cases only reaches the
		// final cancel.
		switch ((Integer) param[0]) 
		{
		case UPDATE_FAILED:// 修改失败
			mLdDialog.cancel();
			// The failure and success cases build the same return intent and differ only in the
			// toast text.
			showToast(R.string.commodity_amend_failed);
			// 返回确认商品界面
			Intent itb =  new Intent();;
			/** 用于区分哪个页面返回的 */
			itb.putExtra("updateproduct", "updateproduct");
			/** 用户是否提交过*/
	        itb.putExtra("subok", gitb.getBooleanExtra("subok", false));
			itb.putExtra("itemname", gitb.getStringExtra("itemname"));
			itb.putExtra("brandname", gitb.getStringExtra("brandname"));
			itb.putExtra("specification", gitb.getStringExtra("specification"));
			itb.putExtra("firmname", gitb.getStringExtra("firmname"));
			itb.putExtra("product", gitb.getSerializableExtra("product"));
			itb.putExtra("result", mResultCode);
			// A null, empty or whitespace-only address is not forwarded.
			if (backAddress != null && !"".equals(backAddress.trim())) 
			{
				itb.putExtra("backScan", backAddress);
			}
			itb.putExtra("format", mFormat);
			itb.putExtra("tagg", mTagg);
			itb.setClass(this, ProductResultActivity.class);
			startActivity(itb);
			
			finish();
			break;
		case UPDATEOK: // 修改成功
			mLdDialog.cancel();
			showToast(R.string.get_error_toast_body);
			// 返回确认商品界面
			 itb =  new Intent();;
			/** 用于区分哪个页面返回的 */
			itb.putExtra("updateproduct", "updateproduct");
			/** 用户是否提交过*/
	        itb.putExtra("subok", gitb.getBooleanExtra("subok", false));
			itb.putExtra("itemname", gitb.getStringExtra("itemname"));
			itb.putExtra("brandname", gitb.getStringExtra("brandname"));
			itb.putExtra("specification", gitb.getStringExtra("specification"));
			itb.putExtra("firmname", gitb.getStringExtra("firmname"));
			itb.putExtra("product", gitb.getSerializableExtra("product"));
			itb.putExtra("result", mResultCode);
			if (backAddress != null && !"".equals(backAddress.trim())) 
			{
				itb.putExtra("backScan", backAddress);
			}
			itb.putExtra("format", mFormat);
			itb.putExtra("tagg", mTagg);
			itb.setClass(this, ProductResultActivity.class);
			startActivity(itb);
			
			finish();
			break;
		/** PASSWORD ERROR  */
		case PASSWRODERRO:
			// A password error does not navigate away, and the dialog is still cancelled below.
			userPasswordUpate(this);
			break;
		}
		// Runs for every status, so the dialog is closed even when no case matched.
		mLdDialog.cancel();
	} 

	@Override
	public void onClick(View v) 
	{
		 Intent gitb = getIntent();
        
		switch (v.getId()) 
		{
		case R.id.title_bt_left:
			Intent itb = new Intent();
			// The title back button leaves the correction flow for Main instead of returning to
			// the product screen.
			itb.setClass(this, Main.class);
			startActivity(itb);
			finish();
			break;
		case R.id.upload_fh:
			// 返回确认商品界面
			itb =  new Intent();
			/** 用于区分哪个页面返回的 */
			itb.putExtra("updateproduct", "updateproduct");
			/** 用户是否提交过*/
	        itb.putExtra("subok", gitb.getBooleanExtra("subok", false));
			itb.putExtra("itemname", gitb.getStringExtra("itemname"));
			itb.putExtra("brandname", gitb.getStringExtra("brandname"));
			itb.putExtra("specification", gitb.getStringExtra("specification"));
			itb.putExtra("firmname", gitb.getStringExtra("firmname"));
			itb.putExtra("product", gitb.getSerializableExtra("product"));
			itb.putExtra("result", mResultCode);
			if (backAddress != null && !"".equals(backAddress.trim())) 
			{
				itb.putExtra("backScan", backAddress);
			}
			itb.putExtra("format", mFormat);
			itb.putExtra("tagg", mTagg);
			itb.setClass(this, ProductResultActivity.class);
			startActivity(itb);
			
			finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		case R.id.upbt:
			// Up to 128 characters are accepted; 129 or more shows a toast and sends nothing.
			if (mUpContent.getText().length() > 128) 
			{
				showToast(R.string.text_too_large);
			} 
			else
			{
				submit();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			// 返回确认商品界面
			Intent itb =  new Intent();
			Intent gitb = getIntent();
			/** 用于区分哪个页面返回的 */
			itb.putExtra("updateproduct", "updateproduct");
			/** 用户是否提交过*/
	        itb.putExtra("subok", gitb.getBooleanExtra("subok", false));
			itb.putExtra("itemname", gitb.getStringExtra("itemname"));
			itb.putExtra("brandname", gitb.getStringExtra("brandname"));
			itb.putExtra("specification", gitb.getStringExtra("specification"));
			itb.putExtra("firmname", gitb.getStringExtra("firmname"));
			itb.putExtra("product", gitb.getSerializableExtra("product"));
			itb.putExtra("result", mResultCode);
			// This check is TextUtils.isEmpty, so a whitespace-only address is forwarded here but
			// not in the other return paths.
			if (!TextUtils.isEmpty(backAddress)) 
			{
				itb.putExtra("backScan", backAddress);
			}
			itb.putExtra("format", mFormat);
			itb.putExtra("tagg", mTagg);
			itb.setClass(this, ProductResultActivity.class);
			startActivity(itb);
			
			finish();
			
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// 提交请求
	private void submit() 
	{
		// The dialog is shown before the task is queued, so a back press during upload can cancel
		// it and call MainService.setStop.
		mLdDialog.show();
		String locstr = GVariables.getInstance().getLocation();
		hasSubmit = true;
		mLocation = locstr;
		mCode = getIntent().getStringExtra("result");
		toService();
	}

	// 厂家错码纠正
	private void toService() 
	{
		HashMap<String, Object> param = new HashMap<String, Object>();
        // Argument order: code, item, brand, specification, note, location, MAC, IMEI, "0",
        // username, password, "".
        param.put("xml", 
                new UpProductString(mCode,
                        mItemName.getText().toString(),
                        mBrandName.getText().toString(),
                        mSpecifiCation.getText().toString(),
                        mUpContent.getText().toString(),
                        mLocation,
                        GVariables.getInstance().getMacAddress(), 
        				GVariables.getInstance().getImei(),
                        "0",
                        GVariables.getInstance().username,
                        GVariables.getInstance().password,
                        "").jsonToString()
                );
        
        // Task type 505 with the JSON under the "xml" key; the outcome arrives later through
        // refreshNetData.
        Task productTask = new Task(505, param);
	    /** 添加到Service执行任务队列 **/
	    MainService.addNewTask(productTask);
	}
}
