package com.welsatro.ccbike.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, built in code. It cannot be closed by touching outside it.
 */
public class MyProgressDialog extends Dialog {
    private final Activity mActivity;
    private final TextView mTvMessage;

    public MyProgressDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        mTvMessage = new TextView(activity);
        mTvMessage.setPadding(padding, 0, 0, 0);
        mTvMessage.setText("加载中...");
        layout.addView(mTvMessage);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // A finishing activity has no window to show the dialog on.
        if (!mActivity.isFinishing()) {
            super.show();
        }
    }

    // 显示带提示文字的dialog
    public void show(String title) {
        mTvMessage.setText(title);
        show();
    }
}
