/*
 * Renders each partner map as a row with a logo and a name. getView inflates a fresh more_listitem
 * row for every position and reads the "image" and "name" keys that MoreActivity puts in each map.
 * It passes the image URL to ImageManager, whose callback either fills the ImageView or falls back
 * to a placeholder colour drawable.
 */
package com.zalrobex.msc.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

import java.util.List;
import java.util.Map;

public class MoreActivityListAdapter extends ArrayAdapter<Map<String, Object>>{

	public MoreActivityListAdapter(Context context, List<Map<String, Object>> objects) {
		// The layout id is 0 because getView inflates its own row layout instead of using
		// ArrayAdapter's default one.
		super(context, 0, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, since the layout inflater is taken from it.
		Activity activity = (Activity) getContext();
		View rowView = activity.getLayoutInflater().inflate(R.layout.more_listitem, null);
		Map<String, Object> item = getItem(position);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.more_img);
		loadLogoImage((String) item.get("image"), imageView);
		
		TextView text=(TextView) rowView.findViewById(R.id.more_name);
		text.setText((String)item.get("name"));
		return rowView;
	}
	
	private void loadLogoImage(String picUri, final ImageView picView)
	{
		// An empty URL or a missing view skips loading, which leaves the layout's default image in
		// place.
		if(!TextUtils.isEmpty(picUri) && picView != null)
		{
			try{
				ImageManager.setLoadNetDrawable(picUri, new ImageManager.ImageCallback() {
					@Override
					public void onLoadState(int what, int size) {
						
					}
					@Override
					public void onProgress(int allSize, int currentSize) {
						
					}
					@Override
					public void onLoaded(BitmapDrawable image, String url) {
						if(image != null && image.getBitmap() != null){
							picView.setImageDrawable(image);
						}else{
							picView.setImageResource(R.drawable.imgLoadingBgColor);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
