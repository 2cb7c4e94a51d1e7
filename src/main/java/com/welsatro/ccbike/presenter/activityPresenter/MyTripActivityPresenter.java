/*
 * Pages through the current user's trips with TripModel. onRefresh reloads page 1 and resets the
 * paging state, and onLoadMore fetches the next page while the guard allows it. Both callbacks
 * share the two int fields, so a successful refresh must set them before load-more gives
 * meaningful pages. The first refresh starts as soon as the view is created.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.TripModel;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.BaseListActivityPresenter;
import com.welsatro.ccbike.view.activity.MyTripActivity;

public class MyTripActivityPresenter extends BaseListActivityPresenter<MyTripActivity, Trip> {

    /**
     * Last page loaded successfully, counted from 1. mPageCount holds the "total" value from the
     * latest refresh and is used as the page count.
     */
    private int mPageCurrent = 1;
    private int mPageCount = 1;

    @Override
    protected void onCreateView(@NonNull MyTripActivity view) {
        super.onCreateView(view);
        onRefresh();
    }

    /**
     * 刷新列表加载数据
     */
    @Override
    public void onRefresh() {
        TripModel.getTrips(UserModel.getCurrentUser().userId, 1, new CallbackHandler<Trip>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getRefreshSubscriber().onError(e);
            }

            @Override
            public void onSuccess(ResponseData<Trip> data) {
                mPageCurrent = 1;
                mPageCount = data.getIntFromParams("total");
                // The view's title map is cleared before the new list is pushed, so entries kept
                // from the old list are dropped.
                getView().mTitleMap.clear();
                getRefreshSubscriber().onNext(data.getData());
                getRefreshSubscriber().onCompleted();
            }

            @Override
            public void onFailure(int code, String message) {
                getRefreshSubscriber().onError(new Exception());
            }
        });
    }

    @Override
    public void onLoadMore() {
        if(mPageCurrent <= mPageCount){
            TripModel.getTrips(UserModel.getCurrentUser().userId, mPageCurrent + 1, new CallbackHandler<Trip>() {

                @Override
                public void onError(Throwable e) {
                    getMoreSubscriber().onError(e);
                }

                @Override
                public void onSuccess(ResponseData<Trip> data) {
                    // Example with total 3: after a refresh the current page is 1, and loads of
                    // pages 2 and 3 push data. The guard still passes at 3, so page 4 is
                    // requested, mPageCurrent becomes 4, and null is pushed instead of data, with
                    // no onCompleted.
                    mPageCurrent ++;
                    if(mPageCurrent > mPageCount){
                        getMoreSubscriber().onNext(null);
                    }else{
                        getMoreSubscriber().onNext(data.getData());
                        getMoreSubscriber().onCompleted();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    getMoreSubscriber().onError(new Exception());
                }
            });
        }
    }
}
