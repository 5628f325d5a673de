/*
 * Success screen that shows the prize name from the "trophyName" extra. The back arrow and the
 * "view other prizes" button both start TrophyListActivity with a copy of the incoming intent, so
 * its extras go along. The share button opens a chooser to send the share_value string as plain
 * text.
 */
package com.zalrobex.msc.trophy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.kankanba.R;

public class TrophySucActivity extends BaseActivity implements View.OnClickListener {

	private Button mTitlebtLeft;
	private TextView mTvTitle;
	private Button mTopMenu;
	private Button gotoTrophyListBtn;
	private Button shareTrophyBtn;
	private TextView trophyNameValueTv;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	
	    setContentView(R.layout.trophy_success);
	    findView();
	    setListener();
	    initData();
	}

    private void initData(){
        
        trophyNameValueTv.setText(getIntent().getStringExtra("trophyName"));
    }
      
    private void findView() {
	    mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
	    mTopMenu = (Button)findViewById(R.id.title_bt_right);
	    // 8 is View.GONE, so the right title button is hidden.
	    mTopMenu.setVisibility(8);
	    gotoTrophyListBtn=(Button) findViewById(R.id.goto_trophy_list_btn);
	    shareTrophyBtn=(Button) findViewById(R.id.share_trophy_btn);
	    mTvTitle = (TextView) findViewById(R.id.textView);
	    mTvTitle.setText(R.string.Trophy_Success_text);
	    trophyNameValueTv=(TextView)findViewById(R.id.trophy_name_value_tv);
	}
	private void setListener(){
	    
	    mTitlebtLeft.setOnClickListener(this);
	    gotoTrophyListBtn.setOnClickListener(this);
	    shareTrophyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.title_bt_left:	//返回
		    // Copying the incoming intent carries its extras to the list screen; this activity is
		    // not finished, so it stays on the back stack.
		    Intent mIntent1 = new Intent(getIntent());
            mIntent1.setClass(this, TrophyListActivity.class);
            startActivity(mIntent1);
			break;
		case R.id.goto_trophy_list_btn:	//查看其他奖品
			Intent mIntent = new Intent(getIntent());
            mIntent.setClass(this, TrophyListActivity.class);
            startActivity(mIntent);
			break;
		case R.id.share_trophy_btn:		//分享这个奖品
	          // The share_value string is used as both the subject and the body of the share.
	          Intent it = new Intent(Intent.ACTION_SEND);
	          String shareStr=getResources().getString(R.string.share_value);
	          it.putExtra(Intent.EXTRA_SUBJECT, shareStr);
	          it.putExtra(Intent.EXTRA_TEXT, shareStr);
	          it.setType("text/plain");
	          startActivity(Intent.createChooser(it, getString(R.string.choose_share_client)));
			break;
		}
	}
	
}
