/*
 * Shows a single sport record. onCreateView reads the record id from the launching intent's "data"
 * int extra and fetches that record, then displays it or shows a toast on failure.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.SportRecordModel;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.SportRecordInfoActivity;

public class SportRecordInfoActivityPresenter extends BasePresenter<SportRecordInfoActivity> {
    @Override
    protected void onCreateView(@NonNull SportRecordInfoActivity view) {
        super.onCreateView(view);
        // The id must be put into the intent as an int under "data"; without it, -1 is what gets
        // passed to the lookup.
        int id = view.getIntent().getIntExtra("data", -1);
        SportRecordModel.getSportRecord(id, new LocalCallbackHandler<SportRecord>() {
            @Override
            public void onError(Throwable e) {
                // The callbacks use the view passed to onCreateView rather than getView().
                view.showToast("获取运动记录失败");
            }

            @Override
            public void onNext(SportRecord sportRecord) {
                view.display(sportRecord);
            }
        });

    }
}
