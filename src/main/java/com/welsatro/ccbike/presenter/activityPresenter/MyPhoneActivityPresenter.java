/*
 * Refreshes the phone screen from the locally held current user on every resume, so the screen
 * shows whatever that record holds at that moment.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.MyPhoneActivity;

public class MyPhoneActivityPresenter extends BasePresenter<MyPhoneActivity> {

    @Override
    protected void onResume() {
        super.onResume();
        getView().setData(UserModel.getCurrentUser());
    }

}
