/*
 * Verification-code popup that shows an image from the RandomCode singleton. On submit it checks
 * the typed text against the singleton's current code and runs the caller's listener only on a
 * match. The constructor binds the views, configures the window, and wires the touch and click
 * handlers before drawing the first image. Cancel, a tap above the dialog box and a correct submit
 * all close through dismissWindow. dismissWindow animates the box out and dismisses the window
 * when that animation ends.
 */
package com.welsatro.ccbike.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welsatro.ccbike.R;
import com.welsatro.ccbike.utils.RandomCode;

public class RandomCodePopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;
    private LinearLayout contentLayout;
    private ImageView imgCode;
    private EditText etCheckCode;
    private View btnSubmit;
    private View btnCancel;
    private View btnRefresh;
    private View tvErrorHint;
    /**
     * This is a view id, not a view. show() looks it up in the activity to anchor the window.
     */
    private int parent;
    /**
     * sureListener runs only after a correct code has been entered.
     */
    public RandomCodePopupWindow(Activity context,View.OnClickListener sureListener,int parent) {
        super(context);
        activity=context;
        this.parent = parent;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_check_code, null);
        contentLayout = contentView.findViewById(R.id.layout_content);
        imgCode = contentView.findViewById(R.id.img_code);
        etCheckCode=contentView.findViewById(R.id.et_check_code);
        btnSubmit=contentView.findViewById(R.id.btn_submit);
        btnCancel=contentView.findViewById(R.id.btn_cancel);
        btnRefresh=contentView.findViewById(R.id.btn_refresh);
        tvErrorHint=contentView.findViewById(R.id.tv_error_hint);
        setupContentView();
        addTouchListener();
        addOnClickListener(sureListener);
        imgCode.setImageBitmap(RandomCode.getInstance().createBitmap());
    }

    private void setupContentView() {
        setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.SelectPicturePopWindowsStyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x99000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    private void addTouchListener() {
        // contentView添加OnTouchListener，触屏位置在选择框上方时销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = contentLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The touch y in contentView coordinates is compared with the box's top, so
                    // only an ACTION_UP above the box dismisses. Returning true consumes the
                    // touches that reach contentView.
                    if (y < height) {
                      dismissWindow();
                    }
                }
                return true;
            }
        });
    }

    /**
     * 添加按钮监听器
     *
     * @param listener
     *            验证码正确时的点击监听器
     */
    private void addOnClickListener(final View.OnClickListener listener) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWindow();
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a match, the caller's listener runs before the close animation starts.
                    // Otherwise the window stays open and the error hint is shown.
                    if (isRight()) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        dismissWindow();
                    } else {
                        tvErrorHint.setVisibility(View.VISIBLE);
                    }
                }
            });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new image is asked from the singleton. isRight checks against whatever code
                // the singleton holds at submit time.
                imgCode.setImageBitmap(RandomCode.getInstance().createBitmap());
            }
        });
    }
    /***
     * 检验验证码是否正确
     */
    private boolean isRight() {
        // The check ignores case and surrounding spaces, so the input " Ab3c " matches the code
        // "aB3C".
        String inputCode = etCheckCode.getText().toString().trim().toLowerCase();
        return TextUtils.equals(inputCode, RandomCode.getInstance().getCode().toLowerCase());
    }

    private void dismissWindow(){
        // The window closes in the exit animation's onAnimationEnd, not after a fixed delay, so it
        // goes away exactly when the animation finishes.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RandomCodePopupWindow.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(animation);
        contentLayout.setVisibility(View.GONE);
    }

    public void show(){
        // The parent id has to match a view in the activity's current layout, because that view is
        // the anchor for showAtLocation.
        showAtLocation((View) activity.findViewById(parent), Gravity.CENTER, 0, 0);
    }
}
