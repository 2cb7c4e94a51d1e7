/*
 * Shows one sport record on one of two mutually exclusive panels. The indoor panel uses the fields
 * ending in 1; the outdoor panel uses the unsuffixed fields plus a map of the route. The presenter
 * calls display with the record, and display picks the panel from the record's indoor flag. The
 * lifecycle callbacks pass resume, pause and destroy on to the MapView.
 */
package com.welsatro.ccbike.view.activity;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.MapController;
import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.activityPresenter.SportRecordInfoActivityPresenter;
import com.welsatro.ccbike.utils.NumberUtil;
import com.welsatro.ccbike.utils.TimeUtil;

@RequiresPresenter(SportRecordInfoActivityPresenter.class)
public class SportRecordInfoActivity
    extends BaseRightAnimationActivity<SportRecordInfoActivityPresenter> {


  private MapView     mapView;
  /**
   * Wraps the map of mapView; the outdoor display uses it to center on the last point and draw the
   * route.
   */
  private MapController mapController;
  private View layoutOutdoorInfo;
  private View layoutIndoorInfo;
  private TextView    tvTime;
  private TextView    tvDistance;
  private TextView    tvDuration;
  private TextView    tvPace;
  private TextView    tvCalorie;
  /**
   * The views ending in 1 belong to the indoor panel; the others, without a suffix, belong to the
   * outdoor panel.
   */
  private TextView    tvDistance1;
  private TextView    tvDate1;
  private TextView    tvTime1;
  private TextView    tvDuration1;
  private TextView    tvPace1;
  private TextView    tvCalorie1;
  private TextView    tvSpeed1;
  private TextView    tvSteps1;
  private SportRecord sportRecord;

  @Override protected void initViews() {

    mapView = $(R.id.bmapView);
    // Starts the map at a fixed zoom level of 16 before any route is drawn.
    mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
    mapController = new MapController(mapView.getMap());
    layoutOutdoorInfo = $(R.id.layout_outdoor_info);
    layoutIndoorInfo = $(R.id.layout_indoor_info);
    tvTime     = $(R.id.tv_time);
    tvDistance = $(R.id.tv_distance);
    tvDuration = $(R.id.tv_duration);
    tvPace     = $(R.id.tv_pace);
    tvCalorie  = $(R.id.tv_calorie);
    tvDistance1 = $(R.id.tv_distance_1);
    tvDate1   = $(R.id.tv_date_1);
    tvTime1   = $(R.id.tv_time_1);
    tvDuration1 = $(R.id.tv_duration_1);
    tvPace1   = $(R.id.tv_pace_1);
    tvCalorie1 = $(R.id.tv_calorie_1);
    tvSpeed1  = $(R.id.tv_speed_1);
    tvSteps1  = $(R.id.tv_steps_1);
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected int getLayout() {
    return R.layout.activity_sport_record_info;
  }

  /**
   * Keeps the record in a field so the two panel methods can read it; the layout views must
   * already be bound by initViews.
   */
  public void display(@NonNull SportRecord data) {

    sportRecord = data;

    if (sportRecord.isIndoor()) {
      displayIndoorRecord();
    }
    else {
      displayOutdoorRecord();
    }
  }

  /**
   * Indoor rows show distance, calorie and speed with two decimals, plus the step count. No map
   * drawing is done on this path.
   */
  private void displayIndoorRecord() {

    layoutIndoorInfo.setVisibility(View.VISIBLE);
    layoutOutdoorInfo.setVisibility(View.GONE);

    tvDate1.setText(TimeUtil.date2MMddHHmm(sportRecord.getStartTime()));
    tvDistance1.setText(NumberUtil.formatDecimal2(sportRecord.getDistance()));
    tvDuration1.setText(TimeUtil.getFormatHHMMSSBySecond(sportRecord.getDuration()));
    tvPace1.setText(SportUtil.formatPace(sportRecord.getPace()));
    tvCalorie1.setText(NumberUtil.formatDecimal2(sportRecord.getCalorie()));
    tvSteps1.setText(String.valueOf(sportRecord.getSteps()));
    tvSpeed1.setText(NumberUtil.formatDecimal2(sportRecord.getSpeed()));
  }

  /**
   * The outdoor distance uses three decimals, while the indoor panel uses two.
   */
  private void displayOutdoorRecord() {

    layoutIndoorInfo.setVisibility(View.GONE);
    layoutOutdoorInfo.setVisibility(View.VISIBLE);

    // Puts a fixed label in front of the formatted start time.
    tvTime.setText("跑步 " + TimeUtil.date2MMddHHmm(sportRecord.getStartTime()));
    tvDistance.setText(NumberUtil.formatDecimal3(sportRecord.getDistance()));
    tvDuration.setText(TimeUtil.getFormatHHMMSSBySecond(sportRecord.getDuration()));
    tvPace.setText(SportUtil.formatPace(sportRecord.getPace()));
    tvCalorie.setText(NumberUtil.formatDecimal2(sportRecord.getCalorie()));

    // Centers the map on the last recorded point first, then draws the full list of points as the
    // route.
    mapController.position(sportRecord.getLastLatLng());
    mapController.drawTrace(sportRecord.getLatLngList());
  }

  /**
   * MapView needs these lifecycle calls passed on; each forward comes after the matching
   * superclass call.
   */
  @Override protected void onResume() {
    super.onResume();
    mapView.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
  }
}
