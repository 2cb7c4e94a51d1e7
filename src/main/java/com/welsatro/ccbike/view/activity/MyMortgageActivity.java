/*
 * Shows the user's mortgage amount and lets them ask for it to be refunded; a second button opens
 * DescriptionDepositActivity. setData stores a User and fills the views, so it needs initViews to
 * have run first. A confirmed warning dialog calls the presenter's applyRefund. showApplySuccess
 * and showApplyError are the public ways to report how that request ended, and the success dialog
 * asks the presenter for the user info again.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.activityPresenter.MyMortgageActivityPresenter;

@RequiresPresenter(MyMortgageActivityPresenter.class)
public class MyMortgageActivity extends BaseRightAnimationActivity<MyMortgageActivityPresenter> implements View.OnClickListener {
    private static final int REQUEST_CODE_APPLY_REFUND = 2;
    private TextView tvMortgage;
    private Button btnSubmit;
    private User user;

    @Override
    protected void initViews() {
        tvMortgage = $(R.id.tv_mortgage);
        btnSubmit = $(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        $(R.id.btn_deposit).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_mortgage;
    }

    /**
     * The user must be non-null, since display reads its mortgage and refund state straight away.
     */
    public void setData(User user) {
        this.user = user;
        display();
    }

    private void display() {
        tvMortgage.setText(user.mortgage);
        // Once the user is refunding, the submit button is disabled and relabeled so a second
        // refund cannot be requested. Nothing in this class enables it again.
        if (user.isRefunding()) {
            btnSubmit.setEnabled(false);
            btnSubmit.setText("退 款 处 理 中");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                SweetAlertDialogManager.createAndShowWarning(this, "确认退款?",
                        "申请退款后，将不能继续使用服务，是否确定?",
                        new OnSweetAlertDialogClickListener() {

                            @Override
                            public void onClick(SweetAlertDialogManager dialogManager) {
                                // applyRefund is only called from this confirm callback, so no
                                // request goes out until the user presses the dialog's button.
                                getPresenter().applyRefund();
                                dialogManager.dismiss();
                            }
                        });

                break;
            case R.id.btn_deposit:
                startActivity(new Intent(this, DescriptionDepositActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showApplySuccess() {
        SweetAlertDialogManager.createAndShowSuccess(this, "申请退款成功", "将在0-3个工作日内退回账户", new OnSweetAlertDialogClickListener() {

            @Override
            public void onClick(SweetAlertDialogManager dialogManager) {
                dialogManager.dismiss();
                // The user info is fetched again after the success dialog closes, so the amount
                // and button state can follow the new refund status.
                getPresenter().getUserInfo();
            }
        });
    }

    public void showApplyError(String msg) {
        // The presenter's message becomes the dialog body. The dialog only dismisses, so the
        // submit button stays enabled for another try.
        SweetAlertDialogManager.createAndShowError(this, "申请退款失败",
                msg,
                new OnSweetAlertDialogClickListener() {

                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();
                    }
                });
    }
}
