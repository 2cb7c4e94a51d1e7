/*
 * Collects a refund account, the account holder's name and a payment channel, validates them, and
 * after a confirmation dialog passes them to ApplyRefundActivityPresenter.applyRefund. Results
 * come back through setData, which prefills the fields, showApplySuccess, which sets RESULT_OK and
 * closes, showApplyError, which only dismisses its dialog so the user can try again, and
 * showError, which closes the screen.
 */
package com.welsatro.ccbike.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.bean.MortgageAcount;
import com.welsatro.ccbike.presenter.activityPresenter.ApplyRefundActivityPresenter;

/**
 * 申请退款
 */
@RequiresPresenter(ApplyRefundActivityPresenter.class)
public class ApplyRefundActivity extends BaseRightAnimationActivity<ApplyRefundActivityPresenter> implements View.OnClickListener {
    private EditText etPayId;
    private EditText etName;
    private TextView tvMortgage;
    private RadioButton rbAlipay;
    private RadioButton rbWepay;


    @Override
    protected void initViews() {
        etPayId = $(R.id.et_pay_id);
        etName = $(R.id.et_name);
        tvMortgage = $(R.id.tv_mortgage);
        $(R.id.btn_apply).setOnClickListener(this);
        rbAlipay = $(R.id.rb_alipay);
        rbWepay = $(R.id.rb_wepay);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_apply_refund;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:// 申请
                applyRefund();
                break;
        }
    }

    // 申请退款
    private void applyRefund() {
        final String payId = etPayId.getText().toString().trim();
        final String payName = etName.getText().toString().trim();
        // payType stays empty when neither radio button is checked, and that empty value is what
        // the third validation branch tests for.
        String payType = "";
        if (rbAlipay.isChecked()) {
            payType = "alipay";
        } else if (rbWepay.isChecked()) {
            payType = "wxpay";
        }
        // Checks run in the order account, name, channel, so only the first missing item is
        // reported; with an empty account and no channel chosen, only the account toast shows.
        if (TextUtils.isEmpty(payId)) {
            showToast("请输入退款账号");
        } else if (TextUtils.isEmpty(payName)) {
            showToast("请输入退款账号姓名");
        } else if (TextUtils.isEmpty(payType)) {
            showToast("请选择支付方式");
        } else {
            // The anonymous listener needs an effectively final copy because payType is reassigned
            // above.
            final String finalPayType = payType;
            SweetAlertDialogManager.createAndShowWarning(this,
                    "确认退款", "申请退款后，将不能继续使用服务，是否确定?",
                    new OnSweetAlertDialogClickListener() {
                        @Override
                        public void onClick(SweetAlertDialogManager dialogManager) {
                            // The presenter call happens only inside this confirm handler of the
                            // warning dialog.
                            dialogManager.dismiss();
                            getPresenter().applyRefund(payId, payName, finalPayType);
                        }
                    });
        }
    }

    // 展示错误信息
    public void showError(String errorMsg) {
        SweetAlertDialogManager.createAndShowError(this, errorMsg, "将在0-3个工作日内退回账户",
                new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();
                        ApplyRefundActivity.this.finish();
                    }
                });
    }

    // 申请退款成功
    public void showApplySuccess() {
        SweetAlertDialogManager.createAndShowSuccess(this, "申请退款成功", "将在0-3个工作日内退回账户",
                new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();
                        // RESULT_OK lets a caller that used startActivityForResult learn that the
                        // refund went through.
                        setResult(RESULT_OK);
                        ApplyRefundActivity.this.finish();
                    }
                });
    }

    // 申请退款失败
    public void showApplyError(String msg) {
        SweetAlertDialogManager.createAndShowError(this, "申请退款失败", msg,
                new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();

                    }
                });
    }

    // 设置数据
    public void setData(MortgageAcount acount) {
        etName.setText(acount.payName);
        tvMortgage.setText(acount.amount);
        etPayId.setText(acount.payId);
        // A stored account id locks the account field so only the name stays editable; an empty
        // payId leaves it editable.
        if (!TextUtils.isEmpty(acount.payId)){
            etPayId.setEnabled(false);
        }


    }
}
