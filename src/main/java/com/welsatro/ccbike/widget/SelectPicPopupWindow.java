/*
 * Shows a full-screen picture-source menu with camera, gallery and cancel buttons in a bottom
 * panel that slides in. Camera and gallery clicks are forwarded to the caller's listener and then
 * close the menu. Cancel, and a tap above the panel, only close it. Every close goes through
 * dismissWindow, which animates the panel out before the popup itself is dismissed.
 */
package com.welsatro.ccbike.widget;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welsatro.ccbike.R;

public class SelectPicPopupWindow extends PopupWindow {
	private Button btnCancel, btnCamera, btnGallery;
	private View menuview;

	private LinearLayout llPopup;

	private Activity activity;

	/**
	 * This is a view id, not a View: show() looks it up in the activity on each call to find the
	 * anchor.
	 */
	private int parent;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnclick, int parent) {
		super(context);
		this.activity = context;
		this.parent = parent;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuview = inflater.inflate(R.layout.view_popup_windows_picture, null);
		btnCamera = menuview.findViewById(R.id.btn_camera);
		btnCancel = menuview.findViewById(R.id.btn_cancel);
		btnGallery = menuview.findViewById(R.id.btn_gallery);

		llPopup = menuview.findViewById(R.id.ll_popup);

		// Started on the panel itself, so the slide-in plays on the content apart from the window
		// animation style set below.
		llPopup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in));

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		});

		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemsOnclick != null) {
					itemsOnclick.onClick(v);
				}
				dismissWindow();

			}
		});

		btnGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemsOnclick != null) {
					itemsOnclick.onClick(v);
				}
				dismissWindow();

			}
		});

		setContentView(menuview);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.SelectPicturePopWindowsStyle);
		ColorDrawable dw = new ColorDrawable(0x99000000);
		this.setBackgroundDrawable(dw);

		// a tap above the popup panel closes the window
		menuview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// For example, if the panel's top edge is at 1200 px in this full-screen view,
				// releasing at y 500 dismisses and releasing at y 1300 does not. Returning true
				// consumes every touch that reaches the backdrop.
				int height = menuview.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismissWindow();
					}
				}
				return true;
			}
		});

	}

	public void show() {
		showAtLocation((View) activity.findViewById(parent),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The panel is hidden and animated out first. The popup is then dismissed 290 ms later from a
	 * Handler, so the exit animation has time to play.
	 */
	private void dismissWindow() {
		llPopup.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_bottom_out));
		llPopup.setVisibility(View.GONE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 290);
	}

}
