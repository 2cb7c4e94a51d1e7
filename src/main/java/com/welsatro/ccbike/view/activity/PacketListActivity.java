/*
 * Lists the user's red packets without paging, showing each packet's name and send date.
 * showRedPacket opens a RedPacketDialog over the list, and its open button hands the dialog and
 * the packet to the presenter's getPacket. showPacketInfo opens PacketInfoActivity with the packet
 * under the "data" key that activity reads. Both are public, and the rows here set no click
 * listener of their own.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.jude.beam.expansion.list.ListConfig;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.presenter.activityPresenter.PacketListActivityPresenter;
import com.welsatro.ccbike.view.RecyclerConstant;
import com.welsatro.ccbike.widget.RedPacketDialog;

@RequiresPresenter(PacketListActivityPresenter.class)
public class PacketListActivity extends BaseListActivity<PacketListActivityPresenter, Packet> {
    public void showRedPacket(final Packet packet) {
        // The list view is the dialog's parent view. The packet is captured as final so the open
        // callback can pass it on together with the dialog.
        RedPacketDialog dialog = new RedPacketDialog.Builder(this).setParentView(getListView())
                .setName(packet.packetName)
                .setOnOpenListener(new RedPacketDialog.OnClickListener() {
                    @Override
                    public void onLick(RedPacketDialog dialog) {
                    getPresenter().getPacket(dialog, packet);
                    }
                }).create();
        dialog.show();
    }

    public void showPacketInfo(Packet packet) {
        Intent intent = new Intent(this, PacketInfoActivity.class);
        // The key "data" must match the one PacketInfoActivity reads in onResume.
        intent.putExtra("data",packet);
        startActivity(intent);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_red_packet;
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new PacketViewHolder(parent);
    }

    @Override
    protected ListConfig getConfig() {
        return RecyclerConstant.getUnloadMoreConfig();
    }

    private class PacketViewHolder extends BaseViewHolder<Packet> {
        private TextView mTvName;
        private TextView mTvSendDate;

        public PacketViewHolder(ViewGroup parent) {
            super(parent, R.layout.itemview_packet);
            mTvName= $(R.id.tv_name);
            mTvSendDate=$(R.id.tv_send_date);
        }

        @Override
        public void setData(Packet data) {
            // A null item leaves the row's text as it was, so a reused row keeps showing the
            // previous packet.
            if (data != null) {
                mTvName.setText(data.packetName);
                mTvSendDate.setText(data.sendDate);
            }
        }
    }
}
