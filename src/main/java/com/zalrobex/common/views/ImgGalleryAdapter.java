/*
 * Supplies a gallery from an array of photo strings; a null array counts as empty. getView reuses
 * or creates an ImageView, shows a placeholder, tags the view with its photo and starts an
 * ImageManager load. The "http" prefix decides between a full-URL load and one relative to the
 * image server.
 */
package com.zalrobex.common.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

/**
 * 画廊中每张图片一项，异步加载。图片为完整地址，或图片服务器上的相对路径。
 */
public class ImgGalleryAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mPhotos;

    public ImgGalleryAdapter(Context context, String[] photos) {
        mContext = context;
        mPhotos = photos == null ? new String[0] : photos;
    }

    @Override
    public int getCount() {
        return mPhotos.length;
    }

    @Override
    public Object getItem(int position) {
        return mPhotos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageResource(R.drawable.imgLoadingBgColor);
        final String photo = mPhotos[position];
        // The tag records which photo the view shows now. A recycled view gets a new tag, so a
        // late result for its old photo fails the check in onLoaded and is dropped.
        view.setTag(photo);
        ImageManager.ImageCallback callback = new ImageManager.ImageCallback() {
            @Override
            public void onLoaded(BitmapDrawable image, String url) {
                // A failed load (null image) leaves the placeholder in place.
                if (image != null && photo.equals(view.getTag())) {
                    view.setImageDrawable(image);
                }
            }

            @Override
            public void onLoadState(int loadState, int msgResourceID) {
            }

            @Override
            public void onProgress(int max, int current) {
            }
        };
        // Strings starting with "http" (which includes "https") are loaded as they are; all others
        // are prefixed with Config.IMG_FILE_SERVER.
        if (photo.startsWith("http")) {
            ImageManager.setLoadNetDrawable(photo, callback);
        } else {
            ImageManager.setOnLoadDrawable(Config.IMG_FILE_SERVER, photo, null, callback);
        }
        return view;
    }
}
