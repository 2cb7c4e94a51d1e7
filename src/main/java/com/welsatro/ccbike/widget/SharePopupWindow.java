/*
 * Shows a full-screen share sheet with two share buttons and a cancel button in a bottom panel
 * that slides in. Callers register click listeners through chainable setters. show() anchors the
 * window to the parent view given at construction, and onClick forwards share clicks before
 * closing. Every close, from a button or from a tap above the panel, runs through dismissWindow,
 * which animates the panel out and dismisses the popup 290 ms later.
 */
package com.welsatro.ccbike.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.welsatro.ccbike.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener{

	private Context context;

	private View viewParent, llPopup;

	private OnClickListener wxSessionListener;

	private OnClickListener wxTimelineListener;

	public SharePopupWindow(Context context,View viewParent) {
		super(context);
		this.context = context;
		this.viewParent = viewParent;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_share, null);
		llPopup = view.findViewById(R.id.ll_popup);
		llPopup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in));
		setupContentView(view);
	}

	private void setupContentView(View view) {
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.SelectPicturePopWindowsStyle);
		ColorDrawable dw = new ColorDrawable(0x999C9C9C);
		this.setBackgroundDrawable(dw);

		// a tap above the popup panel closes the window
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only the release counts, and y is compared with the panel's top edge. For
				// example, with the panel starting at 900, a tap at y 400 closes the sheet, while
				// a touch inside the panel's area leaves it open.
				if(MotionEvent.ACTION_UP == motionEvent.getAction()){
					int height = llPopup.getTop();
					int y = (int) motionEvent.getY();
					if (y < height) {
						dismissWindow();
					}
				}
				return true;
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_wx_session).setOnClickListener(this);
		view.findViewById(R.id.btn_wx_timeline).setOnClickListener(this);
	}

	/**
	 * Returns this so the setters and show() can be chained. If a listener is left null, that
	 * button only closes the sheet.
	 */
	public SharePopupWindow setOnClickWxSession(OnClickListener l) {
		wxSessionListener = l;
		return this;
	}

	public SharePopupWindow setOnClickWxTimeline(OnClickListener l) {
		wxTimelineListener = l;
		return this;
	}

	public SharePopupWindow show() {
		showAtLocation(viewParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return this;
	}

	public void dismissWindow() {
		llPopup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out));
		// A GONE panel takes no touches, so it cannot be tapped again while the delayed dismiss is
		// pending.
		llPopup.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 290);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_wx_session:
				if (null != wxSessionListener){
					wxSessionListener.onClick(view);
				}
				dismissWindow();
				break;
			case R.id.btn_wx_timeline:
				if (null != wxTimelineListener){
					wxTimelineListener.onClick(view);
				}
				dismissWindow();
				break;
			case R.id.btn_cancel:
				dismissWindow();
				break;
		}
	}
}
