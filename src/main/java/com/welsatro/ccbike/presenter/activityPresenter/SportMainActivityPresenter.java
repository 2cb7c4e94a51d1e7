/*
 * On every resume, checks whether GPS is on and shows a warning that cannot be cancelled if it is
 * off. It also reloads the total distance from stored records for display. Doing both in onResume
 * means that coming back to the screen re-checks the setting and refreshes the total.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.location.GPSManager;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.SportRecordModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.SportMainActivity;

public class SportMainActivityPresenter extends BasePresenter<SportMainActivity> {
    /**
     * Keeps the last warning dialog so repeated resumes can reuse it instead of stacking new ones.
     */
    SweetAlertDialogManager dialogManager;

    @Override
    protected void onResume() {
        super.onResume();
        checkGPS();
        showDistanceCount();
    }



    /**
     * A failed read is only printed, so the total already on screen stays unchanged.
     */
    private void showDistanceCount() {
        SportRecordModel.getDistanceCount(new LocalCallbackHandler<Double>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Double distanceCount) {
                getView().display(distanceCount);
            }
        });
    }


    private void checkGPS() {
        boolean isOpen = GPSManager.isOpen(getView());
        // When GPS is on, nothing happens here and any existing dialog is left as it is.
        if (!isOpen) {
            // While the warning still shows it is not created again; a dismissed one is replaced,
            // as the dialog hides its content when it is dismissed.
            if (dialogManager == null || !dialogManager.isShowing()) {
                dialogManager = SweetAlertDialogManager.createAndShowWarningNotCancel(
                        getView(),
                        "请打开GPS",
                        "为了更精确的定位，请打开GPS定位功能!",
                        new OnSweetAlertDialogClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogManager sweetAlertDialogManager) {
                                // The button asks GPSManager to open GPS and then closes the
                                // dialog; the next resume checks the setting again.
                                GPSManager.openGPS(getView());
                                sweetAlertDialogManager.dismiss();
                            }
                        });
            } else {
                dialogManager.show();
            }
        }
    }
}
