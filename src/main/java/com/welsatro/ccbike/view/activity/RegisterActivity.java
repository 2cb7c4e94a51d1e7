/*
 * Registration screen. Once both fields are non-empty, a RandomCodePopupWindow opens with a submit
 * listener. That listener reads the code typed in the window and asks the presenter to check it.
 * Only on a match does it call register, using the username and password captured when the
 * register button was pressed.
 */
package com.welsatro.ccbike.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.RegisterActivityPresenter;
import com.welsatro.ccbike.widget.RandomCodePopupWindow;

/**
 * 注册：先输入图形验证码，正确后提交注册
 */
@RequiresPresenter(RegisterActivityPresenter.class)
public class RegisterActivity extends BaseRightAnimationActivity<RegisterActivityPresenter> implements View.OnClickListener {

    private EditText mEtUsername;
    private EditText mEtPassword;

    @Override
    protected void initViews() {
        mEtUsername = $(R.id.et_username);
        mEtPassword = $(R.id.et_password);
        $(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View v) {
        // Both values are final so the anonymous listener can use them. They are fixed at the time
        // of the click, so later edits to the fields never reach register.
        final String username = mEtUsername.getText().toString().trim();
        final String password = mEtPassword.getText().toString().trim();
        // The username is checked before the password, so only one toast appears at a time.
        if (TextUtils.isEmpty(username)) {
            showToast("请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else {
            new RandomCodePopupWindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View submit) {
                    // submit是弹窗的确定按钮，验证码输入框在同一窗口中
                    EditText etCode = submit.getRootView().findViewById(R.id.et_check_code);
                    // checkCode returns a boolean from the presenter, and register runs only when
                    // it is true.
                    if (getPresenter().checkCode(etCode.getText().toString().trim())) {
                        getPresenter().register(username, password);
                    } else {
                        showToast("验证码错误");
                    }
                }
            }, R.id.layout_container).show();
        }
    }
}
