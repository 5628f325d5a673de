package com.zalrobex.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.common.base.Config;
import com.zalrobex.kankanba.R;

public class ComDialog extends Dialog {
    private DialogInterface.OnClickListener keyBackListener;

    public ComDialog(Context context, int theme) {
        super(context, theme);
    }

    public ComDialog(Context context) {
        super(context);
    }

    public void setKeyBackListener(DialogInterface.OnClickListener cancelListener) {
        keyBackListener = cancelListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyBackListener != null) {
            keyBackListener.onClick(this, BUTTON2); // Negative Button
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        DialogInterface.OnClickListener positiveButtonClickListener;
        ;
        DialogInterface.OnClickListener negativeButtonClickListener;
        ;
        private int icon;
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
         * Set the Content View
         *
         * @param v
         * @return
         */
        public Builder setBodyView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the Dialog icon
         *
         * @param icon
         * @return
         */
        public Builder setIcon(int icon) {
            this.icon = icon;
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
         * Set the positive button String and it's listener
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
         * Set the position button String,it's listener and isAutoCloseDialog
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, Boolean isAutoCloseDialog,
                                         DialogInterface.OnClickListener listener) {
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
         * Set the negative button String and it's listener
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
         * Create the custom dialog
         */
        public ComDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final ComDialog dialog = new ComDialog(
                    context, R.style.Dialog_normal_TANCStyle);
            dialog.setContentView(R.layout.com_dialog);
            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.width = (int) (Config.SCREEN_WIDTH * 0.9);

            //get the title and set it

            ((TextView) dialog.findViewById(R.id.title)).setText(title);

            int btnNum = 0;
            Button pb = null;
            Button nb = null;
            // set the positive button text and it's listener
            if (positiveButtonText != null) {
                btnNum++;
                pb = (Button) dialog.findViewById(R.id.btnOk);
                pb.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) dialog.findViewById(R.id.btnOk))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(
                                            dialog, BUTTON1);

                                    if (positiveButtonAutoCloseDialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
// if no confirm button just set the visibility to GONE
                dialog.findViewById(R.id.btnOk).setVisibility(
                        View.GONE);
            }
            // set the negative button text and it's listener
            if (negativeButtonText != null) {
                btnNum++;
                nb = (Button) dialog.findViewById(R.id.btnCancel);
                nb.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    dialog.setKeyBackListener(negativeButtonClickListener);
                    ((Button) dialog.findViewById(R.id.btnCancel))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(
                                            dialog, BUTTON2);
                                    dialog.cancel();
                                }
                            });

                }
            } else {
// if no cancel button just set the visibility to GONE
                dialog.setKeyBackListener(null);
                dialog.findViewById(R.id.btnCancel).setVisibility(
                        View.GONE);
            }
            //用于多个按钮时处理
            if (btnNum > 2) {
                if (pb != null)
                    pb.setPadding(10, 0, 10, 0);
                if (nb != null) {
                    nb.setPadding(10, 0, 10, 0);
                }
            }

            if (message != null) {
                // set the content message
                ((TextView) dialog.findViewById(R.id.body))
                        .setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) dialog.findViewById(R.id.bodyContainer)).removeAllViews();
                ((LinearLayout) dialog.findViewById(R.id.bodyContainer))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }


            return dialog;
        }
    }
}
