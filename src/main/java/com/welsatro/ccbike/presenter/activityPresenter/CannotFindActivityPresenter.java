/*
 * Presenter for the cannot-find screen; it adds nothing to BasePresenter.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.CannotFindActivity;

public class CannotFindActivityPresenter extends BasePresenter<CannotFindActivity>{
}
