/*
 * Member-centre tab. It inflates fm_mainmy, sends the title's right button to SettingActivity and
 * routes each menu row and the avatar to onClick, which opens the matching activity. Most rows
 * pass params1=1 and a title string in params2. onResume refreshes the nickname and avatar from
 * GVariables every time the tab becomes visible, loading a remote photo when a photo URL is
 * stored. onActivityResult opens LoginActivity when request 1 or 2 returns OK with a params1
 * string.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.message.MessageActivity;
import com.zalrobex.msc.scanAnnal.ScanAnnalActivity;
import com.zalrobex.msc.setting.SettingActivity;
import com.zalrobex.msc.take.MscCameraPreview;

public class FragementMy extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_* attributes are not applied.
		View v = inflater.inflate(R.layout.fm_mainmy, null);
		this.findView(v);
		// tvRight comes from BaseFragment and is used only after findView has called initTitle.
		this.tvRight.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),SettingActivity.class));
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		my_nname.setText(GVariables.getInstance().getNickName());
		// Calling equals on the stored value requires a non-null string. Empty means no remote
		// photo, so the branch below falls back to my_youxiang.
		if (!GVariables.getInstance().getQqphotostr().equals("")) {
			ImageLoader.getInstance().loadImage(GVariables.getInstance().getQqphotostr(), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// The bitmap arrives asynchronously, so the previous image stays visible until
					// loading completes.
					my_headphoto.setImageBitmap(loadedImage);
				}
			});
		} else {
			my_headphoto.setImageDrawable(this.getResources().getDrawable(R.drawable.my_youxiang));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void findView(View v) {
		initTitle("", "会员中心", "设置", v);

		v.findViewById(R.id.my_guayuwomen).setOnClickListener(this);
		v.findViewById(R.id.my_pinglunguli).setOnClickListener(this);
		v.findViewById(R.id.my_saomajilu).setOnClickListener(this);
		v.findViewById(R.id.my_wanshanziliao).setOnClickListener(this);
		v.findViewById(R.id.my_yijianfankui).setOnClickListener(this);
		v.findViewById(R.id.my_wodexiaoxi).setOnClickListener(this);
		this.my_headphoto = (ImageView) v.findViewById(R.id.my_headphoto);
		this.my_headphoto.setOnClickListener(this);
		this.my_nname = (TextView) v.findViewById(R.id.my_nname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_saomajilu:
			// Wrapping one Intent in another copies it, so the result targets ScanAnnalActivity as
			// usual.
			Intent intent = new Intent(new Intent(getActivity(),
					ScanAnnalActivity.class));
			intent.putExtra("params1", 1);
			intent.putExtra("params2", "扫码记录");
			startActivity(intent);
			break;
		case R.id.my_wanshanziliao:
		// Both the profile row and the avatar choose their target by the QQ nickname: a non-empty
		// nickname opens UserDtlActivity, an empty one opens TloginActivity.
		case R.id.my_headphoto:
			if(!GVariables.getInstance().getQqnickname().equals("")){
				Intent inten = new Intent(new Intent(getActivity(),
						UserDtlActivity.class));
				startActivity(inten);
			}else{
				Intent int2en = new Intent(new Intent(getActivity(),
						TloginActivity.class));
				startActivity(int2en);
			}
			
			break;
		case R.id.my_wodexiaoxi:
			Intent intent4 = new Intent(new Intent(getActivity(),
			MessageActivity.class));
			intent4.putExtra("params1", 1);
			intent4.putExtra("params2", "我的消息");
			startActivity(intent4);
			break;
		case R.id.my_yijianfankui:
			Intent intent2 = new Intent(new Intent(getActivity(),
					SugActivity.class));
			intent2.putExtra("params1", 1);
			intent2.putExtra("params2", "");
			startActivity(intent2);
			break;
		case R.id.my_guayuwomen:
			Intent intent3 = new Intent(new Intent(getActivity(),
					com.zalrobex.msc.setting.AboutActivity.class));
			startActivity(intent3);
			break;
		case R.id.my_pinglunguli:
			Intent i6 = new Intent(new Intent(getActivity(),
					MscCameraPreview.class));
			i6.putExtra("params1", 1);
			i6.putExtra("params2", "");
			startActivity(i6);
			break;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	private void getData() {
		
	}
	
	
	private TextView my_nname;
	private ImageView my_headphoto;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requests 1 and 2 finishing with RESULT_OK are handled, and data is assumed non-null
		// then. When params1 is absent, the toast text reads "null" because of the + "".
		if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
			showToast(data.getStringExtra("params1") + "");
			if (data.getStringExtra("params1") != null) {
				gotoResult();
			}
		}
	}

	private void gotoResult() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);

	}

}
