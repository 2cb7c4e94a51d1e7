// Stand-in for the Beam MVP library's list fragment: only a superclass for the app's
// BaseListFragment (no member of it is called).
package com.jude.beam.expansion.list;

import android.support.v4.app.Fragment;

public abstract class BeamListFragment<T, M> extends Fragment {
}
