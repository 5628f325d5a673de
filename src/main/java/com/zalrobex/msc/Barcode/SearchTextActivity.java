/*
 * Lets the user edit a decoded text and search for it with one of two web engines picked from a
 * spinner. onCreate reads the result and format extras, pre-fills the field with the result, and
 * attaches listeners. The spinner listener stores the chosen engine name. The search button
 * URL-encodes the field's text into that engine's query URL and starts a viewing intent. The left
 * title button and the back key close the screen.
 */
package com.zalrobex.msc.Barcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.DecodeResultActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchTextActivity extends BaseActivity implements
		View.OnClickListener {
	private Button titlebtleft;
	private TextView tvTitle;
	private EditText texts;
	private Button searchtext;
	private String resultcode;// 文本
	private String format;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Engine name copied from searchEngines. It stays empty until the spinner reports a selection.
	 */
	private String search = ""; // 选择的元素

	/**
	 * Spinner entries. Positions reported by the listener index this array directly, and onClick
	 * compares the names as literals, so renaming an entry changes routing.
	 */
	private static final String[] searchEngines = new String[] { "Baidu",
												              	 "Google" };
	private Button topmenu;// 标题栏右上角

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchtext);
		searchtext = (Button) findViewById(R.id.searcht);
		texts = (EditText) findViewById(R.id.barcodeedittext);
		Intent pitb = getIntent();
		format = pitb.getStringExtra("format");
		resultcode = pitb.getStringExtra("result");
		// The field starts with the decoded text passed in the result extra.
		texts.setText(resultcode);
		titlebtleft = (Button) findViewById(R.id.title_bt_left);
		titlebtleft.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.textView);
		tvTitle.setText(R.string.query_words);
		
		topmenu = (Button) findViewById(R.id.title_bt_right);
		topmenu.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.Spinner01);
		adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, searchEngines);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// 添加一个下拉列表项的一个监听器
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		searchtext.setOnClickListener(this);
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			search = searchEngines[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	public void onClick(View v) {
		Intent itb = null;

		switch (v.getId()) {
		case R.id.title_bt_left:
			itb = new Intent();
			itb.putExtra("result", resultcode);
			itb.putExtra("format", format);
			itb.setClass(SearchTextActivity.this, DecodeResultActivity.class);
			finish();
			break;
		case R.id.searcht:// 搜索查询对应的文本
			try {
				// The field's text replaces resultcode, so later reads see the edited text rather
				// than the original extra.
				resultcode = texts.getText().toString();
				// Only an exact Google selection picks that engine; an empty or any other value
				// falls to Baidu. Encoding turns a b into a+b.
				if ("Google".equals(search)) {
					itb = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.google.com.hk/search?q="
									+ URLEncoder.encode(resultcode, "utf-8")));
				} else {
					itb = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.baidu.com/s?wd="
									+ URLEncoder.encode(resultcode, "utf-8")));
				}
				startActivity(itb);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_bt_right:
			initPopWindow(topmenu);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent itb = new Intent();
			itb.putExtra("result", resultcode);
			itb.putExtra("format", format);
			itb.setClass(SearchTextActivity.this, DecodeResultActivity.class);
			finish();
			// Consuming the back key by returning true skips the default handling; finish() alone
			// closes the screen.
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
