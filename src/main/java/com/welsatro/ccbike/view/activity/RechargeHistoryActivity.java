/*
 * Paged list of the user's recharge orders. The base list activity calls getViewHolder to create
 * one RechargeViewHolder per row, and getConfig supplies the load-more configuration so further
 * pages load as the list scrolls. Each holder binds one RechargeOrder to its four text views.
 * initViews binds nothing here.
 */
package com.welsatro.ccbike.view.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.jude.beam.expansion.list.ListConfig;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.presenter.activityPresenter.RechargeHistoryActivityPresenter;
import com.welsatro.ccbike.view.RecyclerConstant;

@RequiresPresenter(RechargeHistoryActivityPresenter.class)
public class RechargeHistoryActivity extends BaseListActivity<RechargeHistoryActivityPresenter, RechargeOrder> {

    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_recharge_history;
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new RechargeViewHolder(parent);
    }

    // 充值记录分页, 滑到底部加载下一页
    @Override
    protected ListConfig getConfig() {
        return RecyclerConstant.getloadMoreConfig();
    }

    /**
     * Static, so it holds no reference to the activity. The itemview_recharge layout must contain
     * all four ids looked up in the constructor.
     */
    private static class RechargeViewHolder extends BaseViewHolder<RechargeOrder> {
        private TextView mTvName;
        private TextView mTvAmount;
        private TextView mTvTime;
        private TextView mTvStatus;

        public RechargeViewHolder(ViewGroup parent) {
            super(parent, R.layout.itemview_recharge);
            mTvName = $(R.id.tv_name);
            mTvAmount = $(R.id.tv_amount);
            mTvTime = $(R.id.tv_time);
            mTvStatus = $(R.id.tv_status);
        }

        @Override
        public void setData(RechargeOrder data) {
            mTvName.setText(data.orderName);
            // The amount is shown as stored, with 元 appended.
            mTvAmount.setText(data.amount + "元");
            mTvTime.setText(data.payTime);
            // An unpaid order shows only 未支付 with no payment type. A paid order puts the text from
            // getPayTypeStr before 已支付, giving "<type> 已支付".
            mTvStatus.setText(data.isPaied() ? data.getPayTypeStr() + " 已支付" : "未支付");
        }
    }
}
