/*
 * Shows the details of one message and lets the user delete it. onCreate loads the MsgData row
 * named by the trophyId and CID extras. An unread row (state 0) is fetched from the server's
 * detail endpoint, while a read row is shown straight from storage. A successful response fills
 * mData, marks it read and posts HANDLER_DATA_CHANGED; mHandler then calls resetDataInfo(true),
 * which displays the data and stores the new state. The title's right button asks for
 * confirmation, deletes the row by message id and closes the screen.
 */
package com.zalrobex.msc.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.provider.MsgData;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.MessageString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends BaseActivity implements
		View.OnClickListener, NetActivity {

	private static final String TAG = MessageInfoActivity.class
			.getSimpleName();

	// message handler type
	// ==============================================start net data
	private static final int HANDLER_DATA_CHANGED = 100;

	// all net reuslt type,
	private static final int NET_RESULT_FAIL = -1;
	/**
	 * ResultId values that refreshNetData handles: 1 updates and stores the message, -1 shows a
	 * failure toast, 9 starts a new login, and any other value does nothing.
	 */
	private static final int NET_RESULT_SUCCESS = 1;
	private static final int NET_RESULT_ERROR = 9;

	// ==============================================start view define
	// current context
	private Context mContext;

	// title
	private Button mTitlebtLeft;
	private TextView mTvTitle;
	private Button mTopMenu;
	private Button mDelMsgBtn;

	// 页面数据
	private TextView mMsgName;
	private ImageView mMsgImg;
	private TextView mMsgCorpName;
	private TextView mMsgBody;

	// ==============================================start net define
	// http connect
	private HttpManager mHttp;

	// 当前消息数据包
	private MsgData mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_messageinfo);
		mContext = this;
		mHttp = new HttpManager(mContext);

		findView();
		setListener();

		// 获取当前消息数据
		Intent itb = getIntent();
		// These are the extras set by MessageActivity's item click: trophyId holds the row's
		// msg_id and CID holds its msg_cid.
		mData = ScanAnnalManager.getMsgData(mContext,
				itb.getStringExtra("trophyId"), itb.getStringExtra("CID"));

		// 未读信息,从网络获取详情
		if (mData.getState() == 0) {
			// Only an unread message triggers a network request. State turns to 1 only after a
			// successful detail response, so a failed request leaves the message unread and the
			// next open fetches it again.
			getData();
		} else {
			// 直接显示
			resetDataInfo(false);
		}

	}

	private void findView() {
		// title view
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mDelMsgBtn = (Button) findViewById(R.id.title_single_bt);

		mTvTitle.setText(R.string.message_info_title);
		mDelMsgBtn.setText(R.string.message_info_delete);

		// 隐藏top menu,显示del msg
		mTopMenu.setVisibility(View.GONE);
		// The title's single button is reused here as the delete action.
		mDelMsgBtn.setVisibility(View.VISIBLE);
		
		//page info
		mMsgName = (TextView)findViewById(R.id.msg_name_id);
		mMsgImg = (ImageView)findViewById(R.id.msg_img_id);
		mMsgCorpName = (TextView)findViewById(R.id.msg_corp_name_id);
		mMsgBody = (TextView)findViewById(R.id.msg_body_id);
	}

	private void setListener() {

		mTitlebtLeft.setOnClickListener(this);
		mDelMsgBtn.setOnClickListener(this);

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
		// Back releases mHttp before the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mHttp != null) {
				mHttp.onDestroy();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 获取数据后，更新界面。第一次获取数据，修改读取状态为已阅读
	 * 
	 * @param updateState
	 *            当前信息是否是第一次查阅,true表示第一次读取信息，
	 */
	private void resetDataInfo(boolean updateState) {
		if(mData != null){
			mMsgName.setText(mData.getTitle());
			mMsgCorpName.setText(mData.getCorpName());
			mMsgBody.setText(mData.getBody());
			
			loadLogoImage(mData.getCorpImgUrl(), mMsgImg);
			
			//更新数据库数据
			if(updateState){
				// Called with true only from mHandler after a successful detail response, so the
				// state 1 set in refreshNetData reaches storage together with the fetched fields.
				ScanAnnalManager.updataMsgState(mContext, mData);
			}
		}
	}
	
	/*
	 * 加载企业logo图片，失败时显示默认背景
	 */
	private void loadLogoImage(String picUri, final ImageView picView) {

		try {
			// Loads the logo the same way MessageAdapter does: the image base plus picUri, with
			// imgLoadingBgColor shown when no bitmap arrives.
			ImageManager.setOnLoadDrawable("http://api.example:81/images/", picUri, null,
					new ImageManager.ImageCallback() {

						@Override
						public void onLoaded(BitmapDrawable image, String url) {
							if (image != null && image.getBitmap() != null) {
								picView.setImageDrawable(image);
							} else {
								picView.setImageResource(R.drawable.imgLoadingBgColor);
							}
						}

						@Override
						public void onProgress(int allSize, int currentSize) {
						}

						@Override
						public void onLoadState(int state, int size) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bt_left:
			finish();
			break;
		case R.id.title_single_bt:

			// Deletion goes by message id only. The screen finishes once the row is removed, and
			// Cancel just closes the dialog.
			if (mData != null) {
				// 提示删除
				new ComDialog.Builder(mContext)
						.setTitle(R.string.del_msg_records)
						.setMessage(R.string.del_query_records_sure)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										ScanAnnalManager.deleteMsgData(mContext,mData.getMessageId());

										finish();

										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 拼消息详情json数据用于网络连接，并更新界面信息
	 */
	private void getData() {

		// The detail request names the message by its cid and message id and adds the same user
		// and device values that the list request sends.
		MessageString jStr = new MessageString(GVariables.getInstance().getUserStateId(), mData.getCid(), mData.getMessageId(), GVariables.getInstance().getLocation(), GVariables.getInstance().getPhoneNumber(),	 GVariables.getInstance().getImei(), GVariables.getInstance().getMacAddress());

		mHttp.sendPost("http://api.example:81",
				"/mscjf/v5.7/Message/MessageDetail.do",
				jStr.jsonToString4MsgInfo(), new HttpManager.HttpCallback() {

					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {

						if (isException) {
							if (!TextUtils.isEmpty(errorStr)) {
								// Unlike the list screen, this failure toast shows errorStr
								// itself.
								showToast(errorStr);
							}
						} else {
							refreshNetData(jsonObj);
						}
					}
				});
	}

	@Override
	public void refreshNetData(Object... params) {

		// Only params[0] is read. All four getString calls run before the first setter, so a
		// response missing any of these fields raises JSONException and leaves mData unchanged.
		if (params.length >= 1) {
			JSONObject jsonObj = (JSONObject) params[0];

			if (jsonObj != null) {
				int result = 0;

				try {
					result = jsonObj.getInt("ResultId");

					switch (result) {
					case NET_RESULT_SUCCESS:
						
						String title = jsonObj.getString("Title");
						String corpName = jsonObj.getString("CorpName");
						String corpImgUrl = jsonObj.getString("CorpImgUrl");
						String detail = jsonObj.getString("Detail");
						mData.setTitle(title);
						mData.setCorpName(corpName);
						mData.setCorpImgUrl(corpImgUrl);
						mData.setBody(detail);
						//已阅读
						mData.setState(1);
						
						// 放入数据库,刷新界面
						Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
						// The screen update and the database write run in mHandler. That handler
						// is created with the activity, so they run on the main thread's looper.
						mHandler.sendMessage(msg);
						
						break;
					case NET_RESULT_FAIL:
						this.showToast(R.string.message_net_result_fail);
						break;

					case NET_RESULT_ERROR:
						timeOutAndRelogin(mContext);
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					Log.e("zalrobex", "JSONException: " + e.toString());
					this.showToast(R.string.message_net_result_fail);
				} catch (Exception e) {
					Log.e("zalrobex", "Exception: " + e.toString());
				}
			}
		}
	}

	/**
	 * 处理消息数据更新的handler
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_DATA_CHANGED:

				// 刷新界面，并将已阅读状态存入数据库
				resetDataInfo(true);
				
				break;

			default:
				break;
			}

		}
	};
}
