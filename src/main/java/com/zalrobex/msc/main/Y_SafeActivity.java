/*
 * Shows whether a mobile number and WeChat are bound, using the flags in GVariables. Taps lead to
 * the bind or change-bind screens, or to a WeChat authorization request.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.ZalroBexApplication;
import com.zalrobex.kankanba.R;

/**
 * 类描述：账号安全，显示手机和微信的绑定状态，可绑定手机或微信
 */
public class Y_SafeActivity extends Activity implements View.OnClickListener {
	private TextView tv_mobile;
	private TextView tv_weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_ac_safe);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		((TextView) findViewById(R.id.tv_title)).setText("账号安全");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_mobile).setOnClickListener(this);
		findViewById(R.id.rl_weixin).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Rereads GVariables each time the screen comes back, so changes made on the screens
		// opened below show on return.
		super.onResume();
		GVariables gv = GVariables.getInstance();
		// Only a flag of exactly 1 counts as bound, and the number shown is GVariables' mobile.
		tv_mobile.setText(gv.getIsBindMobile() == 1 ? gv.getMobile() : "未绑定");
		tv_weixin.setText(gv.getIsBindWeiXin() == 1 ? "已绑定" : "未绑定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_mobile:
			// Only 0 leads to binding, and any other value opens the change screen. The WeChat
			// check below instead treats anything but 1 as unbound.
			if (GVariables.getInstance().getIsBindMobile() == 0) {
				startActivity(new Intent(this, Y_BindMobileActivity.class));
			} else {
				startActivity(new Intent(this, Y_ChangeBindMobileActivity.class));
			}
			break;
		case R.id.rl_weixin:
			// Tapping while already bound does nothing. Unlike the login screen, this one stays
			// open after sending the request.
			if (GVariables.getInstance().getIsBindWeiXin() != 1) {
				// 微信授权后由 WXEntryActivity 完成绑定
				Config.ISBIND = true;
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "bind";
				ZalroBexApplication.weixinApi.sendReq(req);
			}
			break;
		}
	}
}
