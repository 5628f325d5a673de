/*
 * Shows the outcome of a code query whose Searchdata arrives as the "sd" extra. It picks a result
 * image, a title and an HTML message from the anti-counterfeit or logistics fields, and for some
 * queries it fires a background report. It also wires buttons for the company site, the phone
 * dialer, the photo gallery and a coin reward. The coin flow either sends the user to log in, with
 * onResume resuming the flow afterwards, or posts a relation check whose ResultId decides where
 * refreshNetData navigates. The back key rebuilds an intent for the screen the scan came from.
 */
package com.zalrobex.msc.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.IsRelaCorpString;
import com.zalrobex.common.struc.ReportXMLString;
import com.zalrobex.common.struc.Searchdata;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.views.ImgGalleryActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.money.MoneyInfoActivity;
import com.zalrobex.msc.scanAnnal.ScanAnnalActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 工程名：MSC
 * 功能描述：查询结果主界面 
 */
public class SubmitResultActivity extends BaseActivity implements
		View.OnClickListener, NetActivity {

	/**
	 * ResultId values read in refreshNetData: 1 opens MoneyInfoActivity directly, 2 leads to
	 * auto-relating or a web login check, and -1 only shows a toast.
	 */
	private static final int NET_RESULT_CONNECT = 1;
	private static final int NET_RESULT_FAIL = -1;
	private static final int NET_RESULT_NOCON = 2;

	private Context mContext;
	private WebView mTvLogres;
	private TextView mTvLogresTitle;
	private TextView mTvTitle;
	private Button mBtnComWeb;
	private Button mTitlebtLeft;
	private Button mGetCoinBtn;
	private Button mTopMenu;
	private Button mPlanPhone;
	private Button mBtnFwPhotos;
	private ImageView mWrapContentImg;
	private TextView mWrapContentMsg;
	/**
	 * Scanned code from the "result" extra; it is sent in the report, compared with the message
	 * prefix in setMessageText and handed back on the back key.
	 */
	private String mCode;

	/**
	 * Set from the "sd" extra in initDataUpdateUI; every display branch, click handler and the
	 * relation result read their corporate fields from it.
	 */
	private Searchdata mSearchd;
	/**
	 * Only the exact ScanAnnalActivity class name changes back navigation in onKeyDown; any other
	 * value or null returns to DecodeResultActivity.
	 */
	private String mBackAddress;

	private static final String TAG = SubmitResultActivity.class
			.getSimpleName();

	/**
	 * Created in onCreate before any request can be sent, used for both posts and released in
	 * onDestroy.
	 */
	private HttpManager mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submitresult);

		mContext = this;
		// Must exist before initDataUpdateUI runs, because that method may call toSendReportTask
		// immediately.
		mHttp = new HttpManager(mContext);

		Intent gitb = getIntent();

		// 获取返回地址 若没有则为自动扫描
		mBackAddress = gitb.getStringExtra("back");

		// Order matters: the views must be looked up before initDataUpdateUI writes to them and
		// before setListener attaches handlers.
		findView();// 找view
		initDataUpdateUI();// 初始化数据与UI
		setListener();// 设置监听器

	}

	/**
	 * 找view
	 */
	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		// 查询结果
		mWrapContentImg = (ImageView) findViewById(R.id.wrap_contentimg);
		mWrapContentMsg = (TextView) findViewById(R.id.wrap_contentmsg);
		mGetCoinBtn = (Button) findViewById(R.id.get_coin_btn);
		mTvLogresTitle = (TextView) findViewById(R.id.logres_title);
		mTvLogres = (WebView) findViewById(R.id.logres);
		mPlanPhone = (Button) findViewById(R.id.planphone);
		mBtnComWeb = (Button) findViewById(R.id.btn_go_company_web);
		mBtnFwPhotos = (Button) findViewById(R.id.fw_photos_btn);
	}

	/**
	 * 初始化数据与UI
	 */
	private void initDataUpdateUI() {

		mTvTitle.setText(R.string.query_anti_counterfeit_code);// 设置标题

		Intent itb = getIntent();
		// mSearchd and mCode must be read before toSendReportTask, since the report includes
		// mCode.
		mSearchd = (Searchdata) itb.getSerializableExtra("sd");
		mCode = itb.getStringExtra("result");

		mBtnComWeb.setText(mContext.getString(R.string.go_company_web_btn,
				mSearchd.getCopMallName()));

		// The report is fire-and-forget; its callback ignores the response.
		boolean sendReport = itb.getBooleanExtra("sendReport", false);
		if (sendReport) {
			toSendReportTask();// 联网去上报信息
		}

		// Logistics branch. A beyondAreas value of "0" shows genuine_01 and "1" shows genuine_50;
		// any other value hides the image and shows the raw string as text.
		if (itb.getBooleanExtra("iswl", false)) {
			// 物流
			String state = mSearchd.getBeyondAreas();
			if ("0".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_01);
			} else if ("1".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_50);
			} else {
				mWrapContentImg.setVisibility(View.GONE);
				mWrapContentMsg.setText(state);
			}
			setMessageText(mSearchd.getWlMsg(), mCode);

			if ("2".equals(mSearchd.getCameraFlag())) {// 年度抽查标志
			} else if ("3".equals(mSearchd.getCameraFlag())) {
			}

		} else {
			// 防伪
			setMessageText(mSearchd.getFwMsg(), mCode);

			// Any state other than "1", "2" or "3", including null, hides the image and prints the
			// raw state value instead.
			String state = mSearchd.getState();
			// 防伪查询结果状态（1正品,2:假货,3:疑似假货）
			if ("1".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_99);
			} else if ("2".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_01);
			} else if ("3".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_50);
			} else {
				mWrapContentImg.setVisibility(View.GONE);
				mWrapContentMsg.setText(mSearchd.getState());
			}
			if ("1".equals(mSearchd.getCameraFlag())) {// 年度抽查标志
			} else if ("3".equals(mSearchd.getCameraFlag())) {
			}
		}

		// 分销
		if ("0".equals(mSearchd.getQueryType())) {

		} else if ("1".equals(mSearchd.getQueryType())) {

		} else if ("2".equals(mSearchd.getQueryType())) {
			// 流向查询
			mTvTitle.setText(R.string.query_logistics_code);// 设置标题

			// queryType "2" runs after the branch above and overwrites its title, image and
			// message with the logistics fields. For example, iswl false with queryType "2" still
			// ends up showing wlMsg.
			String state = mSearchd.getBeyondAreas();

			// 区域是否窜货，“0”表示正常，“1”表示窜货，“2”表示未知
			if ("0".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_01);
			} else if ("1".equals(state)) {
				mWrapContentImg.setImageResource(R.drawable.genuine_50);
			} else {
				mWrapContentImg.setVisibility(View.GONE);
				mWrapContentMsg.setText(state);
			}

			setMessageText(mSearchd.getWlMsg(), mCode);// 设置文本内容

			if ("2".equals(mSearchd.getCameraFlag())) {// 年度抽查标志
			} else if ("3".equals(mSearchd.getCameraFlag())) {
			}
		}

		// 企业标志领取平安币活动开关 0 关闭 1 开启
		if (mSearchd.getCFFlag() == 1) {
			// The label is chosen once here from the login state at creation time.
			if (GVariables.getInstance().isLogin)
				mGetCoinBtn.setText(R.string.show_coin_title);
			else
				mGetCoinBtn.setText(R.string.get_coin_title);
			mGetCoinBtn.setVisibility(View.VISIBLE);
		} else {
			mGetCoinBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		mTopMenu.setOnClickListener(this);
		mTitlebtLeft.setOnClickListener(this);
		mGetCoinBtn.setOnClickListener(this);
		mBtnComWeb.setOnClickListener(this);
		mPlanPhone.setOnClickListener(this);
		mBtnFwPhotos.setOnClickListener(this);
	}

	/**
	 * 是否登陆成功时返回主界面
	 */
	private boolean mLoginBackToMInfo = false;

	/**
	 * The flag is set only when the coin button was pressed while logged out. It is cleared before
	 * the check, so returning from a successful login triggers one relation request, not one per
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mLoginBackToMInfo && GVariables.getInstance().isLogin
				&& mSearchd != null) {
			mLoginBackToMInfo = false;

			isAccountRelaCorp(mSearchd.getCid());
		}

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 还原 App 启动时用户没有赋值时使用
		GVariables.getInstance().qryReqType = "0";
		// Releases the HTTP manager created in onCreate.
		if (mHttp != null) {
			mHttp.onDestroy();
		}
	};

	/**
	 * 设置回调信息（文本或Html文本内容）
	 * 
	 * @param msgStr
	 *            回调信息内容
	 * @param msgCode
	 *            码,判断信息内容是否包含码，则作为标题
	 */
	private void setMessageText(String msgStr, String msgCode) {
		// If the prefix from getBeginNumber, once trimmed, equals the scanned code, it becomes the
		// visible title and only the rest of the message goes to the WebView. For example, a
		// prefix "12345" with mCode "12345" and message "12345<br>ok" loads "<br>ok". Otherwise
		// the title is hidden and the whole message is loaded.
		String titleNum = StrUtils.getBeginNumber(msgStr);
		if (!TextUtils.isEmpty(msgCode) && !TextUtils.isEmpty(titleNum)
				&& msgCode.equals(titleNum.trim())) {
			mTvLogresTitle.setText(titleNum);
			mTvLogresTitle.setVisibility(View.VISIBLE);
			// 不显示 WebView 背景
			BaseUtils.transparentWebView(mTvLogres);
			mTvLogres.getSettings().setDefaultTextEncodingName("utf-8");
			// The substring cuts the untrimmed prefix length, so any whitespace inside the prefix
			// is removed from the body as well.
			mTvLogres.loadDataWithBaseURL(null,
					msgStr.substring(titleNum.length()), "text/html", "utf-8",
					null);

		} else {
			mTvLogresTitle.setVisibility(View.GONE);
			mTvLogres.getSettings().setDefaultTextEncodingName("utf-8");
			mTvLogres.loadDataWithBaseURL(null, msgStr, "text/html", "utf-8",
					null);
		}

	}

	/*
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back reopens the previous screen rather than just finishing, carrying result,
		// format and tagg and forcing isauto to false. Manual-input scans go to HandInputActivity
		// with "code"; otherwise the target depends on mBackAddress. finish() removes this screen,
		// and returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent itb = new Intent();
			itb.putExtra("result", mCode);
			itb.putExtra("format", getIntent()
					.getStringExtra("format"));
			itb.putExtra("tagg",
					getIntent().getBooleanExtra("tagg", false));
			itb.putExtra("isauto", false);
			if (getIntent().getBooleanExtra("input", false)) {
				itb.putExtra("code", mCode);
				itb.setClass(this, HandInputActivity.class);
			} else {
				if ("com.zalrobex.msc.scanAnnal.ScanAnnalActivity".equals(mBackAddress)) {
					itb.putExtra("backScan", "com.zalrobex.msc.scanAnnal.ScanAnnalActivity");
					itb.setClass(this, ScanAnnalActivity.class);
				} else {
					itb.setClass(this, DecodeResultActivity.class);
				}
			}
			startActivity(itb);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_coin_btn:// 领取平安币 (今日签到)

			// startInfoPage is 1 here and 0 in refreshNetData; the comment above says it controls
			// whether the consumer-unit data is fetched again.
			Bundle bundle = new Bundle();
			bundle.putString("trophyId", mSearchd.getCid());
			// 区分是否需要重新获取是企业相关消费者单位消息
			bundle.putInt("startInfoPage", 1);

			bundle.putString("trophyName", mSearchd.getCorpName());
			bundle.putString("trophyLogo", mSearchd.getCorpLogoSmall());

			// Logged out: the bundle travels through the login screen, and the flag lets onResume
			// continue with isAccountRelaCorp once login succeeds.
			if (!GVariables.getInstance().isLogin) {// 未登录
				goLoginThenActivity(mContext, "", bundle);

				// 用户需要登录处理 登陆成功时返回主界面
				mLoginBackToMInfo = true;
			} else {// 已登录
				isAccountRelaCorp(mSearchd.getCid());
			}
			break;
		case R.id.title_bt_left:// 返回
			// The title back button only finishes, unlike the hardware back key, which starts the
			// previous screen.
			finish();
			break;
		case R.id.btn_go_company_web: {

			// Opens the company mall URL with whatever app handles ACTION_VIEW for it.
			Uri comuri = Uri.parse(mSearchd.getCopMallUrl());
			Intent it = new Intent(Intent.ACTION_VIEW, comuri);
			startActivity(it);

		}
			break;
		case R.id.planphone: // 拨打电话
			// ACTION_DIAL only fills in the number in the dialer; it does not place the call.
			Intent itb = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mSearchd.getCopTelService()));
			itb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(itb);
			break;
		case R.id.fw_photos_btn: {// 防伪照片
			Intent ret = new Intent();
			// The gallery always opens at position 0.
			int position = 0;
			Bundle _bundle = new Bundle();
			_bundle.putInt("position", position);
			ret.putExtras(_bundle);
			ret.setClass(mContext, ImgGalleryActivity.class);
			startActivity(ret);
		}
			break;
		case R.id.title_bt_right:// 菜单
			initPopWindow(mTopMenu);
			break;
		}
	}

	/**
	 * 判断用户是否消费者关联企业
	 * 
	 * @param cid
	 *            企业cid
	 */
	private void isAccountRelaCorp(String cid) {

		// Request body: user state id, corporate cid, location, an empty string, MAC address and
		// IMEI.
		JsonString report = new IsRelaCorpString(GVariables.getInstance()
				.getUserStateId(), cid, GVariables.getInstance().getLocation(),
				"", GVariables.getInstance().getMacAddress(), GVariables
						.getInstance().getImei());

		mHttp.sendPost("http://api.example:81", "/mscjf/v5.7/Common/IsAccountRelaCorp.do",
				report.jsonToString(), new HttpManager.HttpCallback() {
					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {
						// Errors show a toast only when a message is present; a successful
						// response reaches refreshNetData as its single argument.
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

	/**
	 * 上报信息 联网去上报信息
	 */
	private void toSendReportTask() {
		JsonString report = new ReportXMLString(GVariables.getInstance()
				.getUserStateId(), mCode, GVariables.getInstance().username,
				GVariables.getInstance().password, GVariables.getInstance()
						.getSearchSN(), GVariables.getInstance()
						.getMacAddress(), GVariables.getInstance().getImei());

		mHttp.sendPost("http://api.example:81", "/wlfw/v5.7/srv/reportSearch.do",
				report.jsonToString(), new HttpManager.HttpCallback() {

					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {
						// 上报信息 工作交给后台处理 前台不需要做事情

					}
				});

	}

	@Override
	public void refreshNetData(Object... param) {

		// Expects param[0] to be the response JSONObject; no arguments or a null object does
		// nothing.
		if (param.length >= 1) {

			JSONObject jsonObj = (JSONObject) param[0];
			if (jsonObj != null) {

				Bundle bundle = new Bundle();
				bundle.putString("trophyId", mSearchd.getCid());
				// 区分是否需要重新获取是企业相关消费者单位消息
				bundle.putInt("startInfoPage", 0);
				bundle.putString("trophyName", mSearchd.getCorpName());
				bundle.putString("trophyLogo", mSearchd.getCorpLogoSmall());

				Intent itb = new Intent();

				try {
					// getInt throws JSONException when ResultId is missing or not numeric, which
					// leads to the parse_failed toast.
					int result = jsonObj.getInt("ResultId");

					switch (result) {
					// Already related: stores "0000" as the customer id for this cid and opens
					// MoneyInfoActivity with startInfoPage 0.
					case NET_RESULT_CONNECT: // 连接

						// 已登录
						// 1 该用户已关联该企业账号，显示用户所关联企业账号的积分信息
						// 0 具体企业ID
						GVariables.getInstance().setCidJfwCustomerId(
								mSearchd.getCid(), "0000");

						// 跳转
						itb.putExtras(bundle);
						itb.setClass(mContext, MoneyInfoActivity.class);
						startActivity(itb);

						break;
					// Not related: when getJFWeb() is not 1, the prepared MoneyInfoActivity intent
					// goes to autoRelaCorpAccount. When it is 1, checkWebLogin receives the
					// company name, the web image and the target class name.
					case NET_RESULT_NOCON: // 无连接

						// 1==>消费者PUSH页面
						// 2==》控制关联企业账号页面
						if (mSearchd.getJFWeb() != 1) {
							// 已登录
							// 1 该用户已关联该企业账号，显示用户所关联企业账号的积分信息
							// 0 具体企业ID
							GVariables.getInstance().setCidJfwCustomerId(
									mSearchd.getCid(), "0000");

							// 跳转
							itb.putExtras(bundle);
							itb.setClass(mContext, MoneyInfoActivity.class);

							//自动为用户关联这个企业账号
							autoRelaCorpAccount(mContext, mSearchd.getCid(),
									itb);
						} else {
							checkWebLogin(
									mContext,
									mSearchd.getCorpName(),
									mSearchd.getWebImg(),
									"com.zalrobex.msc.money.MoneyInfoActivity",
									bundle);
						}
						break;
					case NET_RESULT_FAIL:
						// 未出现此现象
						showToast(R.string.submitresult_net_result_fail);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					Log.e("zalrobex", "JSONException: " + e.toString());
					showToast(R.string.parse_failed);
				} catch (Exception e) {
					// Any other failure is only logged, with no message to the user.
					Log.e("zalrobex", "Exception: " + e.toString());
				}

			}
		}
	}
}
