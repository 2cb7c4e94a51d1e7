/*
 * Top-up screen. The presenter shows the current balance through display. The pay button turns the
 * checked amount radio button into a whole-yuan amount and sends it to either the WeChat or the
 * Alipay method of the presenter.
 */
package com.welsatro.ccbike.view.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.activityPresenter.RechargeActivityPresenter;

@RequiresPresenter(RechargeActivityPresenter.class)
public class RechargeActivity extends BaseRightAnimationActivity<RechargeActivityPresenter> implements View.OnClickListener {
    private TextView tvBalance;
    private RadioGroup rgAmount;
    private RadioButton rbWepay;

    @Override
    protected void initViews() {
        tvBalance = $(R.id.tv_balance);
        rgAmount = $(R.id.rg_amount);
        rbWepay = $(R.id.rb_wepay);
        $(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_recharge;
    }

    @Override
    public void onClick(View v) {
        int money;
        // The amount comes from the checked id. Any id not listed here falls to the default of 10,
        // including -1 when nothing is checked. Example: with rb_amount_50 checked, money is 50.
        switch (rgAmount.getCheckedRadioButtonId()) {
            case R.id.rb_amount_20:
                money = 20;
                break;
            case R.id.rb_amount_50:
                money = 50;
                break;
            case R.id.rb_amount_100:
                money = 100;
                break;
            default:
                money = 10;
                break;
        }
        // 没选微信就用支付宝 (布局默认选中支付宝)
        if (rbWepay.isChecked()) {
            getPresenter().rechargeByWepay(money);
        } else {
            getPresenter().rechargeByAlipay(money);
        }
    }

    /**
     * 显示余额 (user.deposit)
     */
    public void display(User user) {
        // The user's deposit field is what is shown as the balance.
        tvBalance.setText("余额：" + user.deposit + "元");
    }
}
