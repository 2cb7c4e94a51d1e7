/*
 * Pushes the locally held current user to the wallet view on every resume and keeps that latest
 * instance in the user field.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.MyWalletActivity;

public class MyWalletActivityPresenter extends BasePresenter<MyWalletActivity> {

    User user;
    @Override
    protected void onResume() {
        super.onResume();
        user = UserModel.getCurrentUser();
        getView().setData(user);
    }
}
