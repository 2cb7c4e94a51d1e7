/*
 * Lets the user pay the mortgage with one of two payment options chosen by radio button. The pay
 * button passes the choice to the presenter. payMortgageSuccess is the public step that opens
 * MainActivity and closes this screen.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.PayMortgageActivityPresenter;

@RequiresPresenter(PayMortgageActivityPresenter.class)
public class PayMortgageActivity extends BaseRightAnimationActivity<PayMortgageActivityPresenter> implements View.OnClickListener {
    private RadioButton rbAlipay;
    private RadioButton rbWepay;
    private View btnPay;

    @Override
    protected void initViews() {
        rbAlipay = $(R.id.rb_alipay);
        rbWepay = $(R.id.rb_wepay);
        btnPay = $(R.id.btn_pay);
        btnPay.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_mortgage;
    }

    @Override
    public void onClick(View v) {
        // rbWepay is checked first, so it decides the path whenever it is checked. With neither
        // option checked, a toast asks for a payment type and no payment starts.
        if (rbWepay.isChecked()) {
            getPresenter().payMortgageByWx();
        } else if (rbAlipay.isChecked()) {
            getPresenter().payMortgage();
        } else {
            showToast("请选择支付类型");
        }
    }

    public void payMortgageSuccess() {
        // finish removes this screen so that Back from MainActivity does not return to the payment
        // form.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
