/*
 * Base class for list fragments that fixes a list presenter type and an item type and makes each
 * subclass set up its views.
 */
package com.welsatro.ccbike.view.fragment;

import com.jude.beam.expansion.list.BeamListFragment;
import com.welsatro.ccbike.presenter.BaseListFragmentPresenter;

/**
 * 所有列表Fragment的父类
 */
public abstract class BaseListFragment<T extends BaseListFragmentPresenter,M> extends BeamListFragment<T,M>{



    protected abstract void initViews();
}
