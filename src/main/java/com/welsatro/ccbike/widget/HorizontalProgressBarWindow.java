/*
 * Full-screen translucent popup holding a HorizontalProgressBar that starts running as soon as the
 * window is shown, centred over the given parent. setDuration and setListener pass their values to
 * the bar and return the window for chaining. The bar starts in show(), so call them before
 * show().
 */
package com.welsatro.ccbike.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welsatro.ccbike.R;

/**
 * 水平进度条弹出窗
 */
public class HorizontalProgressBarWindow extends PopupWindow {
    private View viewParent;
    private HorizontalProgressBar progressBar;

    public HorizontalProgressBarWindow(Context context, View parent) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.view_horizontal_progress_bar, null);
        setupContentView(contentView);
        progressBar = contentView.findViewById(R.id.progress_bar);
        viewParent=parent;
    }

    public HorizontalProgressBarWindow setDuration( int duration){
        progressBar.setAnimationDuration(duration);
        return this;
    }
    public HorizontalProgressBarWindow setListener( HorizontalProgressBar.ProgressBarListener listener){
        progressBar.addListener(listener);
        return this;
    }
    public void show(){
        showAtLocation(viewParent,Gravity.CENTER,0,0);
        // The bar runs from empty using the duration given to setDuration, or 30000 ms if none was
        // set.
        progressBar.start();
    }
    private void setupContentView(final View contentView) {
        setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.SelectPicturePopWindowsStyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x999C9C9C);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void dismiss() {
        // The listener is removed first, so cancel or end callbacks from the bar's animation no
        // longer reach the caller after the window is gone.
        progressBar.removeListener();
        super.dismiss();
    }
}
