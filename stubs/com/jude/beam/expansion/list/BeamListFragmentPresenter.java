// Stand-in for the Beam MVP library's list fragment presenter: only a superclass for the app's
// BaseListFragmentPresenter (no member of it is called).
package com.jude.beam.expansion.list;

import com.jude.beam.bijection.Presenter;

public class BeamListFragmentPresenter<T, M> extends Presenter<T> {
}
