/*
 * Pre-fills an input with the current nickname from GVariables. When the trimmed text is 4 to 20
 * characters long, it returns that text under "value" with result code 6 and closes; otherwise it
 * shows a toast and stays open. The back icon closes the screen without setting a result.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

/**  
 * 类描述：修改昵称
 */
public class ChangeNickNameActivity extends BaseActivity {
	private ImageView iv_back;
	private Button btn_ok;
	private EditText et_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_activity_changenickname);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setText(GVariables.getInstance().getNickName());
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The length is counted in Java chars after trimming, so "  abc  " counts as 3 and
				// is rejected, while exactly 4 or 20 characters are accepted.
				if (et_input.getText().toString().trim().length() < 4 || et_input.getText().toString().trim().length() > 20){
					Toast.makeText(ChangeNickNameActivity.this, "请输入4至20个字符", Toast.LENGTH_LONG).show();
				}else {
					Bundle b=new Bundle();
					String accountStr=et_input.getText().toString().trim();//这是你要传递的值
					b.putString("value", accountStr);
					Intent i=new Intent();
					i.putExtras(b);
					// The caller must check result code 6 to read "value"; GVariables is not
					// updated here.
					setResult(6, i);
					finish();
				}
				
			}
		});
		
	}

}
