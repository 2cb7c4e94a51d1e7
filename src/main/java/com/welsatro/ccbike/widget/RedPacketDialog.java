/*
 * Shows a full-screen popup with a title, a name, an open button and a close button, built through
 * the nested Builder. The Builder stores its values in a Params holder. create() copies them onto
 * a new dialog through private setters, skipping empty text and null listeners so the layout's
 * defaults stay. A click on either button reaches onClick, which hands the dialog to the matching
 * listener or dismisses it when no listener is set. startAnim and stopAnim drive a zoom animation
 * on the open button, and dismiss also cancels it.
 */
package com.welsatro.ccbike.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatro.ccbike.R;

public class RedPacketDialog extends PopupWindow implements View.OnClickListener {

	private TextView mTvTitle;

	private TextView mTvName;

	private OnClickListener mOpenListener;

	private OnClickListener mCloseListener;

	private View mParent;

	private View mBtnClose;

	private View mBtnOpen;

	private Animation mAnimation;

	public RedPacketDialog(Context context) {
		super(context);
		// Loaded once per dialog and reused by startAnim, stopAnim and dismiss, so all three act
		// on the same Animation instance.
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_open_packet, null);
		mTvTitle = layout.findViewById(R.id.tv_title);
		mTvName = layout.findViewById(R.id.tv_name);
		mBtnClose = layout.findViewById(R.id.btn_close);
		mBtnOpen = layout.findViewById(R.id.btn_open);
		mBtnClose.setOnClickListener(this);
		mBtnOpen.setOnClickListener(this);

		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.SelectPicturePopWindowsStyle);
		ColorDrawable dw = new ColorDrawable(0x99000000);
		this.setBackgroundDrawable(dw);

	}

	private void setTitle(String title) {
		mTvTitle.setText(title);
	}

	private void setName(String name) {
		mTvName.setText(name);
	}

	public void setParent(View parent) {
		mParent = parent;
	}

	/**
	 * The parent view is the anchor passed to showAtLocation, so setParent or
	 * Builder.setParentView must have run first. The window fills the screen because its width and
	 * height are MATCH_PARENT.
	 */
	public void show() {
		showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// A listener set for a button replaces the default dismiss, so that listener must dismiss
		// the dialog itself if the dialog should close.
		switch (v.getId()) {
		case R.id.btn_open:
			if (null != mOpenListener) {
				mOpenListener.onLick(this);
			} else {
				dismiss();
			}
			break;
		case R.id.btn_close:
			if (null != mCloseListener) {
				mCloseListener.onLick(this);
			} else {
				dismiss();
			}
			break;
		}

	}

	private void setOnCloseListener(OnClickListener closeListener) {
		this.mCloseListener = closeListener;
	}

	private void setOnOpenListener(OnClickListener openListener) {
		this.mOpenListener = openListener;
	}

	public interface OnClickListener {
		void onLick(RedPacketDialog dialog);
	}

	public static class Builder {
		private Params mParams;

		public Builder(Context context) {
			mParams = new Params();
			mParams.mContext = context;
		}

		public Builder setTitle(String title) {
			mParams.mTitle = title;
			return this;
		}

		public Builder setName(String name) {
			mParams.mName = name;
			return this;
		}

		public Builder setOnCloseListener(OnClickListener closeListener) {
			mParams.mCloseListener = closeListener;
			return this;
		}

		public Builder setOnOpenListener(OnClickListener openListener) {
			mParams.mOpenListener = openListener;
			return this;
		}

		public Builder setParentView(View parent) {
			mParams.mParent = parent;
			return this;
		}

		public RedPacketDialog create() {
			final RedPacketDialog dialog = new RedPacketDialog(mParams.mContext);
			dialog.setParent(mParams.mParent);
			// An empty or null title leaves whatever text the inflated layout already holds.
			if (!TextUtils.isEmpty(mParams.mTitle)) {
				dialog.setTitle(mParams.mTitle);
			}
			
			if (!TextUtils.isEmpty(mParams.mName)) {
				dialog.setName(mParams.mName);
			}
			if (null != mParams.mCloseListener) {
				dialog.setOnCloseListener(mParams.mCloseListener);
			}
			if (null != mParams.mOpenListener) {
				dialog.setOnOpenListener(mParams.mOpenListener);
			}
			return dialog;
		}

	}

	private static class Params {

		private OnClickListener mOpenListener;

		private OnClickListener mCloseListener;

		private String mTitle;

		private String mName;

		private Context mContext;

		private View mParent;

	}

	/**
	 * Attaches the zoom animation to the open button and starts it, reusing the instance loaded in
	 * the constructor.
	 */
	public void startAnim() {
		mBtnOpen.setAnimation(mAnimation);
		mAnimation.start();
	}

	public void stopAnim() {
		mAnimation.cancel();
	}
	
	@Override
	public void dismiss() {
		// Cancelling here means every path that dismisses the window, including the default button
		// handling, also stops the zoom without a separate stopAnim call.
		super.dismiss();
		mAnimation.cancel();
	}
}
