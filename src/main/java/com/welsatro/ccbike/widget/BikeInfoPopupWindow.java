/*
 * Shows a full-screen, semi-transparent popup with bike details and a reserve button, anchored
 * below a given view. The setters fill in the bike number, the distance and the button state, and
 * each returns the window so calls can be chained before show(). Closing goes through
 * dismissWindow, which plays an exit animation on the inner panel and dismisses the window only
 * afterwards. Either a tap below the panel's top or a click on the reserve button, unless its
 * listener has been replaced, triggers it.
 */
package com.welsatro.ccbike.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatro.ccbike.R;
import com.welsatro.ccbike.utils.NumberUtil;

/**
 * 车辆信息对话框
 */
public class BikeInfoPopupWindow extends PopupWindow {
    /**
     * Kept so dismissWindow can load the exit animation.
     */
    private Context context;
    /**
     * Anchor view that show() passes to showAsDropDown.
     */
    private View viewParent;
    private View llPopup;

    public BikeInfoPopupWindow(Context context, View parent) {
        super(context);
        this.context = context;
        this.viewParent=parent;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.view_bike_info, null);
        llPopup = contentView.findViewById(R.id.ll_popup);
        // Only the inner panel gets the enter animation, and dismissWindow plays the matching exit
        // animation on the same view.
        llPopup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
        setupContentView(contentView);
        // By default the reserve button just closes the window. A later setOnClickListener call
        // replaces this, since a view holds one click listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });
    }

    private void setupContentView(final View contentView) {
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
        ColorDrawable dw = new ColorDrawable(0x999C9C9C);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener，触屏位置在ll_popup顶部以下时销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The touch y is in contentView coordinates and is compared with the panel's top.
                // Returning true consumes the touches that reach contentView, and only an
                // ACTION_UP below that top dismisses.
                int height = contentView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismissWindow();
                    }
                }
                return true;
            }
        });
    }

    public BikeInfoPopupWindow setOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so the current button listener stays in place.
        if (listener!=null) {
            getContentView().findViewById(R.id.btn_reserve).setOnClickListener(listener);
        }
        return this;
    }

    public BikeInfoPopupWindow setBikeNumber(String bikeNumber) {
        TextView textView = getContentView().findViewById(R.id.tv_bike_number);
        textView.setText(bikeNumber);
        return this;
    }

    public BikeInfoPopupWindow setDistance(double distance) {
        TextView textView = getContentView().findViewById(R.id.tv_distance);
        // The distance is shown as NumberUtil.formatDecimal2 formats it.
        textView.setText( NumberUtil.formatDecimal2(distance));
        return this;
    }
    public BikeInfoPopupWindow setEnable(boolean enabled){
        getContentView().findViewById(R.id.btn_reserve).setEnabled(enabled);
        return this;
    }
    public BikeInfoPopupWindow show(){
        showAsDropDown(viewParent);
        return this;
    }
    public void dismissWindow(){
        llPopup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_out));
        llPopup.setVisibility(View.GONE);
        // The panel is hidden at once with its exit animation, and the window is dismissed 290 ms
        // later so the animation can play. The no-argument Handler binds to the calling thread's
        // Looper, so call this on a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 290);
    }
}
