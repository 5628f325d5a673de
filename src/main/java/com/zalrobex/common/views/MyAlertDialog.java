package com.zalrobex.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.kankanba.R;

/**
 * A Dialog inflated from myalert_dialog. Builder fills in the title, an optional picture, up to
 * two buttons and an optional custom body.
 */
public class MyAlertDialog extends Dialog {
	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyAlertDialog(Context context) {
		super(context);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the picture into picView asynchronously through ImageManager. A null drawable, or one
	 * without a bitmap, shows the loading placeholder instead. Any exception is printed and
	 * swallowed, so create() still returns a usable dialog without the picture.
	 */
	private static void loadLogoImage(String picUri,final ImageView picView) {
		try {
			ImageManager.setOnLoadDrawable("http://img.example:81/images/", picUri, null,
					new ImageManager.ImageCallback() {

						@Override
						public void onLoaded(BitmapDrawable image, String url) {
							if (image == null||image.getBitmap() == null) {
								picView.setImageResource(R.drawable.imgLoadingBgColor);
							} else {
								picView.setImageDrawable(image);
							}
						}

						@Override
						public void onLoadState(int loadState, int msgResourceID) {
						}

						@Override
						public void onProgress(int progress, int max) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private int icon;
		private String imageUrl;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * This is boxed so the three-argument setPositiveButton can store the caller's value. It
		 * is unboxed when the button is clicked, so passing null there makes that click throw.
		 */
		Boolean positiveButtonAutoCloseDialog = true;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog picture from String
		 * 
		 * @param image
		 * @return
		 */
		public Builder setPicUrl(String image) {
			this.imageUrl = image;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog icon from resource
		 * 
		 * @param icon
		 * @return
		 */
		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * Set the content display view of the Dialog.
		 * 
		 * @param v
		 */
		public Builder setBodyView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param isAutoCloseDialog
		 *            Whether to automatically close the pop-up window
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				Boolean isAutoCloseDialog, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			this.positiveButtonAutoCloseDialog = isAutoCloseDialog;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Builds a new dialog from the builder's current fields on every call, so call it after
		 * all setters. Each button is shown only when its text is non-null. An empty string still
		 * shows the button; only null hides it.
		 */
		public MyAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final MyAlertDialog dialog = new MyAlertDialog(context,
					R.style.Dialog_normal_TANCStyle);
			dialog.setContentView(R.layout.myalert_dialog);
			
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			// The cast truncates. For example, a screen width of 1080 gives 972.
			params.width = (int)(Config.SCREEN_WIDTH * 0.9); // 宽度为屏幕宽度的90%
			
			// show the Dialog picture if an image url is set
			if (!TextUtils.isEmpty(imageUrl)) {
				// The image view is made visible before loading starts, so it takes space even if
				// loading later falls back to the placeholder. With a null or empty imageUrl it
				// keeps its layout visibility.
				ImageView iv = ((ImageView) dialog.findViewById(R.id.image_view_id));
				iv.setVisibility(View.VISIBLE);
				loadLogoImage(imageUrl, iv);
			}
			// set the Dialog title
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			// count the buttons that are shown
			int btnNum = 0;
			// These stay null when their button text is null, which is why the padding step below
			// checks them.
			Button btnPositive=null,btnNegative=null;
			// set the confirm button
			if (positiveButtonText != null) {
				btnNum++;
				btnPositive = (Button)dialog.findViewById(R.id.btnOk);
				((Button) dialog.findViewById(R.id.btnOk))
						.setText(positiveButtonText);
				// With a null listener no click handler is attached. The button then shows its
				// text but does nothing, and it does not close the dialog.
				if (positiveButtonClickListener != null) {
					((Button) dialog.findViewById(R.id.btnOk))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener runs before the dialog closes, so it can still
									// use the dialog. With auto-close set to false, the caller
									// must dismiss it.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									if (positiveButtonAutoCloseDialog)
										dialog.dismiss();
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				dialog.findViewById(R.id.btnOk).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				btnNum++;
				btnNegative = (Button)dialog.findViewById(R.id.btnCancel);
				((Button) dialog.findViewById(R.id.btnCancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) dialog.findViewById(R.id.btnCancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									// The negative button always closes the dialog after its
									// listener runs. It uses cancel() rather than dismiss(), so
									// any cancel listener on the dialog fires too.
									dialog.cancel();
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				dialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
			}
			// 如果按钮多于2个，文字两边的空间一起变小
			if(btnNum>2){
				if (btnPositive!=null) {
					btnPositive.setPadding(10, 0, 10, 0);
				}
				if (btnNegative!=null) {
					btnNegative.setPadding(10, 0, 10, 0);
				}
			}

			// if no message is set, add the contentView to the dialog body
			if (message == null && contentView != null) {
				((LinearLayout) dialog.findViewById(R.id.bodyContainer))
						.removeAllViews();
				((LinearLayout) dialog.findViewById(R.id.bodyContainer))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			} else if (message != null) {
				// show the message text in the dialog body
				TextView messageView = new TextView(context);
				messageView.setText(message);
				((LinearLayout) dialog.findViewById(R.id.bodyContainer))
						.removeAllViews();
				((LinearLayout) dialog.findViewById(R.id.bodyContainer))
						.addView(messageView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return dialog;
		}

	}
}
