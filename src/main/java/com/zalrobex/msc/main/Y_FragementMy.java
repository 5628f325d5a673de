/*
 * "My" tab fragment: a menu of rows that each open another screen, plus the user's nickname and
 * avatar. onResume reloads both from the GVariables singleton each time the tab comes back, so
 * changes made elsewhere appear. findView runs once per view creation and wires every row to the
 * shared onClick, which dispatches by view id. onActivityResult only reacts to request codes 1 and
 * 2, and opens the login screen when the result carries a params1 string.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.message.Y_MessageActivity;
import com.zalrobex.msc.scanAnnal.ScanAnnalActivity;
import com.zalrobex.msc.setting.AboutActivity;
import com.zalrobex.msc.take.MscCameraPreview;

public class Y_FragementMy extends BaseFragment implements View.OnClickListener {
	private RelativeLayout rl_weixin;
	private TextView my_nname;
	private TextView tv_prompt;
	private ImageView my_headphoto;// 头像

	/**
	 * Callback type with one method that receives a text value.
	 */
	public interface ChangeTextInterface {
		void changeText(String text);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// InitDialog is called once with the host activity, before any view of this fragment
		// exists.
		InitDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.y_fm_mainmy, null);

		findView(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		my_nname.setText(GVariables.getInstance().getNickName());
		// An empty image path selects the bundled default head icon. Otherwise ImageLoader fetches
		// the image in the background and sets it only when loading completes, so the previous
		// image stays on screen until then.
		if (!GVariables.getInstance().getHandImg().equals("")) {
			ImageLoader.getInstance().loadImage(
					GVariables.getInstance().getHandImg(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							my_headphoto.setImageBitmap(loadedImage);
						}
					});
		} else {
			my_headphoto.setImageDrawable(getResources().getDrawable(
					R.drawable.y_icon_my_head));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void findView(View v) {
		v.findViewById(R.id.my_guayuwomen).setOnClickListener(this);
		v.findViewById(R.id.my_pinglunguli).setOnClickListener(this);
		v.findViewById(R.id.my_saomajilu).setOnClickListener(this);
		v.findViewById(R.id.my_wanshanziliao).setOnClickListener(this);
		v.findViewById(R.id.my_yijianfankui).setOnClickListener(this);
		v.findViewById(R.id.rl_jiahuojuzheng).setOnClickListener(this);
		v.findViewById(R.id.my_wodexiaoxi).setOnClickListener(this);
		v.findViewById(R.id.rl_settings).setOnClickListener(this);
		v.findViewById(R.id.rl_weixin).setOnClickListener(this);
		my_headphoto = (ImageView) v.findViewById(R.id.my_headphoto);
		my_headphoto.setOnClickListener(this);
		my_nname = (TextView) v.findViewById(R.id.my_nname);
		tv_prompt = (TextView) v.findViewById(R.id.tv_prompt);
		// The prompt is hidden only when getIsBindMobile returns 1. Because this runs only when
		// the view is created, a later binding does not hide the prompt until the view is rebuilt.
		if (GVariables.getInstance().getIsBindMobile() == 1) {
			tv_prompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.my_wanshanziliao:
			intent = new Intent(new Intent(getActivity(),
					Y_UserDtlActivity.class));
			startActivity(intent);
			break;
		case R.id.my_saomajilu:

			intent = new Intent(new Intent(getActivity(),
					ScanAnnalActivity.class));
			// ScanAnnalActivity and Y_MessageActivity receive the same pair of extras: params1 as
			// the int 1 and params2 as the row's label text.
			intent.putExtra("params1", 1);
			intent.putExtra("params2", "扫码记录");
			startActivity(intent);
			break;
		case R.id.my_wodexiaoxi:

			intent = new Intent(new Intent(getActivity(),
					Y_MessageActivity.class));
			intent.putExtra("params1", 1);
			intent.putExtra("params2", "我的消息");
			startActivity(intent);
			break;
		case R.id.my_yijianfankui:
			intent = new Intent(new Intent(getActivity(), SugActivity.class));
			intent.putExtra("params1", 1);
			intent.putExtra("params2", "");
			startActivity(intent);
			break;

		case R.id.my_guayuwomen:
			intent = new Intent(new Intent(getActivity(), AboutActivity.class));
			startActivity(intent);
			break;

		case R.id.my_pinglunguli:
			intent = new Intent(new Intent(getActivity(),
					MscCameraPreview.class));
			intent.putExtra("params1", 1);
			intent.putExtra("params2", "");
			startActivity(intent);
			break;
		case R.id.rl_weixin:
			Intent i = new Intent();
			// Explicit component naming another installed app's launcher activity, started as a
			// main/launcher intent. NEW_TASK starts it in its own task.
			ComponentName cmp = new ComponentName(
					"com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setComponent(cmp);
			// Activity.RESULT_OK, whose value is -1, is passed as the request code, so this launch
			// never matches the 1 or 2 that onActivityResult handles.
			startActivityForResult(i, Activity.RESULT_OK);
			break;
		// Opens MscCameraPreview with no extras, while the my_pinglunguli row opens the same
		// screen with params1 set to 1 and an empty params2.
		case R.id.rl_jiahuojuzheng:
			startActivity(new Intent(getActivity(), MscCameraPreview.class));
			break;
		case R.id.rl_settings:
			intent = new Intent(new Intent(getActivity(),
					Y_SettingsActivity.class));
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void getData() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The toast shows params1 before the null check, so a result without it shows the text
		// "null". Only a non-null params1 goes on to the login screen.
		if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
			showToast("" + data.getStringExtra("params1"));
			if (data.getStringExtra("params1") != null) {
				gotoResult();
			}
		}
	}

	private void gotoResult() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
}
