/*
 * Home screen of the sport feature: it shows the total distance and leads to the other sport
 * screens. The start button opens sport-type selection, and the options menu opens the history
 * list. The presenter supplies the total through display.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.SportMainActivityPresenter;
import com.welsatro.ccbike.utils.NumberUtil;

@RequiresPresenter(SportMainActivityPresenter.class)
public class SportMainActivity extends BaseRightAnimationActivity<SportMainActivityPresenter>
    implements View.OnClickListener {

  private TextView tvDistanceCount;

  @Override protected void initViews() {

    $(R.id.btn_start_sport).setOnClickListener(this);
    tvDistanceCount = $(R.id.tv_distance_count);
  }

  @Override protected int getLayout() {
    return R.layout.activity_sport_main;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_start_sport:
        startActivity(new Intent(this, SelectSportTypeActivity.class));
        break;
    }
  }

  /**
   * Shows the total distance with three decimals through NumberUtil.formatDecimal3.
   */
  public void display(double totalDistance){
    tvDistanceCount.setText(NumberUtil.formatDecimal3(totalDistance));
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main_sport, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Only the history item is handled here; every item still goes on to the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_history) {
      startActivity(new Intent(this,SportHistoryActivity.class));
    }

    return super.onOptionsItemSelected(item);
  }
}
