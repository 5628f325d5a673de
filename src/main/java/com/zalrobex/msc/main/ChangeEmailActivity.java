/*
 * Pre-fills an input with the current email from GVariables. When the trimmed text passes
 * StrUtils.isEmail, it returns that text under "value" with result code 8 and closes; otherwise it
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
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;

/**  
 * 类描述：修改邮箱
 */
public class ChangeEmailActivity extends BaseActivity {
	private ImageView iv_back;
	private Button btn_ok;
	private EditText et_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_activity_changeemail);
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
		et_input.setText(GVariables.getInstance().getEmail());
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation runs on the trimmed text; this screen never writes GVariables, so the
				// new email leaves only through the result intent.
				if(!StrUtils.isEmail(et_input.getText().toString().trim())) {
					Toast.makeText(ChangeEmailActivity.this, "请输入正确的邮箱", Toast.LENGTH_LONG).show();
				} else {
					Bundle b=new Bundle();
					b.putString("value", et_input.getText().toString().trim());
					Intent i=new Intent();
					i.putExtras(b);
					setResult(8, i);
					finish();
				}
			}
		});
		
	}

}
