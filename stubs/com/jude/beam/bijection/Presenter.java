// Stand-in for the Beam MVP library's Presenter: holds its view and receives the view's lifecycle
// (onCreate, onCreateView, onResume, onPause, onDestroy) from BeamAppCompatActivity.
package com.jude.beam.bijection;

import android.os.Bundle;
import android.support.annotation.NonNull;

public class Presenter<V> {
    private V view;

    /** Runs inside the activity's super.onCreate, before its layout is set. */
    protected void onCreate(@NonNull V view, Bundle savedState) {
        this.view = view;
    }

    /** Runs once the activity's onCreate has set its layout and looked up its views. */
    protected void onCreateView(@NonNull V view) {
        this.view = view;
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /** The view stays set here and afterwards, so late callbacks can still reach it. */
    protected void onDestroy() {
    }

    public V getView() {
        return view;
    }
}
