/*
 * Loads the user's message list through MessageModel and feeds it into the list handling inherited
 * from BaseListActivityPresenter. The first load starts as soon as the view is created, and later
 * refreshes come through onRefresh.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.MessageModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.Message;
import com.welsatro.ccbike.presenter.BaseListActivityPresenter;
import com.welsatro.ccbike.view.activity.MyMessageActivity;

public class MyMessageActivityPresenter extends BaseListActivityPresenter<MyMessageActivity,Message>{

    @Override
    protected void onCreateView(@NonNull MyMessageActivity view) {
        super.onCreateView(view);
        onRefresh();
    }

    /**
     * 刷新列表加载数据
     */
    @Override
    public void onRefresh() {
        // Each outcome ends the refresh subscriber. Success pushes the list and then completes it.
        // Network errors and server failures both go to onError, the latter as a bare Exception,
        // so the server code and message do not reach the subscriber.
        MessageModel.loadMessages(new CallbackHandler<Message>() {
            @Override
            public void onError(Throwable e) {
                getRefreshSubscriber().onError(e);
            }

            @Override
            public void onSuccess(ResponseData<Message> data) {
                getRefreshSubscriber().onNext(data.getData());
                getRefreshSubscriber().onCompleted();
            }

            @Override
            public void onFailure(int code, String message) {
                getRefreshSubscriber().onError(new Exception());
            }
        });
    }

}
