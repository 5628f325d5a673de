/*
 * Shows one decoded barcode value under several labelled interpretations and opens the matching
 * external action for the chosen one. The launching intent supplies parallel arrays: arrn holds
 * the spinner labels, and arrd holds the text for each label at the same index. Picking a label
 * copies its text into the editable field. The search button reads the field back and builds a
 * browser, stock-page, dialer or web-search intent by comparing the selected label with string
 * resources.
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

/**
 * 综合。
 *
 */
public class SearchMsgActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Texts indexed in step with arrn. arrd[0] seeds the field, so it needs at least one entry and
	 * at least as many entries as arrn.
	 */
	private String arrd[];
	private String arrn[];
	private EditText texts;
	private Button titlebtleft;
	private Spinner spinner;
	private Button searchtext;
	private TextView tvTitle;
	private ArrayAdapter<String> adapter;
	/**
	 * Label of the current spinner choice. It stays empty until the spinner reports a selection,
	 * and an empty label sends a click to the final web-search branch.
	 */
	private String search = "";
	private String searchd = "";
	private String format,resultcode;
	private Button topmenu;//标题栏右上角

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchmsg);
		// Views are looked up first because initDataUpdateUI and setListener dereference them.
		findView();
		initDataUpdateUI();
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setListener() {
		searchtext.setOnClickListener(this);
		topmenu.setOnClickListener(this);
		titlebtleft.setOnClickListener(this);
	}
	
	private void initDataUpdateUI() {
		Intent pitb = getIntent();
		format = pitb.getStringExtra("format");
		resultcode = pitb.getStringExtra("result");
		arrn = pitb.getStringArrayExtra("arrn");
		arrd = pitb.getStringArrayExtra("arrd");
		texts.setText(arrd[0]);
		tvTitle.setText((String)getValueFromResources(1, R.string.bartype_comprehensive_info));
		spinner.setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, arrn);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// 添加一个下拉列表项的一个监听器
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}
	
	private void findView() {
		titlebtleft = (Button)findViewById(R.id.title_bt_left);
		tvTitle = (TextView)findViewById(R.id.textView);
		topmenu = (Button)findViewById(R.id.title_bt_right);
		texts = (EditText)findViewById(R.id.barcodeedittext);
		spinner = (Spinner)findViewById(R.id.Spinner01);
		searchtext = (Button)findViewById(R.id.searcht);
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// One position indexes both arrays, so choosing a label puts its own text in the field
			// and discards any edits.
			search = arrn[position];
			searchd = arrd[position];
			texts.setText(arrd[position]);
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
			itb.setClass(SearchMsgActivity.this, DecodeResultActivity.class);
			finish();
			break;
		case R.id.searcht:// 搜索查询对应的文本
			try {
				// The field's current text is what gets used, so edits made after choosing a label
				// take effect.
				searchd = texts.getText().toString();
				if (getValueFromResources(1, R.string.browse_web).equals(search)) {
					if (searchd.toUpperCase().startsWith("W")) {
						itb = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://" + searchd));
					} else if (searchd.toUpperCase().startsWith("H")) {
						itb = new Intent(Intent.ACTION_VIEW, Uri
								.parse(searchd));
					} else {
						itb = new Intent(
								Intent.ACTION_VIEW,
								Uri
										.parse("http://www.baidu.com/s?wd="
												+ URLEncoder.encode(searchd, "utf-8")));
					}
				} else if (getValueFromResources(1, R.string.query_stock_info).toString().equals(search)) {// 搜索查询股票信息
					// The text goes in unencoded between the stock site path and the .shtml
					// suffix.
					itb = new Intent(
							Intent.ACTION_VIEW,
							Uri
									.parse("http://stockdata.stock.hexun.com/"
											+ searchd + ".shtml"));
				} else if (getValueFromResources(1, R.string.call_num).toString().equals(search)) {// 号码
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					itb = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ searchd));
					itb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {// 否则查询
					itb = new Intent(
							Intent.ACTION_VIEW,
							Uri
									.parse("http://www.baidu.com/s?wd="
											+ URLEncoder.encode(searchd, "utf-8")));
				}
				startActivity(itb);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this is not expected to
				// run; if it did, no activity would be started.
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
			itb.setClass(SearchMsgActivity.this, DecodeResultActivity.class);
			finish();
			// Returning true consumes the back key, so only finish() closes the screen and default
			// handling is skipped.
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
