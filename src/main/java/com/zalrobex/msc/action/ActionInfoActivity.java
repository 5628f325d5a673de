/*
 * Shows the details of one corporation's action: title and text, name, logo and a row of thumbnail
 * images. onCreate sets up the views and posts a request built from the trophyId extra. A
 * successful response fills mActionInfoStr, and a HANDLER_DATA_CHANGED message makes resetDataInfo
 * copy it into the views. Thumbnails use the small image list, but a tap opens ImgGalleryActivity
 * with the big image list and the tapped index, so the two lists must line up by index.
 */
package com.zalrobex.msc.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.struc.ActionInfoString;
import com.zalrobex.common.struc.CorporateActionString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.views.ImgGalleryActivity;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ActionInfoActivity.class.getSimpleName();
	private static final int HANDLER_DATA_CHANGED = 100;
	private Context mContext;
	private Button mTitlebtLeft, mTopMenu;
	private TextView mTvTitle;
	private TextView mGoodsInfo, mGoodsName;
	private ImageView mGoodsLogo;
	private LinearLayout mGallery;
	private HttpManager mHttp;
	private static final int NET_RESULT_ERROR = 9, NET_RESULT_FAIL = -1, NET_RESULT_SUCCESS = 1;
	/**
	 * Filled by refreshNetData and read by resetDataInfo and the thumbnail click handlers.
	 */
	private ActionInfoString mActionInfoStr;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.action_info);
		mContext = this;

		mActionInfoStr = new ActionInfoString();

		// initialization UI component
		findView();
		setListener();
		// load the data from the server
		this.getDataFromServer();

	}

	private void getDataFromServer() {
		// send get action information by the postHttpClient
		mHttp = new HttpManager(this);

		// trophyId is the corporation id that the list screen puts into the extras. The request
		// also carries the user state, location, phone number, MAC address and IMEI.
		JsonString CorActionStr = new CorporateActionString(GVariables.getInstance().getUserStateId(),getIntent().getStringExtra("trophyId"),GVariables.getInstance().getLocation(),GVariables.getInstance().getPhoneNumber(),GVariables.getInstance().getMacAddress(),GVariables.getInstance().getImei());
		String reqStr = CorActionStr.jsonToString();

		mHttp.sendPost("http://app.example:81", "/mscjf/v5.7/Promotions/CorpActivityInfo.do", reqStr, new HttpManager.HttpCallback() {
			@Override
			public void onLoaded(JSONObject jsonObj, boolean error, String returnCode) {
				if (error) {
					if (!TextUtils.isEmpty(returnCode)) {
			 		showToast( returnCode);
					}
				} else {
					// 刷新UI
					refreshNetData(jsonObj);
				}
	
			}
			
		});
		
		
	}

	protected void refreshNetData(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				int _ResultId = jsonObj.getInt("ResultId");
				// A ResultId of -1 or any unknown code is ignored, which leaves the views
				// unfilled; 9 sends the user to log in again.
				switch (_ResultId) {
				case NET_RESULT_ERROR:
					timeOutAndRelogin(mContext);
					break;
				case NET_RESULT_SUCCESS:
					mActionInfoStr.setActionDetailStr(jsonObj.getString("Detail"));
					mActionInfoStr.setActionTitleStr(jsonObj.getString("Title"));
					mActionInfoStr.setCorpImgUrlStr(jsonObj.getString("CorpImgUrl"));
					mActionInfoStr.setCorpName(jsonObj.getString("CorpName"));
					// The image lists arrive as comma-separated strings, so 'a.jpg,b.jpg' gives
					// two entries. An empty string splits into one empty element, which
					// resetDataInfo treats as no images.
					mActionInfoStr.setImgUrlBigArray( StrUtils.tripNull(jsonObj.getString("ImgUrlBig")).split(","));
					mActionInfoStr.setImgUrlSmallArray( StrUtils.tripNull(jsonObj.getString("ImgUrlSmall")).split(","));
					Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
					mHandler.sendMessage(msg);
					break;
				case NET_RESULT_FAIL:
				 break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
 		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DATA_CHANGED:
				resetDataInfo();
				break;
			}
		}
	};

	/**
	 * refresh the views with the loaded information
	 */
	private void resetDataInfo() {

		mGoodsInfo.setText( mActionInfoStr.getActionTitleStr() + "\n" + mActionInfoStr.getActionDetailStr());
		mGoodsName.setText( mActionInfoStr.getCorpName());
		// 企业图片
		loadLogoImage(mActionInfoStr.getCorpImgUrlStr(), mGoodsLogo);
		// 活动图片
		if (mActionInfoStr.getImgUrlSmallArray() != null && mActionInfoStr.getImgUrlSmallArray().length > 0 && !TextUtils.isEmpty(mActionInfoStr.getImgUrlSmallArray()[0])) {
			findViewById(R.id.gallery_container).setVisibility(View.VISIBLE);
			fillPhotos(mActionInfoStr.getImgUrlSmallArray());
		} else {
			findViewById(R.id.gallery_container).setVisibility(View.GONE);
		}
	}

	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);

		// 标题
		mTvTitle.setText(R.string.comaction_title);

		mGoodsName = (TextView) findViewById(R.id.goods_name);

		mGoodsLogo = (ImageView) findViewById(R.id.goods_logo);

		mGallery = (LinearLayout) findViewById(R.id.gallery_imgs);

		mGoodsInfo = (TextView) findViewById(R.id.goods_info);
	}

	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
	}

	private void fillPhotos(final String[] pics) {
		// Clears thumbnails from any earlier fill before adding one layout per entry.
		mGallery.removeAllViews();
		for (int i = 0; i < pics.length; i++) {
			final RelativeLayout picLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.image_progress, null);
			// The layout tag records load state: it stays empty until loadPhotos sets it to
			// 'loaded', and only then does a tap open the gallery.
			picLayout.setTag("");
			final ImageView picView = (ImageView) picLayout.findViewById(R.id.pic);
			picView.setImageResource(R.drawable.imgLoadingBgColor);
			// The index is kept under its own key so the click handler can read it, while the
			// plain tag holds the image name.
			picView.setTag(R.id.image_position, Integer.valueOf(i));
			picView.setTag(pics[i]);
			final TextView picTip = (TextView) picLayout.findViewById(R.id.picTip);
			picTip.setVisibility(View.GONE);
			final ProgressBar picProgress = (ProgressBar) picLayout.findViewById(R.id.picProgress);
			picProgress.setVisibility(View.GONE);
			picView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("loaded".equals((String) picLayout.getTag())) {
						Intent intent = new Intent(mContext, ImgGalleryActivity.class);
						Bundle _bundle = new Bundle();
						_bundle.putInt("position", ((Integer) v.getTag(R.id.image_position)).intValue());
						_bundle.putStringArray("photos", mActionInfoStr.getImgUrlBigArray());
						intent.putExtras(_bundle);
						startActivity(intent);
					} else {
						// An unloaded thumbnail retries its load only while its tip text is
						// visible; fillPhotos hides that tip.
						if (picTip.isShown()) {
							loadPhotos(picLayout, picView, picTip, picProgress, mActionInfoStr.getImgUrlSmallArray()[((Integer) v.getTag(R.id.image_position)).intValue()]);
						}
					}
				}
			});
			mGallery.addView(picLayout);
			try {
				loadPhotos(picLayout, picView, picTip, picProgress, pics[i]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Loads one thumbnail and updates its progress bar as data arrives. On success it shows the
	 * image and tags the layout 'loaded'; on failure it sets the placeholder and then hides the
	 * image view.
	 */
	private void loadPhotos(final RelativeLayout picLayout, final ImageView picView, final TextView picTip, final ProgressBar picProgress, String picUri) {
		try {
			ImageManager.setOnLoadDrawable("http://app.example:81/images/", picUri, null, new ImageManager.ImageCallback() {
				@Override
				public void onLoadState(int state, int allSize) {
				}

				@Override
				public void onProgress(int allSize, int curSize) {
					picProgress.setMax(allSize);
					picProgress.setProgress(curSize);
				}

				@Override
				public void onLoaded(BitmapDrawable image, String url) {
					if (image != null && image.getBitmap() != null) {
						picView.setImageDrawable(image);
						picLayout.setTag("loaded");
					} else {
						picView.setImageResource(R.drawable.imgLoadingBgColor);
						picView.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the same way as the thumbnails but tracks no progress or state; on failure the
	 * placeholder is shown.
	 */
	private void loadLogoImage(String picUri, final ImageView picView) {
		try {
			ImageManager.setOnLoadDrawable("http://app.example:81/images/", picUri, null, new ImageManager.ImageCallback() {
				@Override
				public void onLoadState(int state, int allSize) {
				}

				@Override
				public void onProgress(int allSize, int curSize) {
				}

				@Override
				public void onLoaded(BitmapDrawable image, String url) {
					if (image != null && image.getBitmap() != null) {
						picView.setImageDrawable(image);
					} else {
						picView.setImageResource(R.drawable.imgLoadingBgColor);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bt_left:
			this.finish();
			break;
		// The right title button opens the pop-up menu anchored to that button.
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		}

	}

}
