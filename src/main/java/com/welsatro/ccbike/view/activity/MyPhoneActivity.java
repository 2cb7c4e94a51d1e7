/*
 * Shows the account's userName in the phone field together with the avatar, and opens
 * PhoneVerificationActivity from the reset button. setData fills the views, so initViews must have
 * bound them first.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.activityPresenter.MyPhoneActivityPresenter;

@RequiresPresenter(MyPhoneActivityPresenter.class)
public class MyPhoneActivity extends BaseRightAnimationActivity<MyPhoneActivityPresenter> implements View.OnClickListener {

    private TextView tvPhone;
    private User user;
    private View btnReset;
    private SimpleDraweeView avatar;
    @Override
    protected void initViews() {
        tvPhone = $(R.id.tv_phone);
        avatar=$(R.id.avatar);
        btnReset = $(R.id.btn_reset);
        btnReset.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_phone;
    }

    @Override
    public void onClick(View v) {
        // The reset button is the only view registered with this listener, so it is the only case
        // handled.
        switch (v.getId()) {
            case R.id.btn_reset:
                startActivity(new Intent(this,PhoneVerificationActivity.class));
                break;
        }
    }

    public void setData(User user) {
        this.user = user;
        // The phone field shows the user's userName. The avatar value is handed to
        // FrescoDraweeViewManager to load into the drawee view.
        tvPhone.setText(user.userName);
        FrescoDraweeViewManager.display(avatar,user.avatar);
    }
}
