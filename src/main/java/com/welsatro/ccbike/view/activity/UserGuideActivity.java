/*
 * Help menu screen that maps each of seven buttons to its own help or report activity. All buttons
 * share one click listener, which switches on the clicked view's id.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.UserGuideActivityPresenter;

@RequiresPresenter(UserGuideActivityPresenter.class)
public class UserGuideActivity extends BaseRightAnimationActivity<UserGuideActivityPresenter>
    implements View.OnClickListener {

  /**
   * Each button registered here needs a matching case in onClick; a button without one does
   * nothing when tapped.
   */
  @Override protected void initViews() {
    $(R.id.btn_cannot_unlock).setOnClickListener(this);
    $(R.id.btn_vehicle_fault).setOnClickListener(this);

    $(R.id.btn_deposit).setOnClickListener(this);
    $(R.id.btn_recharge).setOnClickListener(this);
    $(R.id.btn_report).setOnClickListener(this);
    $(R.id.btn_cannot_find).setOnClickListener(this);
    $(R.id.btn_packet).setOnClickListener(this);
  }

  @Override protected int getLayout() {
    return R.layout.activity_user_guide;
  }

  /**
   * Each case only starts its target activity and passes no extras.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_packet:
        startActivity(new Intent(this, DescriptionPacketActivity.class));
        break;
      case R.id.btn_deposit:
        startActivity(new Intent(this, DescriptionDepositActivity.class));
        break;
      case R.id.btn_recharge:
        startActivity(new Intent(this, DescriptionRechargeActivity.class));
        break;
      case R.id.btn_cannot_unlock:
        startActivity(new Intent(this, CannotUnlockActivity.class));
        break;
      case R.id.btn_vehicle_fault:
        startActivity(new Intent(this, VehicleFaultActivity.class));
        break;
      case R.id.btn_report:
        startActivity(new Intent(this, ReportActivity.class));
        break;
      case R.id.btn_cannot_find:
        startActivity(new Intent(this, CannotFindActivity.class));
        break;
    }
  }
}
