/*
 * Settings screen with one button each for the deposit, balance, credit score, user agreement and
 * about screens, plus a logout button. Each info button only starts its screen. Logout first asks
 * for confirmation, then hands the work to the presenter. logoutSuccess returns RESULT_OK to the
 * launching screen and closes this one.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.presenter.activityPresenter.SettingActivityPresenter;

/**
 * 设置界面
 */
@RequiresPresenter(SettingActivityPresenter.class)
public class SettingActivity extends BaseRightAnimationActivity<SettingActivityPresenter> implements View.OnClickListener{
    @Override
    protected void initViews() {
        $(R.id.btn_deposit).setOnClickListener(this);
        $(R.id.btn_recharge).setOnClickListener(this);
        $(R.id.btn_credit_score).setOnClickListener(this);
        $(R.id.btn_user_agreement).setOnClickListener(this);
        $(R.id.btn_logout).setOnClickListener(this);
        $(R.id.btn_about).setOnClickListener(this);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {
        // Info screens are started without finishing this one, so back returns to settings.
        switch (v.getId()){
            // 打开用户协议界面
            case R.id.btn_user_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            // 打开查看押金说明界面
            case R.id.btn_deposit:
                startActivity(new Intent(this, DescriptionDepositActivity.class));
                break;
            // 打开关于界面
            case R.id.btn_about:
                startActivity(new Intent(this, AboutAcitivity.class));
                break;
            // 打开查看余额说明界面
            case R.id.btn_recharge:
                startActivity(new Intent(this, DescriptionRechargeActivity.class));
                break;
            // 打开信用积分说明界面
            case R.id.btn_credit_score:
                startActivity(new Intent(this, DescriptionCreditScoreActivity.class));
                break;
            // 注销登陆
            case R.id.btn_logout:
                logout();
                break;
        }

    }

    /**
     * 显示一个是否注销的对话框
     */
    private void logout(){
        // The message is empty, so the dialog carries only the question. Nothing is logged out
        // unless the user confirms.
        SweetAlertDialogManager.createAndShowWarning(this, "确定退出当前账号?", "", new OnSweetAlertDialogClickListener() {
            @Override
            public void onClick(SweetAlertDialogManager dialogManager) {
                dialogManager.dismiss();
                // The screen stays open after this call; it closes only in logoutSuccess.
                getPresenter().logout();
            }
        });
    }

    public void logoutSuccess(){
        // RESULT_OK carries no data, so the launching screen learns only that logout finished.
        setResult(RESULT_OK);
        finish();
    }


}
