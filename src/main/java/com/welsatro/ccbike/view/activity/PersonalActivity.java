/*
 * Personal centre screen. initViews binds the avatar, phone and status views and sends nine
 * buttons through one onClick, and each button opens one screen. The presenter fills the header by
 * calling setData with a User. Only the settings screen is opened for a result: when it returns
 * RESULT_OK, this screen passes RESULT_OK on to its own caller and finishes, so the logout result
 * moves one level further up. The view fields are null until initViews runs, so setData must be
 * called after it.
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
import com.welsatro.ccbike.presenter.activityPresenter.PersonalActivityPresenter;

/**
 * 个人中心。设置页退出登录后返回RESULT_OK，本页同样返回RESULT_OK，由主页打开登录页
 */
@RequiresPresenter(PersonalActivityPresenter.class)
public class PersonalActivity extends BaseRightAnimationActivity<PersonalActivityPresenter> implements View.OnClickListener {

    /**
     * onActivityResult acts only when the returned request code equals this value.
     */
    private static final int REQUEST_SETTING = 1;

    private SimpleDraweeView mAvatar;
    private TextView mTvPhone;
    private TextView mTvState;

    @Override
    protected void initViews() {
        mAvatar = $(R.id.avatar);
        mTvPhone = $(R.id.tv_phone);
        mTvState = $(R.id.tv_state);
        // All nine buttons share this activity as their listener, and onClick tells them apart by
        // view id, so a new button needs a line here and a case there.
        $(R.id.btn_wallet).setOnClickListener(this);
        $(R.id.btn_trip).setOnClickListener(this);
        $(R.id.btn_message).setOnClickListener(this);
        $(R.id.btn_packet).setOnClickListener(this);
        $(R.id.btn_invite).setOnClickListener(this);
        $(R.id.btn_certification).setOnClickListener(this);
        $(R.id.btn_identify).setOnClickListener(this);
        $(R.id.btn_phone).setOnClickListener(this);
        $(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_personal;
    }

    /**
     * 显示头像、手机号、实名认证和押金状态
     */
    public void setData(User user) {
        // The user's userName is what appears as the phone number.
        mTvPhone.setText(user.userName);
        // The status line joins two separate states. The deposit branch is checked in order, so a
        // user whose isPaidMortgage is true shows 已缴纳 even if isRefunding is also true. Example:
        // verified and paid gives "实名认证：已认证    押金：已缴纳", with four spaces between the parts.
        String realName = user.isRealNameSuccess() ? "已认证" : "未认证";
        String mortgage;
        if (user.isPaidMortgage()) {
            mortgage = "已缴纳";
        } else if (user.isRefunding()) {
            mortgage = "退还中";
        } else {
            mortgage = "未缴纳";
        }
        mTvState.setText("实名认证：" + realName + "    押金：" + mortgage);
        FrescoDraweeViewManager.display(mAvatar, user.avatar);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id is not listed here does nothing.
        switch (v.getId()) {
            case R.id.btn_wallet:
                startActivity(new Intent(this, MyWalletActivity.class));
                break;
            case R.id.btn_trip:
                startActivity(new Intent(this, MyTripActivity.class));
                break;
            case R.id.btn_message:
                startActivity(new Intent(this, MyMessageActivity.class));
                break;
            case R.id.btn_packet:
                startActivity(new Intent(this, PacketListActivity.class));
                break;
            case R.id.btn_invite:
                startActivity(new Intent(this, InvitationActivity.class));
                break;
            case R.id.btn_certification:
                startActivity(new Intent(this, CertificationActivity.class));
                break;
            case R.id.btn_identify:
                startActivity(new Intent(this, IdentifyActivity.class));
                break;
            case R.id.btn_phone:
                startActivity(new Intent(this, MyPhoneActivity.class));
                break;
            case R.id.btn_setting:
                // Settings is the only screen started for a result, so its outcome reaches
                // onActivityResult below.
                startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of settings with RESULT_CANCELED, leaves this
        // screen open.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            // 已退出登录
            setResult(RESULT_OK);
            finish();
        }
    }
}
