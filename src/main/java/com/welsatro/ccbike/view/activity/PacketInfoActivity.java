/*
 * Shows the amount and name of one red packet, taken from the launching intent's "data" extra,
 * which PacketListActivity.showPacketInfo supplies.
 */
package com.welsatro.ccbike.view.activity;

import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.presenter.activityPresenter.PacketInfoActivityPresenter;

@RequiresPresenter(PacketInfoActivityPresenter.class)
public class PacketInfoActivity extends BaseRightAnimationActivity<PacketInfoActivityPresenter> {
    private TextView mTvAmount;
    private TextView mTvName;

    @Override
    protected void initViews() {
        mTvName = $(R.id.tv_name);
        mTvAmount = $(R.id.tv_amount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is read in onResume, so the views are refilled each time the screen comes back
        // to the front. A missing extra yields null, which display ignores.
        Packet packet= (Packet) getIntent().getSerializableExtra("data");
        display(packet);
    }

    private void display(Packet packet) {
        if(packet!=null){
            mTvAmount.setText(packet.amount);
            mTvName.setText(packet.packetName);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_red_packet_info;
    }
}
