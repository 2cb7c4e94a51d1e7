/*
 * Lets the user type a bike code instead of scanning. btn_scan returns to BikeScanActivity, and
 * btn_unlock validates the code and passes it to the presenter's unlockByBle. Results come back
 * through showGetMacFailure, a non-cancelable error dialog, or startScanResult, which opens
 * BikeInfoActivity with the lock id and Bluetooth address and closes this screen. Both first
 * dismiss BaseActivity's progress dialog.
 */
package com.welsatro.ccbike.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.presenter.activityPresenter.BikeManualActivityPresenter;

/**
 * 输入单车编码手动扫码开锁
 */
@RequiresPresenter(BikeManualActivityPresenter.class)
public class BikeManualActivity extends BaseRightAnimationActivity<BikeManualActivityPresenter> implements View.OnClickListener {


    private EditText mEtNumber;

    @Override
    protected void initViews() {

        $(R.id.btn_scan).setOnClickListener(this);
        $(R.id.btn_unlock).setOnClickListener(this);
        mEtNumber = $(R.id.et_number);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bike_manual;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scan:// 返回扫码界面
                startActivity(new Intent(this, BikeScanActivity.class));
                // Finishing here keeps the scan and manual-entry screens from stacking on each
                // other.
                finish();
                break;
            case R.id.btn_unlock://开锁
                String bikeNumber = mEtNumber.getText().toString().trim();

                if (TextUtils.isEmpty(bikeNumber)) {
                    showToast("请输入单车编码");
                } else {

                    // Accepts only trimmed codes exactly 10 characters long that contain one of
                    // the two fixed substrings anywhere; for example "0007550012" passes, while
                    // the same digits plus one more character are rejected for length.
                    if (bikeNumber.length() == 10 && (bikeNumber.contains("75500") || bikeNumber.contains("7600"))) {
                        getPresenter().unlockByBle(bikeNumber);
                    } else showToast("单车编码错误");
                }
                break;
        }
    }

    // 获取MAC地址失败
    public void showGetMacFailure(String msg) {
        dismissProgress();
        SweetAlertDialogManager.createAndShowError(this, "开锁结果", msg, new OnSweetAlertDialogClickListener() {
            @Override
            public void onClick(SweetAlertDialogManager dialogManager) {
                dialogManager.dismiss();
            }
        }).asNotCancel();
    }

    // 开启蓝牙
    private void openBluetooth() {
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter != null) {
            if (!blueadapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200);
                startActivity(intent);
            }
        }
    }


    // 开始扫描结果
    public void startScanResult(String lockId, String deviceAddress) {
        dismissProgress();
        Intent intent = new Intent(this, BikeInfoActivity.class);
        // The extras are keyed "lockId" and "bleAddress"; the receiving screen must read these
        // same keys.
        intent.putExtra("lockId", lockId);
        intent.putExtra("bleAddress", deviceAddress);
        startActivity(intent);
        // Finishing means back from the bike info screen skips this entry screen.
        finish();
    }
}
