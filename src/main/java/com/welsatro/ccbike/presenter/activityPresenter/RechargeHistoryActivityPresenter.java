/*
 * Loads the current user's recharge orders page by page into a list screen. A refresh fetches page
 * 1 and resets the paging state, and each load-more asks for the page after the last one loaded.
 * Results and errors go to the refresh or load-more subscribers supplied by the base list
 * presenter.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.RechargeModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BaseListActivityPresenter;
import com.welsatro.ccbike.view.activity.RechargeHistoryActivity;

public class RechargeHistoryActivityPresenter extends BaseListActivityPresenter<RechargeHistoryActivity,RechargeOrder> {

    /**
     * This is the last page that has been loaded. It starts at 1 because the first refresh fetches
     * page 1.
     */
    private int mPageCurrent = 1;
    /**
     * Taken from the response's "total" parameter and compared against mPageCurrent as a page
     * count.
     */
    private int mPageCount = 1;

    @Override
    protected void onCreateView(@NonNull RechargeHistoryActivity view) {
        super.onCreateView(view);
        // The list is filled as soon as the view exists, without waiting for a pull to refresh.
        onRefresh();
    }



    @Override
    public void onRefresh() {
        User user = UserModel.getCurrentUser();
        RechargeModel.getRecharges(user.userId, 1, new CallbackHandler<RechargeOrder>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getRefreshSubscriber().onError(e);
            }

            @Override
            public void onSuccess(ResponseData<RechargeOrder> response) {
                mPageCurrent = 1;
                mPageCount = response.getIntFromParams("total");
                getRefreshSubscriber().onNext(response.getData());
                getRefreshSubscriber().onCompleted();
            }

            @Override
            public void onFailure(int code, String error) {
                // The server's code and message are dropped, and the subscriber only gets a bare
                // exception.
                getRefreshSubscriber().onError(new Exception());
            }
        });
    }

    @Override
    public void onLoadMore() {
        if(mPageCurrent <= mPageCount) {
            String userId = UserModel.getCurrentUser().userId;
            RechargeModel.getRecharges(userId, mPageCurrent + 1, new CallbackHandler<RechargeOrder>() {
                @Override
                public void onError(Throwable e) {
                    getMoreSubscriber().onError(e);
                }

                @Override
                public void onSuccess(ResponseData<RechargeOrder> response) {
                    mPageCurrent++;
                    // With total 2 and page 2 loaded, the next call asks for page 3 and moves
                    // mPageCurrent to 3. It then passes null instead of that page's data. Because
                    // 3 exceeds 2, later calls send no request.
                    if (mPageCurrent > mPageCount) {
                        getMoreSubscriber().onNext(null);
                    } else {
                        getMoreSubscriber().onNext(response.getData());
                        getMoreSubscriber().onCompleted();
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    getMoreSubscriber().onError(new Exception());
                }
            });
        }
    }
}
