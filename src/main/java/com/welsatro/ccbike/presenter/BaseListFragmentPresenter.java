/*
 * Binds the library's list-fragment presenter to this app's BaseListFragment and adds nothing
 * else.
 */
package com.welsatro.ccbike.presenter;

import com.jude.beam.expansion.list.BeamListFragmentPresenter;
import com.welsatro.ccbike.view.fragment.BaseListFragment;

public class BaseListFragmentPresenter<T extends BaseListFragment, M> extends BeamListFragmentPresenter<T, M> {
}
