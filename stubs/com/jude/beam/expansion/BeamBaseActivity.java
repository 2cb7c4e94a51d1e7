// Stand-in for the Beam MVP library's base activity: view lookup with $(id), and the layout's
// toolbar (id "toolbar") as support action bar whose up button finishes the screen.
package com.jude.beam.expansion;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jude.beam.bijection.BeamAppCompatActivity;
import com.jude.beam.bijection.Presenter;

public class BeamBaseActivity<P extends Presenter> extends BeamAppCompatActivity<P> {
    private Toolbar toolbar;

    /** Sets up the toolbar at once, so getSupportActionBar() is usable right after this call. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The app's R is not visible here, so the id is looked up by name.
        int id = getResources().getIdentifier("toolbar", "id", getPackageName());
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The layout's toolbar, or null when it has none. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    protected <V extends View> V $(int id) {
        return findViewById(id);
    }

    /** Subclasses handle their own items first and pass the rest here. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
