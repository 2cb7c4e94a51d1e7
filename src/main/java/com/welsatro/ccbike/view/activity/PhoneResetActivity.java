/*
 * Second step of changing the phone number. The user types a new number, asks for a code for it,
 * and submits the number, the code and the "token" extra from the previous step to the presenter.
 * The presenter answers through showSendCodeSuccess, which locks the send button for a 60-unit
 * countdown, and through resetPhoneSuccess, which shows a toast and closes the screen. The
 * countdown object is kept in a field so onDestroy can stop it.
 */
package com.welsatro.ccbike.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.PhoneResetActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.widget.TimerButton;

/**
 * 绑定新手机号，需要验证原手机号得到的token（extra "token"）
 */
@RequiresPresenter(PhoneResetActivityPresenter.class)
public class PhoneResetActivity extends BaseRightAnimationActivity<PhoneResetActivityPresenter> implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnSendCode;
    /**
     * Null until the first successful send, which is why onDestroy checks it before stopping.
     */
    private TimerButton mTimerButton;

    @Override
    protected void initViews() {
        mEtPhone = $(R.id.et_phone);
        mEtCode = $(R.id.et_code);
        mBtnSendCode = $(R.id.btn_send_code);
        mBtnSendCode.setOnClickListener(this);
        $(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_phone_reset;
    }

    @Override
    public void onClick(View v) {
        // The phone is read before the switch because both buttons check it with JUtil.isMobile.
        // Submit checks the number first and then that the code is not empty, and shows a toast
        // only for the first failure.
        String phone = mEtPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_send_code:
                if (JUtil.isMobile(phone)) {
                    getPresenter().sendCode(phone);
                } else {
                    showToast("请输入正确的手机号码");
                }
                break;
            case R.id.btn_submit:
                String code = mEtCode.getText().toString().trim();
                if (!JUtil.isMobile(phone)) {
                    showToast("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else {
                    // If the "token" extra is absent, getStringExtra returns null and that null is
                    // passed to the presenter.
                    getPresenter().resetPhone(phone, code, getIntent().getStringExtra("token"));
                }
                break;
        }
    }

    /**
     * 发送验证码成功，开始倒计时
     */
    public void showSendCodeSuccess() {
        // The button is disabled before the countdown starts. The done callback later restores its
        // label and enables it again.
        mBtnSendCode.setEnabled(false);
        mTimerButton = new TimerButton(mBtnSendCode, 60, new TimerButton.TimeOutHandler() {
            @Override
            public void done() {
                mBtnSendCode.setText("获取验证码");
                mBtnSendCode.setEnabled(true);
            }
        });
    }

    public void resetPhoneSuccess() {
        showToast("手机号修改成功");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimerButton != null) {
            mTimerButton.stop();
        }
    }
}
