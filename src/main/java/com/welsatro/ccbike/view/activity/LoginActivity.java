/*
 * Phone-and-code login screen. A watcher on the phone field enables the send-code button only
 * while JUtil.isMobile accepts the typed text. Clicks go to the presenter (sendCode, login) or
 * open the user agreement screen. The public methods showSendCodeSuccess and showMain update the
 * screen after a code has been sent or login has succeeded. After a send, the button is handed to
 * a TimerButton countdown, which onStop halts.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.LoginActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.widget.TimerButton;

@RequiresPresenter(LoginActivityPresenter.class)
public class LoginActivity extends BaseActivity<LoginActivityPresenter> implements View.OnClickListener {

    /**
     * Request code that onClickRegister passes to startActivityForResult when it opens
     * RegisterActivity.
     */
    private static final int REQUEST_REGISTER = 1;

    private EditText etPhone;
    private EditText etCode;
    private CheckBox cbAgreement;
    private Button btnSendCode;
    private TimerButton timerButton;

    @Override
    protected void initViews() {
        // Hides the up arrow in the action bar, so this screen offers no back-navigation
        // affordance.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        etPhone = $(R.id.et_phone);
        etCode = $(R.id.et_code);
        cbAgreement = $(R.id.cb_agreement);
        $(R.id.btn_login).setOnClickListener(this);
        $(R.id.btn_user_agreement).setOnClickListener(this);
        btnSendCode = $(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
        // The watcher is bound only after btnSendCode has been assigned, because afterTextChanged
        // writes to that field.
        bindTextChangedListener();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // The keyboard is closed before the request is made, and the phone is trimmed, so
                // stray spaces around the number are not sent.
                hideInputWindow();
                String phone = etPhone.getText().toString().trim();
                getPresenter().sendCode(phone);
                break;
            case R.id.btn_user_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.btn_login:
                onClickLogin();
                break;
        }
    }

    private void bindTextChangedListener() {

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit of the phone field. The button's enabled state
                // therefore follows the latest text, including edits made while a countdown is
                // running.
                if (JUtil.isMobile(s.toString())) {
                    btnSendCode.setEnabled(true);
                } else {
                    btnSendCode.setEnabled(false);
                }
            }
        });
    }

    /**
     * 发送验证码成功
     */
    public void showSendCodeSuccess() {
        // The button is disabled at once, so further taps cannot send another code before the
        // TimerButton takes over the button.
        btnSendCode.setEnabled(false);
        // The TimerButton drives btnSendCode with a count of 60. When it calls done(), the label
        // is restored and the button is enabled again.
        timerButton = new TimerButton(btnSendCode, 60, new TimerButton.TimeOutHandler() {
            @Override
            public void done() {
                btnSendCode.setText("发送验证码");
                btnSendCode.setEnabled(true);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // timerButton stays null until the first successful send, so stopping is skipped if no
        // countdown was ever started.
        if (timerButton != null) {
            timerButton.stop();
        }
    }

    /**
     * 点击登录
     */
    private void onClickLogin() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        // The checks run in order and only the first failure is shown. For example, if both phone
        // and code are empty, only the phone toast appears. The agreement box is checked last.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (!cbAgreement.isChecked()) {
            showToast("请阅读《用户注册协议》");
        } else {
            getPresenter().login(phone, code);
        }
    }

    private void onClickRegister() {
        startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
    }

    public void showMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the login screen, so pressing back in MainActivity does not return
        // here.
        finish();
    }
}
