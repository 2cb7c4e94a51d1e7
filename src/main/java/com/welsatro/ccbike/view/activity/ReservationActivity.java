/*
 * Shows the number of one bike and lets the user reserve it. A tap on the reserve button shows a
 * progress indicator and asks the presenter to reserve. The outcome arrives through reserveSuccess
 * or reserveFailure, and both dismiss the progress indicator first. On success, the reservation
 * goes back to the caller as a result once the user confirms the dialog.
 */
package com.welsatro.ccbike.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.presenter.activityPresenter.ReservationActivityPresenter;

/**
 * 预约界面
 */
@RequiresPresenter(ReservationActivityPresenter.class)
public class ReservationActivity extends BaseRightAnimationActivity<ReservationActivityPresenter> implements View.OnClickListener {
    private TextView mTvBikeNumber;

    @Override
    protected void initViews() {
        mTvBikeNumber = $(R.id.tv_bike_number);
        $(R.id.btn_reserve).setOnClickListener(this);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_reservation;
    }

    /**
     * The text comes straight from lockId, so whatever the caller passes is shown unchanged.
     */
    public void display(String lockId) {
        mTvBikeNumber.setText(lockId);
    }

    @Override
    public void onClick(View v) {
        showProgress();
        getPresenter().reserve();
    }

    /**
     * 预约成功
     */
    public void reserveSuccess(final Reservation reservation){
        dismissProgress();
        SweetAlertDialogManager.createAndShowSuccess(this, "预约成功", "请在15分钟内使用单车！", new OnSweetAlertDialogClickListener() {
            @Override
            public void onClick(SweetAlertDialogManager dialogManager) {
                dialogManager.dismiss();
                // The result reuses the intent that started this screen, with the reservation
                // added. The caller reads it under the key "reservation".
                setResult(RESULT_OK, getIntent().putExtra("reservation", reservation));
                ReservationActivity.this.finish();
            }
        });
    }

    /**
     * Unlike the success path, nothing here finishes the screen, so the user can tap reserve again
     * after the error.
     */
    public void reserveFailure(String eMsg){
        dismissProgress();
        SweetAlertDialogManager.createAndShowError(this,"预约失败",eMsg,null);
    }


}
