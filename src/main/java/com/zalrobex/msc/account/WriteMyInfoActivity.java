/*
 * Edits the user's personal details: name, a gender switch, phone, a province/city/district chosen
 * in a WheelCities popup, street address and a six-character postcode. On creation the form is
 * filled from values cached in GVariables, and task 900 is queued on MainService to fetch the
 * server copy. Submit validates the fields and queues task 901 with the new values. Replies come
 * back through refreshNetData as a task flag and a JSONObject. A 900 reply refills the form, and a
 * successful 901 reply copies the submitted values into the GVariables cache. The activity sits in
 * MainService.mAllActivity under SERVICE_AC_WMYINFO from onCreate until onDestroy.
 */
package com.zalrobex.msc.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.base.Task;
import com.zalrobex.common.struc.GetMyInfoString;
import com.zalrobex.common.struc.SetMyInfoString;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.views.SexButton;
import com.zalrobex.common.wheel.WheelCities;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.main.MainService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteMyInfoActivity extends BaseActivity implements NetActivity, View.OnClickListener{
	private static final String TAG=WriteMyInfoActivity.class.getSimpleName();
	/**
	 * Values of the reply's ResultId: -1 means failure, 1 success, and 9 leads to
	 * timeOutAndRelogin. Both reply handlers ignore any other value.
	 */
	private static final int WINFO_FAILED=-1, WINFO_SUCCESS=1, WINFO_ERR=9;
	
	private Context mContext;
	private LoadingDialog mLdDialog;
	private EditText mEtName, mEtPhone, mMyInfoAddress,mPostAddressEd;
	private SexButton mSexBtn;
	private Button mTitlebtLeft, mTopMenu, mGetAddressBtn, mSubmitBtn;
	private TextView mTvTitle;
	private WheelCities mWheelList;
	private PopupWindow mPop;
	
	/**
	 * Filled in toServiceSetInfo and read in resetBySetInfo, so the cache receives what the last
	 * submit sent, even if the form changed in the meantime.
	 */
	private SetMyInfoString mSubJsonStr=null;
	private String mSubPostCode=null;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_writemyinfo);
		MainService.mAllActivity.put(Config.AC_TAG.SERVICE_AC_WMYINFO, this);
		
		mContext=this;
		findView();
		initDataUpdataUi();
		setListener();
		
		// resetInfoData must follow initDataUpdataUi because it uses mWheelList, which is created
		// there. It also overrides the address set there whenever gAddress is filled.
		resetInfoData();
		// 打开时取回服务器上的资料
		toServiceGetInfo();
	}
	private void findView() {
		mTvTitle=(TextView) findViewById(R.id.textView);
		mTitlebtLeft=(Button) findViewById(R.id.title_bt_left);
		mTopMenu=(Button) findViewById(R.id.title_bt_right);
		mEtName=(EditText) findViewById(R.id.edit_myinfo_name);
		mSexBtn=(SexButton) findViewById(R.id.myinfo_sex_btn);
		// The switch's check state is mirrored into the view's selected flag, which is what
		// toServiceSetInfo reads for gender.
		mSexBtn.setOnChangedListener(new SexButton.OnChangedListener() {
			@Override
			public void onChanged(boolean CheckState) {
				mSexBtn.setSelected(CheckState);
			}
		});
		mEtPhone=(EditText) findViewById(R.id.edit_myinfo_phone);
		mGetAddressBtn=(Button) findViewById(R.id.get_address_btn);
		mMyInfoAddress=(EditText) findViewById(R.id.edit_myinfo_address);
		mSubmitBtn=(Button) findViewById(R.id.submit_btn);
		mPostAddressEd=(EditText) findViewById(R.id.post_address_ed);
	}
	private void initDataUpdataUi() {
		mTvTitle.setText(R.string.write_my_info_title);
		// The loading dialog and the wheel are created here, and setListener attaches listeners to
		// both, so this method must run first.
		mLdDialog=new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.myinfo_save_title));
		mWheelList=new WheelCities(mContext);
		mPop = new PopupWindow(mWheelList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		String addr=GVariables.getInstance().getLocation();
		// "noaddress" from getLocation counts as no location and leaves the field empty.
		if (!TextUtils.isEmpty(addr)&&!"noaddress".equals(addr)) {
			mMyInfoAddress.setText(addr);
		}
		mPostAddressEd.setText(GVariables.getInstance().getPostAddress());
	}
	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mGetAddressBtn.setOnClickListener(this);
		// Releasing Back on the loading dialog cancels it and calls MainService.setStop. Returning false
		// lets the dialog process the key as well.
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
		// OK only writes "province city area" to the button text; submission ignores that text and
		// reads the wheel's getCityIndex instead.
		mWheelList.setOkListener(new WheelCities.ClickOkListener() {
			@Override
			public void onClicked(String province, String city, String area) {
				mGetAddressBtn.setText(province+" "+city+" "+area);
				if (mPop!=null) {
					if (mPop.isShowing()) {
						mPop.dismiss();
					}
				}
			}
		});
		mWheelList.setCancelListener(new WheelCities.ClickCancelListener() {
			@Override
			public void onClicked() {
				if (mPop!=null) {
					if (mPop.isShowing()) {
						mPop.dismiss();
					}
				}
			}
		});
		// Any touch that reaches the wheel view's own touch listener closes the popup; returning
		// false leaves the event to the view's normal handling.
		mWheelList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPop!=null) {
					if (mPop.isShowing()) {
						mPop.dismiss();
					}
				}
				return false;
			}
		});
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MainService.mAllActivity.containsKey(Config.AC_TAG.SERVICE_AC_WMYINFO)) {
			MainService.mAllActivity.remove(Config.AC_TAG.SERVICE_AC_WMYINFO);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backFlag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// An open region popup absorbs Back; otherwise the base class handles the key as
			// usual.
			if (mPop!=null&&mPop.isShowing()) {
				mPop.dismiss();
				backFlag=true;
			}else {
				backFlag=super.onKeyDown(keyCode, event);
			}
		}else {
			backFlag=super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bt_left:
			this.finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		// The address button toggles the region popup, which opens full-screen from the bottom of
		// myinfo_root.
		case R.id.get_address_btn:
			if (!mPop.isShowing()) {
				mPop.setHeight(LayoutParams.MATCH_PARENT);
				mPop.setAnimationStyle(R.style.popupAnimation);
				mPop.showAtLocation((View) findViewById(R.id.myinfo_root), Gravity.BOTTOM, 0, 0);
				mPop.update();
			}else {
				mPop.dismiss();
			}
			break;
		case R.id.submit_btn:
			// Checks run in order and stop at the first failure: name, then phone, then postcode.
			// The postcode must be exactly six characters long, so "12345" fails on length, while
			// any six characters pass because digits are not checked.
			if (TextUtils.isEmpty(mEtName.getText().toString())) {
				showToast(R.string.input_myinfo_name_hint);
			}else if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
				showToast(R.string.input_myinfo_phone_hint);
			}else {
				String postCodeStr=mPostAddressEd.getText().toString();
				if (TextUtils.isEmpty(postCodeStr)||postCodeStr.length()!=6) {
					showToast(R.string.input_myinfo_postcode_hint);
				}else {
					// An empty username means no login: a dialog offers LoginActivity and nothing
					// is sent. Otherwise the loading dialog shows until refreshNetData cancels it.
					if (TextUtils.isEmpty(GVariables.getInstance().username)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.dialog_hint);
						builder.setMessage(R.string.uppw_need_login);
						builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent itb=new Intent();
								itb.setClass(mContext, LoginActivity.class);
								startActivity(itb);
							}
						});
						builder.setNegativeButton(R.string.button_cancel, null);
						builder.show();
					}else {
						mLdDialog.show();
						toServiceSetInfo();
					}
				}
			}
			break;
		}
	}
	
	private void resetInfoData() {
		mEtName.setText(GVariables.getInstance().gRealName);
		// Gender "1" clears the switch; any other value, including null or empty, sets it. Because
		// a selected switch is sent as "0", such values would be saved as "0".
		if (!"1".equals(GVariables.getInstance().gGender)) {
			mSexBtn.setCheck(true);
			mSexBtn.setSelected(true);
		}else {
			mSexBtn.setCheck(false);
			mSexBtn.setSelected(false);
		}
		mSexBtn.invalidate();
		mEtPhone.setText(GVariables.getInstance().gMobileTel);
		// The wheel is repositioned only when all three cached region ids are non-empty; otherwise
		// it is left as it is.
		if (!TextUtils.isEmpty(GVariables.getInstance().gProvinceId)&&!TextUtils.isEmpty(GVariables.getInstance().gCityId)
				&&!TextUtils.isEmpty(GVariables.getInstance().gDistrictId)) {
			mWheelList.reSelectWeelList(GVariables.getInstance().gProvinceId, GVariables.getInstance().gCityId, GVariables.getInstance().gDistrictId);
		}
		// Address priority is the cached gAddress, else the location unless it is "noaddress"; if
		// neither applies, the field is left unchanged.
		if (TextUtils.isEmpty(GVariables.getInstance().gAddress)) {
			String addr=GVariables.getInstance().getLocation();
			if (!TextUtils.isEmpty(addr)&&!"noaddress".equals(addr)) {
				mMyInfoAddress.setText(addr);
			}
		}else {
			mMyInfoAddress.setText(GVariables.getInstance().gAddress);
		}
		String addrStr=getAreas();
		if (!TextUtils.isEmpty(addrStr)) {
			mGetAddressBtn.setText(addrStr);
		}
	}
	/**
	 * Returns null unless all three region ids are cached, and resetInfoData then keeps the
	 * button's own text.
	 */
	private String getAreas() {
		String areaName=null;
		if (!TextUtils.isEmpty(GVariables.getInstance().gProvinceId)&&!TextUtils.isEmpty(GVariables.getInstance().gCityId)
				&&!TextUtils.isEmpty(GVariables.getInstance().gDistrictId)) {
			areaName=mWheelList.getItemsName();
		}
		return areaName;
	}
	
	private void toServiceGetInfo() {
		HashMap<String, String> param=new HashMap<String, String>();
		// Sends one "xml" parameter whose value is the JSON produced by GetMyInfoString, built
		// from the user state id and device details in GVariables. refreshNetData matches the
		// reply on flag 900.
		param.put("xml", new GetMyInfoString(GVariables.getInstance().getUserStateId(), "", GVariables.getInstance().getLocation(), GVariables.getInstance().getPhoneNumber(), GVariables.getInstance().getImei(), GVariables.getInstance().getMacAddress()).jsonToString());
		Task updatepasswrod=new Task(900, param);
		MainService.addNewTask(updatepasswrod);
	}
	
	private void toServiceSetInfo() {
		HashMap<String, String> param=new HashMap<String, String>();
		String tmpcityid=mWheelList.getCityIndex();
		String provinceid="", cityid="", districtid="";
		// city index is a 6-digit code: province, city and district, two digits each
		if(!TextUtils.isEmpty(tmpcityid)&&tmpcityid.length()>=6){
			// Example: "110105" gives province "11", city "01" and district "05". An empty or
			// shorter index sends all three as empty strings.
			provinceid=tmpcityid.substring(0, 2);
			cityid=tmpcityid.substring(2, 4);
			districtid=tmpcityid.substring(4, 6);
		}
		// Gender goes out as "0" when the switch is selected and "1" when it is not, matching
		// resetInfoData, where "1" means unselected.
		mSubJsonStr=new SetMyInfoString(GVariables.getInstance().getUserStateId(), "", mEtName.getText().toString(),
				(mSexBtn.isSelected() ? "0" : "1"), mEtPhone.getText().toString(), provinceid, cityid, districtid, mMyInfoAddress.getText().toString(), GVariables.getInstance().getLocation(), GVariables.getInstance().getPhoneNumber(), GVariables.getInstance().getImei(), GVariables.getInstance().getMacAddress(),mPostAddressEd.getText().toString());
		// The postcode is kept separately because resetBySetInfo stores it through setPostAddress
		// rather than from the request object.
		mSubPostCode=mPostAddressEd.getText().toString();
		param.put("xml", mSubJsonStr.jsonToString());
		MainService.addNewTask(new Task(901, param));
	}

	@Override
	public void refreshNetData(Object... data) {
		// The loading dialog is cancelled on every reply, whichever task it answers. data[0] must
		// be an Integer flag and data[1] a JSONObject or null; other flags are ignored.
		mLdDialog.cancel();
		int taskFlag=(Integer) data[0];
		JSONObject jsonObj=(JSONObject)data[1];
		if(taskFlag==900){
			resetByGetInfo(jsonObj);
		}else if(taskFlag==901){
			resetBySetInfo(jsonObj);
		}
	}
	private void resetByGetInfo(JSONObject obj){
		if(obj!=null){
			try {
				// getInt and getString throw JSONException for a missing key. That stops the rest
				// of the update, logs the error and shows parse_failed.
				int resultId=obj.getInt("ResultId");
				switch (resultId) {
				case WINFO_SUCCESS:
					String urlData=obj.getString("UserName");
					// Android's JSONObject.getString turns a JSON null into the text "null", so
					// that string is skipped like an empty one.
					if (!TextUtils.isEmpty(urlData)&&!urlData.equals("null")) {
						mEtName.setText(urlData);
					}
					urlData=obj.getString("Gender");
					// Gender "1" clears the switch. Any other value selects it.
					if (!"1".equals(urlData)) {
						mSexBtn.setCheck(true);
						mSexBtn.setSelected(true);
						mSexBtn.invalidate();
					}else {
						mSexBtn.setCheck(false);
						mSexBtn.setSelected(false);
						mSexBtn.invalidate();
					}
					urlData=obj.getString("MobileTel");
					if (!TextUtils.isEmpty(urlData)&&!urlData.equals("null")) {
						mEtPhone.setText(urlData);
					}
					// Region ids are passed on without checks, and the address is shown after
					// StrUtils.decodeUrl. These server values update only the form, not the
					// GVariables cache.
					mWheelList.reSelectWeelList(obj.getString("ProvinceId"), obj.getString("CityId"), obj.getString("DistrictId"));
					mMyInfoAddress.setText(StrUtils.decodeUrl(obj.getString("Address")));
					break;
				case WINFO_ERR:
					timeOutAndRelogin(mContext);
					break;
				}
			} catch (JSONException e) {
				Config.log(1,TAG+", refreshNetData json: "+e.toString());
				showToast(R.string.parse_failed);
			}
		}
	}
	private void resetBySetInfo(JSONObject obj){
		if(obj!=null){
			try {
				int resultId=obj.getInt("ResultId");
				switch (resultId) {
				// Failure only shows a toast; the form and the cache keep their values.
				case WINFO_FAILED:
					showToast(R.string.myinfo_save_failed);
					break;
				case WINFO_SUCCESS:
					showToast(R.string.myinfo_save_success);
					// The cache is filled from the sent request, not from the reply. The postcode
					// is the value captured when the request was sent.
					if (mSubJsonStr!=null) {
						GVariables.getInstance().gRealName=mSubJsonStr.getUserName();
						GVariables.getInstance().gGender=mSubJsonStr.getGender();
						GVariables.getInstance().gMobileTel=mSubJsonStr.getMobileTel();
						GVariables.getInstance().gProvinceId=mSubJsonStr.getProvinceId();
						GVariables.getInstance().gCityId=mSubJsonStr.getCityId();
						GVariables.getInstance().gDistrictId=mSubJsonStr.getDistrictId();
						GVariables.getInstance().gAddress=mSubJsonStr.getAddress();
						GVariables.getInstance().setPostAddress(mSubPostCode);
					}
					break;
				// ResultId 9 hands over to timeOutAndRelogin, as in resetByGetInfo.
				case WINFO_ERR:
					timeOutAndRelogin(mContext);
					break;
				}
			} catch (JSONException e) {
				Config.log(1,TAG+", refreshNetData json: "+e.toString());
				showToast(R.string.parse_failed);
			}
		}
	}

}
