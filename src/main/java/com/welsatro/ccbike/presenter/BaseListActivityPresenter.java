/*
 * Binds the library's list-activity presenter to this app's BaseListActivity and adds nothing
 * else.
 */
package com.welsatro.ccbike.presenter;

import com.jude.beam.expansion.list.BeamListActivityPresenter;
import com.welsatro.ccbike.view.activity.BaseListActivity;

public class BaseListActivityPresenter<T extends BaseListActivity, M> extends BeamListActivityPresenter<T, M>{
}
