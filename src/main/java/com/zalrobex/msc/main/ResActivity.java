/*
 * Shows the outcome of a code lookup using only values carried in the launching Intent: company
 * and product lines, an optional coupon block, and a verdict message picked by the "type" extra
 * and, for type "1", by the "workstate" extra. initView reads every extra first and then fills the
 * views, and it stores the coupon fields that the receive-coupon click handler uses later. That
 * handler sends a user without a session to login. Otherwise it posts a receive record through
 * reqServer and opens the coupon page, and it passes the coupon URL through the GVariables
 * singleton in both cases. reqServer builds its JSON body in getRequestParams from the coupon id,
 * bar code and session id held in that same singleton.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.take.MscCameraPreview;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

@ContentView(R.layout.y_activity_res_sub)
public class ResActivity extends MyBaseActivity {
	
	
	@ViewInject(R.id.res_tv)
	private TextView res_tv;
	
	@ViewInject(R.id.res_compName)
	private TextView res_compName;//企业名称
	@ViewInject(R.id.res_prodName)
	private TextView res_prodName;//产品名称
	@ViewInject(R.id.res_prodStandard)
	private TextView res_prodStandard;//产品规格
	
	/**
	 * Prepended to every text put into res_tv, so each message starts indented by two full-width
	 * characters.
	 */
	private String space = "　　";//所用的是全角空格
	
	private  String code;//二维码
	private int times;
	private String time;
	private String type;
	
	@ViewInject(R.id.camp_dtl)
	private LinearLayout camp_dtl;//企业介绍布局
	
	/**
	 * Result state from the Intent, default 0; only read when type is "1" to choose the message.
	 */
	private int workstate = 0;
	
	Timer timer;
	Thread thread;
	
	@ViewInject(R.id.res_web_dtl)
	private Button res_web_dtl;//企业详情
	
	/**
	 * Looked up with findViewById only in workstate 5, so it stays null in every other state.
	 */
	private ImageView iv_try;//发起求助电话
	
	@ViewInject(R.id.btn_paizhao)
	private Button btn_paizhao;//二次拍照
	
	
	private TextView tvRight;
	
	
	//优惠券相关的字段
	private String Integral;
	private String CouponsCaMi;
	@ViewInject(R.id.tv_couponsname)
	private TextView tv_couponsname;
	@ViewInject(R.id.iv_couponicon)
	private ImageView iv_couponicon;
	private String CouponsMoney;
	private String CouponsName;
	private String CouponsUrl;
	private String CropLogoUrl;
	private String SupplierName;
	@ViewInject(R.id.tv_integral)
	private TextView tv_integral;
	@ViewInject(R.id.tv_suppliername)
	private TextView tv_suppliername;
	@ViewInject(R.id.rl_coupon)
	private RelativeLayout rl_coupon;
	@ViewInject(R.id.ll_coupon)
	private LinearLayout ll_coupon;
	
	//领取优惠券：未登录先去登录，已登录则记录领取并打开优惠券网页
	@OnClick(2131427888)
	private void btn_reciveCouponClick(View v) {
		// An empty session id is treated as not logged in. The coupon URL is stored in the
		// singleton in both branches before the next screen starts.
		if ("".equals(GVariables.getInstance().getSessionId())) {
			GVariables.getInstance().setCouponUrl(CouponsUrl);
			startActivity(new Intent(this, TloginActivity.class));
		} else {
			// The post is asynchronous, so the coupon page opens and this screen finishes without
			// waiting for the server's answer.
			reqServer();
			GVariables.getInstance().setCouponUrl(CouponsUrl);
			startActivity(new Intent(this, CouponWebViewActivity.class));
			finish();
		}
	}
	
	@Override
	protected void initView() {

		// Must run before any @ViewInject field is used, or those fields are still null.
		ViewUtils.inject(this);
		initTitle("", "查询结果", null);
		
		workstate = this.getIntent().getIntExtra("workstate",0);//拿到查询结果的状态
		// Appending "" turns a missing extra into the text "null", so code, time and type are
		// never null and the type.equals checks below cannot throw; a missing type simply matches
		// none of "1", "2" or "3".
		code = getIntent().getStringExtra("code")+"";
		times = getIntent().getIntExtra("times",0);
		time = getIntent().getStringExtra("time")+"";
		type = getIntent().getStringExtra("type")+"";
		
		String prodName = getIntent().getStringExtra("res_prodName");//拿到查询结果的产品名称
		String prodStandard1 = getIntent().getStringExtra("res_prodStandard");//拿到产品规格
		String compName = getIntent().getStringExtra("res_compName");//拿到企业名称
		
		String msg = getIntent().getStringExtra("msg");//拿到msg
		
		// Defaults to empty so states that show msg display only the indent instead of "null".
		if(msg==null){
			msg = "";
		}
		Log.i("ResActivity>>>>>msg", "msg>>>>>"+msg);
		
		
		boolean hasCoupon = getIntent().getBooleanExtra("hasCoupon", false);//拿到查询的返回参数
		//实例化经过界面传入的数据
		 Integral = getIntent().getStringExtra("Integral");
		 CouponsCaMi = getIntent().getStringExtra("CouponsCaMi");
		 CouponsMoney = getIntent().getStringExtra("CouponsMoney");
		 CouponsName = getIntent().getStringExtra("CouponsName");
		 CouponsUrl = getIntent().getStringExtra("CouponsUrl");
		 CropLogoUrl = getIntent().getStringExtra("CropLogoUrl");
		 SupplierName = getIntent().getStringExtra("SupplierName");
	
		 Log.i("ResActivity>>>>>hasCoupon", "hasCoupon>>>>>"+hasCoupon);
		 Log.i("ResActivity>>>>>Integral", "Integral>>>>>"+Integral);
		 Log.i("ResActivity>>>>>CouponsCaMi", "CouponsCaMi>>>>>"+(CouponsCaMi!=null));
		 Log.i("ResActivity>>>>>CouponsMoney", "CouponsMoney>>>>>"+CouponsMoney);
		 Log.i("ResActivity>>>>>CouponsName", "CouponsName>>>>>"+CouponsName);
		 Log.i("ResActivity>>>>>CouponsUrl", "CouponsUrl>>>>>"+CouponsUrl);
		 Log.i("ResActivity>>>>>CropLogoUrl", "CropLogoUrl>>>>>"+CropLogoUrl);
		 Log.i("ResActivity>>>>>SupplierName", "SupplierName>>>>>"+SupplierName);

		 
		 
		 
		
		
		
		//判断优惠券，显示信息
		if(hasCoupon&&CouponsUrl!=null&&!"".equals(CouponsUrl)){//有优惠券
			ll_coupon.setVisibility(View.VISIBLE);
			
			//积分
			tv_integral.setText("恭喜您，获得"+Integral+"积分！");
			//设置图片
			ImageLoader.getInstance().loadImage(CropLogoUrl, new SimpleImageLoadingListener(){
				public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					iv_couponicon.setImageBitmap(loadedImage);
					
				};
			
			});
			//优惠券的名称
			tv_couponsname.setText(CouponsName);
			//供应商名称
			tv_suppliername.setText(SupplierName);
			
		}
		
		// All three lines depend on compName alone: with compName "" every line shows "无" (none),
		// even if a product name was passed.
		if(compName!=null&&compName.length()>0){
			res_compName.setText("企业名称："+compName);
			res_prodName.setText("产品名称："+prodName);
			res_prodStandard.setText("产品规格："+prodStandard1);
		}else{
			res_compName.setText("企业名称：无");
			res_prodName.setText("产品名称：无");
			res_prodStandard.setText("产品规格：无");
		}
		
		// Workstates 0, 1 and 5 show the server's msg; 2, 3 and any other value, such as 4, show
		// the fake-code warning with the queried code embedded.
		if(type.equals("1")){
			switch (workstate) {
			case 0:
				res_tv.setText(space+msg);
				
				break;
			case 1:
				res_tv.setText(space+msg);
				
				break;
			case 2:
				res_tv.setText(space+"抱歉！您所查询的防伪码:"+code+"不存在，谨防假冒！请勿使用该产品，如有疑问请拨打客服专线协助维权！");
				
				break;
			case 3:
				res_tv.setText(space+"抱歉！您所查询的防伪码:"+code+"不存在，谨防假冒！请勿使用该产品，如有疑问请拨打客服专线协助维权！");
				
				break;
			case 5:
			{
				// State 5 adds a phone icon and a retake button on top of showing msg.
				initTitle("", "查询结果", null);
				iv_try = (ImageView)findViewById(R.id.iv_try);
				iv_try.setVisibility(View.VISIBLE);
				iv_try.setImageResource(R.drawable.icon_phone);
				iv_try.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which Android only allows with the CALL_PHONE permission.
						Intent intent = new  Intent("android.intent.action.CALL", Uri.parse("tel:"+"4000000000"));  
						startActivity(intent);
					}
				});
				
				
				btn_paizhao.setVisibility(View.VISIBLE);
				
				btn_paizhao.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This screen is not finished here, so Back from the camera preview
						// returns to it.
						startActivity(new Intent(ResActivity.this,MscCameraPreview.class));
					}
				});
				res_tv.setText(space+msg);
				
			}
				break;
			default:
				
				res_tv.setText(space+"抱歉！您所查询的防伪码:"+code+"不存在，谨防假冒！请勿使用该产品，如有疑问请拨打客服专线协助维权！");
				
				break;
			}
		}
		if(type.equals("2")){
			// The whole scanned text must equal one fixed value exactly; anything else, including
			// the same value with different case or extra parameters, takes the warning branch.
			if(code.equals("http://m.scan.example/?fw=1825446322802783")){
				res_tv.setText(space+"此码为安全二维码 已通过验证 请放心使用");
				camp_dtl.setVisibility(View.GONE);
				res_web_dtl.setVisibility(View.VISIBLE);
				res_web_dtl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(ResActivity.this, ResWebViewActivity.class);
						// Passes the scanned code as the page address and workstate 1, so
						// ResWebViewActivity takes its page-loading path.
						intent.putExtra("http", code);
						intent.putExtra("workstate", 1);
						// finish() does not stop this method, so the web page activity is still
						// started on the next line.
						finish();
						startActivity(intent);
					}
				});
			}else{
				Log.i("DD===========",code);
				camp_dtl.setVisibility(View.GONE);
				res_tv.setText(space+"此码不是安全二维码 请谨慎使用");
				res_web_dtl.setVisibility(View.VISIBLE);
				// In the warning case the button is relabelled to go back to scanning and only
				// closes this screen.
				res_web_dtl.setText("返回扫码");
				res_web_dtl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		}
		
		// The type values are mutually exclusive, so at most one of the three type branches
		// changes res_tv.
		if(type.equals("3")){
			res_tv.setText(space+"您所查询的鼎九码为 X X X 公司的产品，如有疑问请拨打客服专线");
			camp_dtl.setVisibility(View.GONE);
		}
		
	}
	

	/**
	 * Clicks here are handled by per-view listeners set in initView and by the annotated coupon
	 * handler; this override does nothing.
	 */
	@Override
	public void onClick(View v) {
		
		 
		
	}
	
	/**
	 * 获取请求参数
	 * @return
	 */
	private String getRequestParams() {
		// A HashMap is used, so the key order in the produced JSON is not fixed. The numeric
		// fields are sent as JSON numbers and the others as strings.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CouponID", GVariables.getInstance().getCouponId());
		map.put("BarCode", GVariables.getInstance().getBarCode());
		map.put("CorpID", "");
		map.put("InfoCollectionType", 4);
		map.put("InfoCollectionChannel", 5);
		map.put("InfoCollectionOS", 3);
		map.put("InfoCollectionClientNo", "1");
		map.put("AppVersion","1");
		map.put("AppID", "5");
		// Reads the SessionId field directly. The same value is checked for emptiness in the click
		// handler before this request is made.
		map.put("MemberID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(map);
		
		return jsonObj.toString() ;
	}
	
	//点击领取之后，记录一些信息
	private void reqServer(){
		// A new client is created for each call. The response is only logged, so the result of the
		// receive record has no effect on what the user sees.
		AsyncHttpClient client = new AsyncHttpClient(); 
		
		String url="http://kkb.example:8080/AppCouponService.svc/coupon/receive";
		
		Log.i("DD=======>", url);
		StringEntity entity=null;
		try {
			entity=new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The JSON type and UTF-8 encoding are set on the entity, and the content type is also
		// passed to post.
		entity.setContentEncoding("UTF-8"); 
		entity.setContentType("application/json");
		
		
		client.post(ResActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					// The body is decoded with the platform default charset, not the UTF-8 used
					// for the request.
					String response = new String(responseBody);
					Log.i("DD===============>", "==查码记录提交couponid应答==========="+response);
				}else{
					Log.i("DD===============>", "==查码记录提交couponid应答失败===========");
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
			
				
			}
		});
		
		
		
		
	}
	

}
