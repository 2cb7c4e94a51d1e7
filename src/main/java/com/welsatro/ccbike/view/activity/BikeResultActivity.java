/*
 * Shows the cost summary of a finished trip passed to display and offers two follow-ups. btn_info
 * opens MyTripInfoActivity with the stored Trip. btn_packet, made visible only when the trip has a
 * packet, opens a RedPacketDialog whose open action asks the presenter for the packet, and
 * showPacketInfo then opens PacketInfoActivity with the result. It extends BaseActivity rather
 * than BaseRightAnimationActivity, so it plays no push_left exit transition.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.activityPresenter.BikeResultActivityPresenter;
import com.welsatro.ccbike.utils.TimeUtil;
import com.welsatro.ccbike.widget.RedPacketDialog;

/**
 * 单车使用结果
 */
@RequiresPresenter(BikeResultActivityPresenter.class)
public class BikeResultActivity extends BaseActivity<BikeResultActivityPresenter> implements View.OnClickListener {
    private TextView mTvActualCost;
    private TextView mTvCost;
    private TextView mTvTime;
    private TextView mTvFreeAmount;
    private TextView mTvFreeName;
    /**
     * Null until display runs with a non-null trip; tapping btn_info before then sends a null
     * "data" extra.
     */
    private Trip mTrip;
    private View mBtnPacket;

    @Override
    protected void initViews() {
        mTvActualCost = $(R.id.tv_actual_cost);
        mTvCost = $(R.id.tv_cost);
        mTvTime = $(R.id.tv_time);
        mTvFreeAmount = $(R.id.tv_free_amount);
        mTvFreeName = $(R.id.tv_free_name);
        mBtnPacket = $(R.id.btn_packet);
        mBtnPacket.setOnClickListener(this);
        $(R.id.btn_info).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bike_result;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // 展示数据
    public void display(Trip trip) {
        // A null trip leaves every field at its layout default.
        if (trip != null) {
            this.mTrip = trip;
            mTvActualCost.setText(trip.actualCost + " 元");
            mTvCost.setText(trip.cost + " 元");
            // duration must be a whole-number string; parseInt throws NumberFormatException on
            // anything else, such as "12.5" or an empty string.
            mTvTime.setText(TimeUtil.getFormatHHMMSSBySecond(Integer.parseInt(trip.duration)));
            mTvFreeAmount.setText(trip.freeAmount + "元");
            // The name appears in parentheses only when freeName is non-empty; otherwise the view
            // keeps its layout text.
            if (!TextUtils.isEmpty(trip.freeName))
                mTvFreeName.setText("(" + trip.freeName + ")");
            // The button is only ever made visible here, never hidden, so for a trip without a
            // packet it stays as the layout sets it.
            if (trip.hasPacket())
                mBtnPacket.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_info:// 行程详情
                Intent intent = new Intent(this, MyTripInfoActivity.class);
                intent.putExtra("data", mTrip);
                startActivity(intent);
                break;
            case R.id.btn_packet:// 红包
                showRedPacket();
                break;
        }
    }


    // 展示红包
    private void showRedPacket() {


        new RedPacketDialog.Builder(this)
                .setParentView($(R.id.layout_container))
                .setOnOpenListener(new RedPacketDialog.OnClickListener() {
                    @Override
                    public void onLick(RedPacketDialog dialog) {
                        // The dialog itself is passed to the presenter along with the packet
                        // request.
                        getPresenter().getPacket(dialog);

                    }
                }).create().show();
    }

    // 显示红包信息
    public void showPacketInfo(Packet packet) {
        Intent intent = new Intent(this, PacketInfoActivity.class);
        intent.putExtra("data", packet);
        startActivity(intent);
    }


}
