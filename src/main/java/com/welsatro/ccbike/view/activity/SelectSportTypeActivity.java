/*
 * Lets the user choose between an outdoor and an indoor run before starting. A radio group slides
 * between the two option layouts. Each start button opens the matching running screen and closes
 * this one. A map view is shown zoomed to level 19 without zoom buttons, is handed out by
 * getMapView, and receives the activity's lifecycle calls.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.SelectSportTypeActivityPresenter;

@RequiresPresenter(SelectSportTypeActivityPresenter.class)
public class SelectSportTypeActivity extends BaseRightAnimationActivity<SelectSportTypeActivityPresenter>
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Kept so that getMapView can hand it out and the lifecycle methods can forward to it.
     */
    private MapView mapView;

    /**
     * 初始化视图，获取视图ID，添加监听器等
     */
    @Override
    protected void initViews() {
        ((RadioGroup) $(R.id.rg_sport_type)).setOnCheckedChangeListener(this);
        $(R.id.btn_start_outdoor_run).setOnClickListener(this);
        $(R.id.btn_start_indoor_run).setOnClickListener(this);
        mapView = $(R.id.bmapView);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(19));
        mapView.showZoomControls(false);
    }

    /**
     * 返回地图视图
     */
    public MapView getMapView() {
        return mapView;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_select_sport_type;
    }

    // 同步MapView的生命周期

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to the map view after the activity's own step, as the
        // map SDK expects of a hosted MapView.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after the activity's own destroy step, so the map view is torn down along with
        // the screen.
        mapView.onDestroy();
    }


    //开始户外跑或开始户内跑按钮事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_outdoor_run:
                startActivity(new Intent(this, RunningOutdoorActivity.class));
                // Finishing right after starting removes this chooser from the back stack, so
                // leaving the running screen does not return here.
                finish();
                break;
            case R.id.btn_start_indoor_run:
                startActivity(new Intent(this, RunningIndoorActivity.class));
                finish();
                break;
        }
    }

    // 户外跑或户内跑单选按钮事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View viewOutdoor = $(R.id.layout_outdoor);
        View viewIndoor = $(R.id.layout_indoor);
        // Both layouts are looked up on every change. A checked id that matches neither radio
        // button changes nothing.
        switch (checkedId) {
            case R.id.rb_sport_outdoor:
                // 隐藏户内跑视图
                viewIndoor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
                // 显示户外跑视图
                viewOutdoor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                // Visibility is set after the animations start. The outgoing layout ends GONE and
                // the incoming one VISIBLE whatever the animations show.
                viewIndoor.setVisibility(View.GONE);
                viewOutdoor.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_sport_indoor:
                // 隐藏户外跑视图
                viewOutdoor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                // 显示户内跑视图
                viewIndoor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                // Mirrors the outdoor case with the right-push animations and the two layouts
                // swapped.
                viewOutdoor.setVisibility(View.GONE);
                viewIndoor.setVisibility(View.VISIBLE);
                break;
        }
    }
}
