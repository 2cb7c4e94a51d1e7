/*
 * Presents a finished trip. The Trip in the data extra is read in onCreate and displayed in
 * onCreateView. getPacket claims that trip's red packet, showing progress while the request runs.
 * The passed dialog closes only on success, before the packet is shown; on failure it stays open
 * and a toast appears.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PacketModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.BikeResultActivity;
import com.welsatro.ccbike.widget.RedPacketDialog;

public class BikeResultActivityPresenter extends BasePresenter<BikeResultActivity> {

    private Trip mTrip;

    @Override
    protected void onCreate(@NonNull BikeResultActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        // The cast assumes the extra was stored as a Trip. onCreate runs before onCreateView, so
        // mTrip is set by the time display is called.
        mTrip = (Trip) view.getIntent().getSerializableExtra("data");
    }

    @Override
    protected void onCreateView(@NonNull BikeResultActivity view) {
        super.onCreateView(view);
        view.display(mTrip);
    }

    /**
     * 领取本次行程的红包
     */
    public void getPacket(final RedPacketDialog dialog) {
        getView().showProgress();
        // Uses the trip's redPacketId and needs a current user at the moment of the call.
        PacketModel.getPacket(UserModel.getCurrentUser().userId, mTrip.redPacketId, new CallbackHandler<Packet>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<Packet> responseData) {
                getView().dismissProgress();
                dialog.dismiss();
                getView().showPacketInfo(responseData.getFirstData());
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });
    }
}
