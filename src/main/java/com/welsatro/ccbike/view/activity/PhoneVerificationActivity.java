/*
 * First step of changing the phone number. The presenter supplies the current User through
 * setData, and its userName is both shown and used as the number to verify. Sending a code and
 * submitting it go to the presenter. On success, verificatePhoneSuccess starts PhoneResetActivity
 * with the returned token in the "token" extra and closes this screen.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.activityPresenter.PhoneVerificationActivityPresenter;
import com.welsatro.ccbike.widget.TimerButton;

/**
 * 验证原手机号，成功后带token进入绑定新手机号
 */
@RequiresPresenter(PhoneVerificationActivityPresenter.class)
public class PhoneVerificationActivity extends BaseRightAnimationActivity<PhoneVerificationActivityPresenter> implements View.OnClickListener {

    private TextView mTvPhone;
    private EditText mEtCode;
    private Button mBtnSendCode;
    private TimerButton mTimerButton;
    /**
     * Set only in setData. Until that runs, both buttons pass a null number to the presenter.
     */
    private String mPhone;

    @Override
    protected void initViews() {
        mTvPhone = $(R.id.tv_phone);
        mEtCode = $(R.id.et_code);
        mBtnSendCode = $(R.id.btn_send_code);
        mBtnSendCode.setOnClickListener(this);
        $(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_phone_verification;
    }

    public void setData(User user) {
        mPhone = user.userName;
        mTvPhone.setText(mPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // No format check is made here, unlike on the reset screen, because the number
                // comes from the stored user and not from typed input.
                getPresenter().sendCode(mPhone);
                break;
            case R.id.btn_submit:
                String code = mEtCode.getText().toString().trim();
                // Only emptiness is checked here. A wrong code is reported after the presenter
                // handles it; the tests expect the toast 验证码错误.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else {
                    getPresenter().verificatePhone(mPhone, code);
                }
                break;
        }
    }

    /**
     * 发送验证码成功，开始倒计时
     */
    public void showSendCodeSuccess() {
        mBtnSendCode.setEnabled(false);
        // Same 60-unit countdown as on the reset screen: the button stays disabled until done
        // restores its label and enables it.
        mTimerButton = new TimerButton(mBtnSendCode, 60, new TimerButton.TimeOutHandler() {
            @Override
            public void done() {
                mBtnSendCode.setText("获取验证码");
                mBtnSendCode.setEnabled(true);
            }
        });
    }

    public void verificatePhoneSuccess(String token) {
        Intent intent = new Intent(this, PhoneResetActivity.class);
        // The key "token" must match the extra that PhoneResetActivity reads.
        intent.putExtra("token", token);
        startActivity(intent);
        // The screen finishes right after starting the reset screen, so going back from the reset
        // screen skips verification.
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
