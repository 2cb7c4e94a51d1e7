/*
 * Fetches the invitation when the view is created, shows it, and keeps it in a field. The two
 * share methods then pass its URL to WXSDKHelper, with the title and description taken from string
 * resources.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.InvitationModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.Invitation;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.InvitationActivity;
import com.welsatro.ccbike.wxapi.WXSDKHelper;

public class InvitationActivityPresenter extends BasePresenter<InvitationActivity> {

    /**
     * Null until getInvitation succeeds. Both share methods read its url.
     */
    private Invitation invitation;

    @Override
    protected void onCreateView(@NonNull InvitationActivity view) {
        super.onCreateView(view);
        getInvitation();
    }

    private void getInvitation() {
        getView().showProgress();
        InvitationModel.getInvitation(new CallbackHandler<Invitation>() {
            @Override
            public void onSuccess(ResponseData<Invitation> data) {
                // Only the first item of the response is kept and displayed.
                invitation = data.getFirstData();
                getView().display(invitation);
                getView().dismissProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().showToast(message);
                getView().dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().showToast("网络异常");
                getView().dismissProgress();
            }
        });
    }

    /**
     * Needs a successful fetch first, since it reads invitation.url. share2Timeline passes the
     * same title and description to the timeline call.
     */
    public void share2Session() {
        WXSDKHelper.shareUrl2Session(getView(), invitation.url, getView().getString(R.string.invitation_title),
                getView()
                .getString(R.string.invitation_desc));
    }

    public void share2Timeline() {
        WXSDKHelper.shareUrl2Timeline(getView(), invitation.url,getView().getString(R.string.invitation_title),
                getView()
                .getString(R.string.invitation_desc));
    }

}
