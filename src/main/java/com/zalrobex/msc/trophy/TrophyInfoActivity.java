/*
 * Shows one prize and lets the user redeem it. onCreate reads the prize id and CID from the
 * launching intent, and initData posts a detail request. The reply reaches refreshNetData, which
 * fills mTrophyInfo and posts HANDLER_DATA_CHANGED. mHandler then runs resetDataInfo to fill the
 * text views and thumbnail gallery. chooseShowUI decides which of three panels is visible from the
 * balance and the profile fields held in GVariables. mHttp is shut down on destroy and on the back
 * key.
 */
package com.zalrobex.msc.trophy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.TrophyDetailString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.HttpManager.HttpCallback;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.common.utils.ImageManager.ImageCallback;
import com.zalrobex.common.views.ImgGalleryActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.account.WriteMyInfoActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TrophyInfoActivity extends BaseActivity
		implements OnClickListener, NetActivity {
	
	private static final String TAG = TrophyInfoActivity.class.getSimpleName();
	/**
	 * Values of "ResultId" in the detail reply, matched in refreshNetData; any other value is
	 * ignored.
	 */
	private static final int NET_RESULT_FAIL = -1;
	private static final int NET_RESULT_SUCCESS	= 1;
	private static final int NET_RESULT_ERROR = 9;
	private static final int HANDLER_DATA_CHANGED = 100;
	
	private Context mContext = null;
	private HttpManager mHttp = null;
	private TrophyInfo mTrophyInfo;
	private TextView mTvTitle;
	private Button mTitlebtLeft;
	private Button mTopMenu;
	
	private LinearLayout mGallery;
	private Button mGetCoinBtn;
	private Button mMyinfoBtn;
	private Button mSubmitBtn;
	/**
	 * The current prize's split image URLs, shared with the thumbnail click handlers so the
	 * gallery gets the whole list and a retry can look up a URL by position.
	 */
	private String[] mImgUrls = {};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_trophyinfo);
		
		mContext = this;
		mHttp = new HttpManager(mContext);
		
		// Prize id and CID must be set before initData, because both the balance label and the
		// request use them.
		Intent itb = getIntent();
		mTrophyInfo = new TrophyInfo();
		mTrophyInfo.setPrizeId(itb.getStringExtra("trophyId"));
		mTrophyInfo.setCid(itb.getStringExtra("CID"));
		
		// findView must run first, because setListener and the later view updates use the fields
		// it assigns.
		findView();
		setListener();
		initData();
	}
	
	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mTvTitle.setText(R.string.trophy_title);
		mGallery = (LinearLayout)findViewById(R.id.gallery);
		mGetCoinBtn = (Button)findViewById(R.id.get_coin_btn);
		mMyinfoBtn = (Button)findViewById(R.id.myinfo_btn);
		mSubmitBtn = (Button)findViewById(R.id.submit_btn);
	}
	
	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mGetCoinBtn.setOnClickListener(this);
		mMyinfoBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	
	//re-evaluate which tips to show
	@Override
	protected void onRestart() {
		super.onRestart();
		// The balance and profile fields read from GVariables may have changed while this activity
		// was stopped.
		chooseShowUI();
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
		if (mHttp != null) {
			mHttp.onDestroy();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mHttp != null) {
				mHttp.onDestroy();
			}
		}
		return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * resetDataInfo runs there whatever thread refreshNetData was called from.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_DATA_CHANGED:
				resetDataInfo();
				break;
			default:
				break;
			}
		}
	};
	
    private void resetDataInfo() {
    	TextView tv;
    	
    	tv = (TextView)findViewById(R.id.info_name);
		tv.setText(mTrophyInfo.getName());
		
		tv = (TextView)findViewById(R.id.trophy_price_tv);
		// An empty RP is shown as "-" rather than a blank field.
		tv.setText(TextUtils.isEmpty(mTrophyInfo.getRP())?"-":mTrophyInfo.getRP());
		
		tv = (TextView)findViewById(R.id.trophy_coin_tv);
		tv.setText(mTrophyInfo.getIntegral());
		
		tv = (TextView)findViewById(R.id.trophy_number_tv);
		tv.setText(mTrophyInfo.getAmount());
		
		tv = (TextView)findViewById(R.id.trophy_detail_tv);
		tv.setText(mTrophyInfo.getDetail());
		
		// For example, "a.jpg,b.jpg" splits into two URLs, but "" splits into one empty entry with
		// length 1. That is why the raw string is also checked for emptiness before the gallery is
		// shown.
		mImgUrls = mTrophyInfo.getImageUrl().split(",");
		if(mImgUrls.length > 0 && !TextUtils.isEmpty(mTrophyInfo.getImageUrl())) {
			findViewById(R.id.galleryContainer).setVisibility(View.VISIBLE);
			fillPhotos(mImgUrls);
		} else {
			findViewById(R.id.galleryContainer).setVisibility(View.GONE);
		}
		
		// The price may have changed, so the panel choice has to be rerun.
		chooseShowUI();
	}
    
    private void fillPhotos(final String[] pics) {
    	// Clears earlier thumbnails so a repeated reply does not duplicate them.
    	mGallery.removeAllViews();
    	for (int i = 0; i < pics.length; i++) {
			final RelativeLayout picLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.image_progress, null);
			// An empty tag means "not loaded yet". The loadPhotos callback changes it to "loaded",
			// and the click handler checks it.
			picLayout.setTag("");
			final ImageView picView = (ImageView)picLayout.findViewById(R.id.pic);
			picView.setImageResource(R.drawable.imgLoadingBgColor);
			// The keyed tag holds the thumbnail's index for the gallery and for retries; the plain
			// tag holds its URL.
			picView.setTag(R.id.image_position, i);
			picView.setTag(pics[i]);
			
			final TextView picTip = (TextView)picLayout.findViewById(R.id.picTip);
			picTip.setVisibility(View.GONE);
			final ProgressBar picProgress = (ProgressBar)picLayout.findViewById(R.id.picProgress);
			picProgress.setVisibility(View.GONE);
			
			picView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// A loaded thumbnail opens the gallery at its own position. A failed one,
					// whose tip is visible, is loaded again. While a load is still pending, a
					// click does nothing.
					if("loaded".equals((String)picLayout.getTag())) {
						Intent intent = new Intent(mContext, ImgGalleryActivity.class);
			        	Bundle _bundle = new Bundle();
			        	_bundle.putInt("position", (Integer)v.getTag(R.id.image_position));
			        	_bundle.putStringArray("photos", mImgUrls);
			        	intent.putExtras(_bundle);
			        	startActivity(intent);
			        	
					} else if(picTip.isShown()) {
						loadPhotos(picLayout, picView, picTip, picProgress, mImgUrls[(Integer) v.getTag(R.id.image_position)], true);
					}
				}
			});
			mGallery.addView(picLayout);
			
			try {
				// The first load of each thumbnail passes force as false, and a failure here does
				// not stop the remaining thumbnails.
				loadPhotos(picLayout, picView, picTip, picProgress, pics[i], false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Requests picUri relative to a fixed image host. On success the drawable is shown and the
     * layout is tagged "loaded". On failure the placeholder is restored and picTip is shown, which
     * lets a click retry.
     */
    private void loadPhotos(final RelativeLayout picLayout, final ImageView picView, final TextView picTip, final ProgressBar picProgress, String picUri, boolean force) {
    	try {
    		ImageManager.setOnLoadDrawable("http://images.example/", picUri, null, new ImageCallback() {
    			@Override
    			public void onLoadState(int message, int obj) {
    			}

				@Override
				public void onProgress(int max, int length) {
					picProgress.setMax(max);
					picProgress.setProgress(length);
				}
    			
				@Override
				public void onLoaded(BitmapDrawable image, String url) {
					if (image != null && image.getBitmap() != null) {
						picView.setImageDrawable(image);
						picLayout.setTag("loaded");
						picTip.setVisibility(View.GONE);
					} else {
						picView.setImageResource(R.drawable.imgLoadingBgColor);
						picTip.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
  //Process button click events
  	@Override
  	public void onClick(View v) {
  		switch(v.getId()) {
  		case R.id.get_coin_btn:
  			clickGetCoinMore(mContext);
  			break;
  		case R.id.myinfo_btn:
  			Intent itb = new Intent();
  			itb.setClass(mContext, WriteMyInfoActivity.class);
  			startActivity(itb);
  			break;
  		// Hands the CID, prize id, price and name to ConfirmPass, which carries out the
  		// redemption.
  		case R.id.submit_btn:
  			Intent ita = new Intent();
			ita.putExtra("CID", mTrophyInfo.getCid());
			ita.putExtra("trophyId", mTrophyInfo.getPrizeId());
			ita.putExtra("trophyIntegral", mTrophyInfo.getIntegral());
			ita.putExtra("trophyName", mTrophyInfo.getName());
			ita.setClass(mContext, ConfirmPass.class);
			startActivity(ita);
			break;
  		case R.id.title_bt_left:
  			finish();
  			break;
  		// Opens the popup menu anchored on the title bar's right button.
  		case R.id.title_bt_right:
  			initPopWindow(mTopMenu);
  			break;
  		default:
  			break;
  		}
  	}
  	
  	@Override
    protected void resetDataByReceiver(Intent intent) {
		// Reacts only to the integral-deduction broadcast for this prize's CID, refreshing the
		// balance label from GVariables.
		if (intent != null && intent.getAction().equals("com.baseactivity.delintegral.action")) {
			String cidStr = intent.getStringExtra("CID");
			if (!TextUtils.isEmpty(cidStr) && cidStr.equals(mTrophyInfo.getCid())) {
				TextView tv = (TextView)findViewById(R.id.account_balance_value_tv);
				tv.setText(getString(
						R.string.trophyinfo_coin_num,
						GVariables.getInstance().getIntegralByCid(cidStr)));
			}
		}
	}
  	
  	private void initData() {
  		// The cached balance is shown at once, before the detail reply arrives.
  		TextView tv = (TextView)findViewById(R.id.account_balance_value_tv);
		tv.setText(getString(
				R.string.trophyinfo_coin_num,
				GVariables.getInstance().getIntegralByCid(mTrophyInfo.getCid())));
		///send post
		 JsonString jStr = new TrophyDetailString(
				 GVariables.getInstance().getUserStateId(),
				 mTrophyInfo.getCid(),
				 mTrophyInfo.getPrizeId(),
				 GVariables.getInstance().getLocation(),
				 GVariables.getInstance().getPhoneNumber(),
				 GVariables.getInstance().getMacAddress(),
				 GVariables.getInstance().getImei());
		 // The request body carries the user state id, CID, prize id, location, phone number, MAC
		 // address and IMEI taken from GVariables.
		 String reqStr = jStr.jsonToString();
		 
		 mHttp.sendPost("http://api.example:81",
				 "/mscjf/v5.7/Prize/PrizeDetail.do", //Reward service
				 reqStr, new HttpCallback() {
			 @Override
			 public void onLoaded(JSONObject jsonObj, boolean isException, String errorStr) {
				 // On a network error, a toast appears only when an error text was supplied;
				 // otherwise the screen keeps its empty fields.
				 if (isException) {
					 if (!TextUtils.isEmpty(errorStr)) {
						 showToast(errorStr);
					 }
				 } else {
					 refreshNetData(jsonObj);
				 }
			 }
		 });
  	}
  	
	@Override
	public void refreshNetData(Object... param) {
		// Expects a JSONObject as the first argument; an empty argument list or a null object is
		// ignored.
		if (param.length >= 1) {
			JSONObject jsonObj = (JSONObject)param[0];
			if (jsonObj != null) {
				try {
					switch(jsonObj.getInt("ResultId")) {
					case NET_RESULT_ERROR:
						Config.log(1, TAG + ", need login");
						timeOutAndRelogin(mContext);
						break;
					   case NET_RESULT_SUCCESS:
						   // If a key is missing, getString throws. Fields set before that key
						   // keep their new values, but no message is sent, so the views are not
						   // refreshed.
						   mTrophyInfo.setImageUrl(jsonObj.getString("ImageUrl"));
						   mTrophyInfo.setName(jsonObj.getString("Name"));
						   mTrophyInfo.setIntegral(jsonObj.getString("Integral"));
						   mTrophyInfo.setAmount(jsonObj.getString("Amount"));
						   mTrophyInfo.setRP(jsonObj.getString("RP"));
						   mTrophyInfo.setDetail(jsonObj.getString("Detail"));
						   Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
						   mHandler.sendMessage(msg);
						   break;
					   case NET_RESULT_FAIL:
						   showToast(R.string.trophyinfo_net_result_fail);
						   break;
				   }
			   } catch (JSONException e) {
					e.printStackTrace();
			   }
			}
		}
	}
	
	/**
	 * The coin and profile tip panels can both be visible at once. The submit panel shows only
	 * when neither is, for example with enough balance and a complete profile.
	 */
	private void chooseShowUI() {
		boolean showTro = true;
		LinearLayout ll = (LinearLayout)findViewById(R.id.get_coin_layout);
		if (showAccountBalanceTips()) {
			ll.setVisibility(View.VISIBLE);
			showTro = false;
		} else {
			ll.setVisibility(View.GONE);
		}
		ll = (LinearLayout)findViewById(R.id.trophy_info_myinfo_layout);
		if (showIncompleteInformationTips()) {
			ll.setVisibility(View.VISIBLE);
			showTro = false;
		} else {
			ll.setVisibility(View.GONE);
		}
		ll = (LinearLayout)findViewById(R.id.get_trophy_layout);
		if (showTro) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The chain stops at the first empty field among the seven profile values, and any empty one
	 * makes the result true.
	 */
	private boolean showIncompleteInformationTips() {
		String tmpRealnameStr = GVariables.getInstance().gRealName;
		String tmpPhoneStr = GVariables.getInstance().gMobileTel;
		String tmpProvinceIdStr = GVariables.getInstance().gProvinceId;
		String tmpCityIdStr = GVariables.getInstance().gCityId;
		String tmpDistrictIdStr = GVariables.getInstance().gDistrictId;
		String tmpAddressStr = GVariables.getInstance().gAddress;
		String postAddress = GVariables.getInstance().getPostAddress();
		boolean resultBool = false;
		if (TextUtils.isEmpty(tmpRealnameStr)) {
			resultBool = true;
		} else if (TextUtils.isEmpty(tmpPhoneStr)) {
			resultBool = true;
		} else if (TextUtils.isEmpty(tmpProvinceIdStr)) {
			resultBool = true;
		} else if (TextUtils.isEmpty(tmpCityIdStr)) {
			resultBool = true;
		} else if (TextUtils.isEmpty(tmpDistrictIdStr)) {
			resultBool = true;
		} else if (TextUtils.isEmpty(tmpAddressStr)) {
			resultBool = true;
		} else if (TextUtils.isEmpty(postAddress)) {
			resultBool = true;
		}
		return resultBool;
	}
	
	/**
	 * For example, a balance of 50 against an integral of "80" gives true. An empty integral
	 * counts as 0, so the result is then true only for a negative balance.
	 */
	private boolean showAccountBalanceTips() {
		int hasIntegral = GVariables.getInstance().getIntegralByCid(mTrophyInfo.getCid());
		int i = TextUtils.isEmpty(mTrophyInfo.getIntegral())?0:Integer.parseInt(mTrophyInfo.getIntegral());
		boolean resultBool = false;
		if (hasIntegral < i) {
			resultBool = true;
		}
		return resultBool;
	}
}
