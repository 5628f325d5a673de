/*
 * Home tab fragment: it shows two counters fetched from the server, labelled in the UI as the
 * total number of code queries and today's new ones, and opens the manual-entry or scanner
 * screens. onCreateView inflates the layout, wires the views, then starts a background thread that
 * runs getQueryCount, a blocking HTTP GET whose result is posted to mHandler. The handler runs on
 * the looper of the thread that created the fragment. It parses AllCount and NewCount, stores them
 * in the GVariables singleton and shows the values read back from there.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.Config;
import com.zalrobex.msc.capture.HandInputActivity;
import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.Y_Capture2dBarcodeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Y_FragementMain extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_numberCode;
	private RelativeLayout rl_qrCode;
	private RelativeLayout rl_barCode;
	private RelativeLayout rl_head;
	private TextView tv_allCount;
	private TextView tv_newCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.y_look, null);
		tv_allCount = (TextView) v.findViewById(R.id.tv_allcount);
		tv_newCount = (TextView) v.findViewById(R.id.tv_newcount);
		findView(v);
		// The request blocks while it reads, so it runs on its own thread; Android does not allow
		// network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getQueryCount();

			}
		}).start();
		return v;
	}

	private void getQueryCount() {
		String resultData = "";
		URL url = null;
		// Config.HANDLER_HOST supplies the host part; the service path after it is fixed.
		String httpUrl = "http://" + Config.HANDLER_HOST + "/QueryCount/QueryCountService.svc/Count/1";
		try {
			url = new URL(httpUrl);
			HttpURLConnection urlConn = null;
			InputStreamReader in = null;
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				in = new InputStreamReader(
						urlConn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;

				// Every line gets a newline appended, so the text ends with one; JSONObject
				// parsing ignores that whitespace.
				while (((inputLine = buffer.readLine()) != null)) {
					resultData += inputLine + "\n";
				}
				in.close();
				urlConn.disconnect();
				// Message 1 carries the whole body as obj. Message 2, sent from both catch blocks,
				// signals failure and carries no body.
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = resultData;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// The finally block closes the stream and drops the connection on the error path
				// as well; on success both were already closed above.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
		} catch (MalformedURLException e) {
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled. A what 2 failure message matches no case and leaves the
			// labels as they were.
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					// optString returns an empty string for a missing key, so a reply without the
					// counts shows the labels with nothing after them instead of failing.
					String allCount = jsonObj.optString("AllCount");
					String newCount = jsonObj.optString("NewCount");
					GVariables.getInstance().setALLCOUNT(allCount);
					GVariables.getInstance().setNEWCOUNT(newCount);
					tv_allCount.setText("查码总数："
							+ GVariables.getInstance().getALLCOUNT());
					tv_newCount.setText("今日新增："
							+ GVariables.getInstance().getNEWCOUNT());
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void findView(View v) {
		rl_numberCode = (RelativeLayout) v.findViewById(R.id.rl_numberCode);
		rl_qrCode = (RelativeLayout) v.findViewById(R.id.rl_qrCode);
		rl_barCode = (RelativeLayout) v.findViewById(R.id.rl_barCode);
		rl_head = (RelativeLayout) v.findViewById(R.id.rl_head);
		tv_allCount = (TextView) v.findViewById(R.id.tv_allcount);
		tv_newCount = (TextView) v.findViewById(R.id.tv_newcount);
		rl_numberCode.setOnClickListener(this);
		rl_qrCode.setOnClickListener(this);
		rl_barCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_numberCode:
			startActivity(new Intent(getActivity(), HandInputActivity.class));
			break;

		// The QR code row and the barcode row open the same scanner activity.
		case R.id.rl_qrCode:
			startActivity(new Intent(getActivity(),
					Y_Capture2dBarcodeActivity.class));
			break;
		case R.id.rl_barCode:
			startActivity(new Intent(getActivity(),
					Y_Capture2dBarcodeActivity.class));
			break;
		default:
			break;
		}
	}
}
