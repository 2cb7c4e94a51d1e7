/*
 * Reads all stored sport records once the view is created, then hands the list to the view or
 * shows a toast if reading fails.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.SportRecordModel;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.SportHistoryActivity;

import java.util.ArrayList;

public class SportHistoryActivityPresenter extends BasePresenter<SportHistoryActivity> {
    @Override
    protected void onCreateView(@NonNull SportHistoryActivity view) {
        super.onCreateView(view);
        // The query is issued from onCreateView, so the list shows the records present when the
        // view was created.
        SportRecordModel.getAll(new LocalCallbackHandler<ArrayList<SportRecord>>() {
            @Override
            public void onError(Throwable e) {
                getView().showToast("读取历史记录失败");
            }

            @Override
            public void onNext(ArrayList<SportRecord> sportRecords) {
                //在查询数据结束后，调用setData方法显示数据
                getView().setData(sportRecords);
            }
        });

    }
}
