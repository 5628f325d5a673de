/*
 * Shows the result of a report submission: an int extra "result" of 1 shows the success panel and
 * hides the error panel, while any other value, or a missing extra read as 0, does the reverse.
 * Tapping beijing2 closes the screen.
 */
package com.zalrobex.msc.take;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalrobex.kankanba.R;

/**
 * 类描述：举报提交结果，"result" 为 1 表示成功，否则失败
 */
public class ReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);
		boolean success = getIntent().getIntExtra("result", 0) == 1;
		findViewById(R.id.ll_success).setVisibility(success ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_error).setVisibility(success ? View.GONE : View.VISIBLE);
		findViewById(R.id.beijing2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
