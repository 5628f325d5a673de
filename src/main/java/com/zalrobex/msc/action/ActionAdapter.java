/*
 * Adapts the shared list of Action entries to list rows that show the small logo and the
 * corporation name. Rows are recycled through a ViewHolder stored as the view's tag, and the logos
 * load asynchronously through ImageManager.
 */
package com.zalrobex.msc.action;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

import java.util.List;

public class ActionAdapter extends BaseAdapter {
	private List<Action> mData;
	private Context mContext;
	private LayoutInflater mInflater;

	public ActionAdapter(Context context, List<Action> data) {
		this.mContext = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, not corporation ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; otherwise the holder stored in
		// its tag is reused.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.money_listitem, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		if (mData.size() > 0) {
			final Action action = mData.get(position);
			final ImageView picView = holder.logo;
			loadLogoImage(action.getLogUrlSmall(), picView);

			holder.name.setText(action.getCorpName());
		}
		return view;
	}

	/**
	 * Passes picUri and the image base path to ImageManager. A missing or empty bitmap shows the
	 * loading placeholder, and exceptions from starting the load are only printed.
	 */
	private void loadLogoImage(String picUri, final ImageView picView) {
		try {
			ImageManager.setOnLoadDrawable("http://app.example:81/images/",
					picUri, null,
					new ImageManager.ImageCallback() {
						@Override
						public void onLoadState(int state, int allSize) {
						}

						@Override
						public void onProgress(int allSize, int curSize) {
						}

						@Override
						public void onLoaded(BitmapDrawable image, String url) {
							if (image != null && image.getBitmap() != null) {
								picView.setImageDrawable(image);
							} else {
								picView.setImageResource(R.drawable.imgLoadingBgColor);
							}
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static class ViewHolder {
		public ImageView logo;
		public TextView name;

		public ViewHolder(View v) {
			this.logo = (ImageView) v.findViewById(R.id.trophy_img);
			this.name = (TextView) v.findViewById(R.id.trophy_name);
		}
	}
}
