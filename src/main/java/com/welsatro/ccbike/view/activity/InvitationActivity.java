/*
 * Shows the user's invitation stats and lets them share an invite to a chat session or timeline.
 * display fills in the numbers and enables the invite button once data arrives. A tap on the
 * invite button builds a share popup whose two options call the presenter's share methods. The
 * popup is kept in a field so that Back closes it before leaving the screen.
 */
package com.welsatro.ccbike.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.Invitation;
import com.welsatro.ccbike.presenter.activityPresenter.InvitationActivityPresenter;
import com.welsatro.ccbike.widget.SharePopupWindow;

@RequiresPresenter(InvitationActivityPresenter.class)
public class InvitationActivity extends BaseRightAnimationActivity<InvitationActivityPresenter>
        implements View.OnClickListener {

    private View mBtnInvite;

    private TextView mTvInviteeDay;
    private TextView mTvInviteCount;
    private TextView mTvFreeDay;

    /**
     * Holds the most recently shown share popup so that onBackPressed can close it.
     */
    private SharePopupWindow sharePopupWindow;

    @Override
    protected void initViews() {
        mBtnInvite = $(R.id.btn_invite);
        mBtnInvite.setOnClickListener(this);

        mTvInviteeDay = $(R.id.tv_invitee_day);
        mTvInviteCount = $(R.id.tv_invite_count);
        mTvFreeDay = $(R.id.tv_free_day);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_invitation;
    }

    /**
     * When the share popup is open, Back closes it and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
            sharePopupWindow.dismissWindow();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only mBtnInvite uses this listener, so every call builds a new popup over R.id.content and
     * replaces the previous reference.
     */
    @Override
    public void onClick(View view) {
        sharePopupWindow = new SharePopupWindow(this, $(R.id.content))
                .setOnClickWxSession(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPresenter().share2Session();
                            }
                        })
                .setOnClickWxTimeline(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPresenter().share2Timeline();
                            }
                        })
                .show();
    }

    /**
     * A null result changes nothing, and the invite button keeps the state its layout gives it.
     * Otherwise the values are shown and inviting is enabled. The invitee days get a leading plus
     * sign, so 3 is shown as "+3".
     */
    public void display(Invitation data) {
        if (data != null) {
            mTvFreeDay.setText(data.freeDay);
            mTvInviteCount.setText(data.inviteeNumber);
            mTvInviteeDay.setText("+" + data.inviteeDay);
            mBtnInvite.setEnabled(true);
        }
    }
}
