/*
 * Shows three full-screen images that the user steps through by tapping, then hands over to
 * Y_MainActivity.
 */
package com.zalrobex.msc.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.Y_MainActivity;

/**
 * 首次启动的引导页：点击翻页，最后一页之后进入主界面
 */
public class BootActivity extends Activity implements View.OnClickListener {
	private static final int[] PAGES = {R.drawable.boot1, R.drawable.boot2, R.drawable.boot3};
	private ImageView mPage;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_boot);
		mPage = (ImageView) findViewById(R.id.ImageView01);
		mPage.setImageResource(PAGES[0]);
		mPage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Pre-increment: the first tap shows page index 1. The third tap makes mIndex 3, equal to
		// PAGES.length, and leaves.
		if (++mIndex < PAGES.length) {
			mPage.setImageResource(PAGES[mIndex]);
		} else {
			startActivity(new Intent(this, Y_MainActivity.class));
			// Finishing keeps back from returning to the guide.
			finish();
		}
	}
}
