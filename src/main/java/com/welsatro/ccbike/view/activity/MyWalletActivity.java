/*
 * Wallet screen that shows the deposit and the mortgage state, and routes to the recharge,
 * recharge history and mortgage screens. setData stores the User and fills the views. onClick
 * reads that user for the mortgage button, so setData must have run before that button is pressed.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.activityPresenter.MyWalletActivityPresenter;

@RequiresPresenter(MyWalletActivityPresenter.class)
public class MyWalletActivity extends BaseRightAnimationActivity<MyWalletActivityPresenter> implements View.OnClickListener {

    private TextView tvDeposit;
    private TextView tvMortgage;
    private User user;

    @Override
    protected void initViews() {
        tvDeposit = $(R.id.tv_deposit);
        tvMortgage = $(R.id.tv_mortgage);
        $(R.id.btn_pay).setOnClickListener(this);
        $(R.id.btn_my_mortgage).setOnClickListener(this);
        $(R.id.btn_recharge_history).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge_history:
                startActivity(new Intent(this, RechargeHistoryActivity.class));
                break;
            case R.id.btn_pay:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.btn_my_mortgage:
                // A user with an unpaid mortgage, or one for whom isVerifiedPhone is true, goes to
                // the payment screen. Every other user gets MyMortgageActivity with its refund
                // option.
                if (user.isUnPaidMortgage() || user.isVerifiedPhone()) {
                    startActivity(new Intent(this, PayMortgageActivity.class));
                } else {
                    startActivity(new Intent(this, MyMortgageActivity.class));
                }
                break;
            default:
                break;
        }
    }

    public void setData(User user) {
        this.user = user;
        display();
    }

    private void display() {
        tvDeposit.setText(user.deposit);
        // Only the paid and refunding states change the mortgage text; any other state keeps the
        // layout's own text. For example, a paid mortgage of "99" shows "99元".
        if (user.isPaidMortgage()) {
            tvMortgage.setText(user.mortgage + "元");
        } else if (user.isRefunding()) {
            tvMortgage.setTextColor(Color.RED);
            tvMortgage.setText("押金退还中");
        }
    }
}
