/*
 * Adapter that binds Trophy rows to list items showing the small logo and the corp name. It keeps
 * the caller's list by reference, so its count follows that list. Row views are recycled through a
 * ViewHolder stored in each view's tag. Logos load through ImageManager, with a tag check that
 * drops results meant for a row the view no longer shows.
 */
package com.zalrobex.msc.trophy;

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

/**
 * 积分宝列表Adapter
 */
public class TrophyAdapter extends BaseAdapter {
    private List<Trophy> mData;
	private LayoutInflater mInflater;
	private Context mContext;

	public TrophyAdapter(Context context, List<Trophy> data) {
		this.mContext = context;
        this.mData = data;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
        return this.mData.size();
	}

	@Override
	public Object getItem(int position) {
        return this.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;
		// A fresh view is inflated only when ListView has none to recycle; a recycled view already
		// carries its ViewHolder in its tag.
		if (convertView == null) {
			v = this.mInflater.inflate(R.layout.trophy_listitem, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against an empty list; otherwise the view is returned without filling in data.
		if (mData.size() > 0) {
            Trophy g = mData.get(position);
			loadLogoImage(g.getLogUrlSmall(), holder.logo);
			holder.name.setText(g.getCorpName());
		}
		return v;
	}
	/**
	 * 加载图片
	 * */
	private void loadLogoImage(final String picUri, final ImageView picView) {
		try {
			String url = "http://api.example:81/images/";
			// The ImageView is tagged with the requested path so the callback can tell whether the
			// view has since been rebound to another row.
			picView.setTag(picUri);
			ImageManager.setOnLoadDrawable(url, picUri, null,
					new ImageManager.ImageCallback() {

						@Override
						public void onLoadState(int state, int length) {

						}

						@Override
						public void onProgress(int pos, int len) {

						}

						@Override
						public void onLoaded(BitmapDrawable drawable, String url) {
							Object current = picView.getTag();
							// Late results are dropped when the tag no longer matches; a null path
							// matches only a null tag.
							if (picUri == null ? current != null : !picUri.equals(current)) {
								return;
							}
							if (drawable != null
									&& drawable.getBitmap() != null) {
								picView.setImageDrawable(drawable);
							} else {
								// A missing or bitmap-less drawable shows the placeholder, so a
								// recycled view does not keep a previous row's logo.
								picView.setImageResource(R.drawable.imgLoadingBgColor);
							}
						}
					});
		} catch (Exception e) {
			// Failures while starting the load are only printed, leaving the view's current image
			// in place.
			e.printStackTrace();
		}
	}

    /**
     * Caches the logo and name views of one row view so getView avoids repeated findViewById
     * lookups.
     */
    private static class ViewHolder {
        public ImageView logo;
        public TextView name;

        public ViewHolder(View view) {
            this.logo = (ImageView) view.findViewById(R.id.trophy_img);
            this.name = (TextView) view.findViewById(R.id.trophy_name);
        }
    }
}
