/*
 * Supplies a list or grid widget with one cell per drawable resource ID in the given array,
 * inflating each cell from the action_img_item layout and showing that resource as the cell's
 * image background.
 */
package com.zalrobex.msc.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrobex.kankanba.R;

public class ActionInfoAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;

    private Integer[] mImageRes;

    private Context mContext;

    public ActionInfoAdapter() {
    }

    /**
     * The inflater is only created when a context is given, and getView needs it whenever it has
     * no view to recycle.
     */
    public ActionInfoAdapter(Context context, Integer[] integers) {
        this.mContext = context;
        this.mImageRes = integers;
        if (null != context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        return mImageRes.length;
    }

    @Override
    public Object getItem(int i) {
        return mContext.getResources().getDrawable(mImageRes[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int resId;
        if (null == view) {
            // A recycled cell is reused as it is; only when none is passed in is a fresh one
            // inflated, and its image is then replaced below.
            view = mLayoutInflater.inflate(R.layout.action_img_item, null);
        }
        ImageView showImgView = (ImageView) view.findViewById(R.id.showActionImgId);

        resId = mImageRes[i];

        showImgView.setBackgroundResource(resId);
        return view;

    }
}
