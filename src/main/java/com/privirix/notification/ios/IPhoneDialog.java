/*
 * Builds and shows an alert-like dialog. BuilderEx only collects the title, content view and
 * button texts and listeners. Its show creates the dialog, fills the title, puts the view into the
 * container frame and hides both buttons. It then wires up only the buttons that were given a text
 * before showing the dialog. The getters return views from the inflated layout, so callers can
 * restyle the dialog that show returns. setAutoDismis and setIgnoreBackKey still take effect on
 * that dialog because both flags are read at click or back-press time.
 */
package com.privirix.notification.ios;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.notification.R;

/**
 * iOS-style dialog: a title, the caller's content view and up to two buttons side by side
 * (positive on the left, negative on the right). A button runs its listener and then closes the
 * dialog, unless setAutoDismis(false); setIgnoreBackKey(true) makes back do nothing.
 */
public class IPhoneDialog extends Dialog {
    private boolean mIgnoreBackKey = false;
    private boolean mAutoDismiss = true;

    public IPhoneDialog(Context context) {
        super(context, R.style.IPhoneDialog);
        setContentView(R.layout.iphone_dlg_ex);
        // As wide as an iOS alert: 270 of the 320 points across a portrait screen
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps the fraction exact until the last step: a 1080 by 1920
        // screen gives 1080 * 27 / 32 = 911 pixels.
        getWindow().setLayout(Math.min(metrics.widthPixels, metrics.heightPixels) * 27 / 32,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    public Button getPositiveView() {
        return (Button) findViewById(R.id.buttonLeft);
    }

    public Button getNegativeView() {
        return (Button) findViewById(R.id.buttonRight);
    }

    public LinearLayout getTopLinearView() {
        return (LinearLayout) findViewById(R.id.iphone_dlg_top_layout);
    }

    public void setIgnoreBackKey(boolean ignore) {
        mIgnoreBackKey = ignore;
    }

    public void setAutoDismis(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    @Override
    public void onBackPressed() {
        // With the flag set the event is swallowed, so neither cancel nor dismiss runs.
        if (!mIgnoreBackKey) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the button and wraps the caller's listener so the dialog closes after it runs; a null
     * listener leaves only the dismiss step.
     */
    private void setButton(Button button, int text, final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Read at click time, so turning auto dismiss off after show still keeps the
                // dialog open.
                if (mAutoDismiss) {
                    dismiss();
                }
            }
        });
    }

    public static class BuilderEx {
        private final Context mContext;
        private CharSequence mTitle;
        private View mView;
        /**
         * A string resource id; 0, the field's default, means the button was not set, since 0 is
         * never a valid resource id.
         */
        private int mPositiveText;
        private View.OnClickListener mPositiveListener;
        private int mNegativeText;
        private View.OnClickListener mNegativeListener;

        public BuilderEx(Context context) {
            mContext = context;
        }

        public BuilderEx setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public BuilderEx setView(View view) {
            mView = view;
            return this;
        }

        public BuilderEx setPositiveButton(int text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public BuilderEx setNegativeButton(int text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public IPhoneDialog show() {
            IPhoneDialog dialog = new IPhoneDialog(mContext);
            TextView title = dialog.getTitleView();
            title.setText(mTitle);
            // A null title hides the title view entirely instead of leaving an empty line.
            title.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
            if (mView != null) {
                ((FrameLayout) dialog.findViewById(R.id.container)).addView(mView);
            }
            // Both buttons start hidden so that a dialog with one button shows no empty partner.
            dialog.getPositiveView().setVisibility(View.GONE);
            dialog.getNegativeView().setVisibility(View.GONE);
            if (mPositiveText != 0) {
                dialog.setButton(dialog.getPositiveView(), mPositiveText, mPositiveListener);
            }
            if (mNegativeText != 0) {
                dialog.setButton(dialog.getNegativeView(), mNegativeText, mNegativeListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
