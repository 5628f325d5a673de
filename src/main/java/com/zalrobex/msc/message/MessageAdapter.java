/*
 * Binds stored messages to list rows and runs the filter queries behind them. newView inflates a
 * row and caches its views in a ViewHolder tag. bindView fills the title, bolds it while msg_state
 * is 0, and loads the company logo. runQueryOnBackgroundThread turns a "cid,state" constraint into
 * a LIKE query on the provider's msg_all path, and the CursorAdapter filter swaps the returned
 * cursor in through changeCursor. getCursorValue lets the activity read one column of a row by its
 * position.
 */
package com.zalrobex.msc.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

/**
 * 消息adapter
 * 
 */
public class MessageAdapter extends CursorAdapter {

	private Context mContext;
	private ContentResolver mContentResolver;
	private LayoutInflater mInflater;

	/**
	 * Caches the row's title and logo views so that bindView does not look them up on every bind.
	 */
	private static class ViewHolder {
		public TextView name;
		public ImageView logo;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.trophy_name);
			logo = (ImageView) v.findViewById(R.id.trophy_img);
		}
	}

	public MessageAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		// 新建一个inflater
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view == null || cursor == null) {
			return;
		}

		// A view made outside newView carries no holder, so it is left unfilled.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			String img = cursor.getString(cursor
					.getColumnIndex("corp_img_url"));
			loadLogoImage(img, holder.logo);

			holder.name.setText(cursor.getString(cursor
					.getColumnIndex("msg_title")));
			// 消息状态，未读加粗
			int state = cursor.getInt(cursor
					.getColumnIndex("msg_state"));
			TextPaint paint = holder.name.getPaint();
			if (state == 0) {
				paint.setFakeBoldText(true);
			} else {
				paint.setFakeBoldText(false);
			}
		}
	}

	@Override
	public int getCount() {
		Cursor c = getCursor();
		// A null or closed cursor counts as empty, so after the activity closes the cursor the
		// list reads no rows from it.
		if (c == null || c.isClosed()) {
			return 0;
		} else {
			return super.getCount();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.message_item, parent, false);

		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);

		return view;
	}

	/**
	 * 按滤选条件查询消息数据，Called on a worker thread
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		Cursor cursor;
        Config.log(1, "runQueryOnBackgroundThread: " + constraint);

		// A FilterQueryProvider set on the adapter takes over the whole query, and the constraint
		// handling below is skipped.
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {

			// 默认为全部数据
			String selection = null;
			String[] selectionArgs = null;

			// A constraint with no comma, or "," itself, selects all rows. Otherwise split keeps
			// leading empty parts but drops trailing ones: "12," gives ["12"], so state becomes
			// "%"; ",1" gives ["","1"], so cid becomes "%" and state "1". LIKE with "%" matches
			// any value.
			if (!TextUtils.isEmpty(constraint)&&constraint.toString().indexOf(",") >= 0) {
				if (",".equals(constraint.toString())) {
					selection = null;
					selectionArgs = null;
				} else {
					String[] strs = constraint.toString().split(",");

					// 按企业编号和消息状态滤选，空值匹配全部
					selection = "msg_cid like ? AND "
							+ "msg_state like ? ";

					selectionArgs = new String[2];

					selectionArgs[0] = TextUtils.isEmpty(strs[0]) ? "%"
							: strs[0];
					selectionArgs[1] = (strs != null && strs.length >= 2 && !TextUtils
							.isEmpty(strs[1])) ? strs[1] : "%";
				}
			}

			cursor = mContentResolver.query(Uri.withAppendedPath(
					ScanAnnal.MscColumns.CONTENT_URI, "msg_all"),
					null, selection, selectionArgs, "_id desc");

		}

		return cursor;
	}

	/**
	 * 获取当前列表项指定名称的值,不能做为频繁调用的接口.
	 */
	public String getCursorValue(int position, String title) {
		if (this.getCount() <= position) {
			return "";
		}
		Cursor csor = this.getCursor();
		if (csor == null || csor.isClosed()) {
			return "";
		}

		// Moves the adapter's own cursor to the row, which changes its current position for any
		// other reader. The value is read as a string whatever the column type.
		csor.moveToPosition(position);
		return csor.getString(csor.getColumnIndex(title));
	}

	/*
	 * 加载企业logo图片，失败时显示默认背景
	 */
	private void loadLogoImage(String picUri, final ImageView picView) {

		try {
			// The logo is loaded from the fixed image base plus picUri. A null or bitmap-less
			// result shows imgLoadingBgColor instead, and an exception thrown while starting the
			// load is only printed.
			ImageManager.setOnLoadDrawable("http://api.example:81/images/", picUri, null,
					new ImageManager.ImageCallback() {

						@Override
						public void onLoaded(BitmapDrawable image, String url) {
							if (image != null&& image.getBitmap() != null) {
								picView.setImageDrawable(image);
							}else{
								picView.setImageResource(R.drawable.imgLoadingBgColor);
							}
						}

						@Override
						public void onProgress(int allSize, int currentSize) {
						}

						@Override
						public void onLoadState(int state, int size) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
