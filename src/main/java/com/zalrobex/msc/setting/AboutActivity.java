/*
 * Shows a static about screen whose header text is set to the about string and whose left title
 * button finishes the activity, returning to whatever screen launched it.
 */
package com.zalrobex.msc.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.kankanba.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mTitlebtLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_about);
		findView();		
		setListener();
	}


	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
	}


	private void findView() {
		
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		TextView tvTitle = (TextView)findViewById(R.id.textView);
		mTitlebtLeft.setOnClickListener(this);
		tvTitle.setText(R.string.about);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.title_bt_left:
			AboutActivity.this.finish();
			break;
			
		default:
			break;
		}
	}
}
