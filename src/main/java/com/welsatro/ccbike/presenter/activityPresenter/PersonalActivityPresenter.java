/*
 * Fills the personal info screen from the locally held current user on every resume, with no
 * server call.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.PersonalActivity;

public class PersonalActivityPresenter extends BasePresenter<PersonalActivity> {

    @Override
    protected void onResume() {
        super.onResume();
        getView().setData(UserModel.getCurrentUser());
    }

}
