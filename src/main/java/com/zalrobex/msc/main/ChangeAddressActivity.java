/*
 * Lets the user edit the address held in GVariables.gAddress and returns it to the caller as a
 * result; nothing is saved here.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

/**
 * 类描述：修改地址
 */
public class ChangeAddressActivity extends BaseActivity {
	private EditText et_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_activity_changephone);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setText(GVariables.getInstance().gAddress);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = et_input.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty and the
				// screen stays open.
				if (TextUtils.isEmpty(address)) {
					Toast.makeText(ChangeAddressActivity.this, "请输入地址", Toast.LENGTH_LONG).show();
				} else {
					Bundle b = new Bundle();
					b.putString("value", address);
					Intent i = new Intent();
					i.putExtras(b);
					// Returns result code 7, not RESULT_OK, with the trimmed address in the
					// "value" extra. The back button finishes without a result, which the caller
					// sees as RESULT_CANCELED.
					setResult(7, i);
					finish();
				}
			}
		});
	}
}
