/*
 * Lists the current user's red packets and lets one be opened. The list reloads on every resume.
 * The presenter itself is the adapter's item-click listener, registered once the view exists. A
 * click asks the view to show that packet. getPacket then takes the dialog and the packet,
 * requests the packet from the server, and closes the dialog only on success.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PacketModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.presenter.BaseListActivityPresenter;
import com.welsatro.ccbike.view.activity.PacketListActivity;
import com.welsatro.ccbike.widget.RedPacketDialog;

public class PacketListActivityPresenter extends BaseListActivityPresenter<PacketListActivity,Packet> implements RecyclerArrayAdapter.OnItemClickListener{

    @Override
    protected void onCreateView(@NonNull PacketListActivity view) {
        super.onCreateView(view);
        getAdapter().setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the refresh runs here rather than in onCreateView, the list reloads every time
        // the screen comes back to the foreground, not only on first display.
        onRefresh();
    }

    /**
     * 刷新列表加载数据
     */
    @Override
    public void onRefresh() {

        PacketModel.getPackets(UserModel.getCurrentUser().userId, new CallbackHandler<Packet>() {
            @Override
            public void onError(Throwable e) {
                getRefreshSubscriber().onError(e);
            }

            @Override
            public void onSuccess(ResponseData<Packet> data) {
                getRefreshSubscriber().onNext(data.getData());
                getRefreshSubscriber().onCompleted();
            }

            @Override
            public void onFailure(int code, String message) {
                // Server failures reach the subscriber as a bare Exception, so it never sees the
                // code or message.
                getRefreshSubscriber().onError(new Exception());
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The item is read from the adapter at click time, so it is whatever the latest refresh
        // put at that position.
        getView().showRedPacket(getAdapter().getItem(position));
    }

    public void getPacket(final RedPacketDialog dialog, Packet packet) {
        getView().showProgress();
        PacketModel.getPacket(UserModel.getCurrentUser().userId, packet.id, new CallbackHandler<Packet>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<Packet> data) {
                getView().dismissProgress();
                // The dialog stays open on error and failure, so another attempt can be made. Only
                // success closes it, before showing the first returned packet.
                dialog.dismiss();
                getView().showPacketInfo(data.getFirstData());
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                // Server failures show the server's message.
                getView().showToast(message);
            }
        });
    }

}
