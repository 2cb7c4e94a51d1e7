// Stand-in for the Beam MVP library's presenter-owning activity: creates the presenter named by
// the class's @RequiresPresenter and drives its lifecycle in step with the activity.
package com.jude.beam.bijection;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BeamAppCompatActivity<P extends Presenter> extends AppCompatActivity {
    private P presenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // @Inherited makes getAnnotation walk up the superclasses.
        RequiresPresenter requires = getClass().getAnnotation(RequiresPresenter.class);
        if (requires == null) {
            throw new IllegalStateException(getClass().getName() + " has no @RequiresPresenter");
        }
        try {
            presenter = (P) requires.value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + requires.value().getName(), e);
        }
        presenter.onCreate(this, savedInstanceState);
    }

    /** After the subclass's onCreate (layout set, views found) and onStart, before onResume. */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter.onCreateView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }
}
