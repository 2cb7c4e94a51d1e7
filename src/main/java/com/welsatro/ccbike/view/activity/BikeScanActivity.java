/*
 * Scans a bike's QR code and hands the number to the presenter, which looks up the lock. The
 * camera is opened in onResume and released in onPause. Preview starts only once both the camera
 * and the surface exist, whichever comes second. Each preview frame is decoded on one background
 * thread. The mDecoding flag lets only one frame through at a time and stays set from a good
 * decode until the number is rejected, unlocking ends, or the error dialog is closed. A valid
 * lookup opens BikeInfoActivity with the lock id and BLE address.
 */
package com.welsatro.ccbike.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.library.zxing.ZxingParameter;
import com.welsatro.ccbike.library.zxing.decoding.DecodeCallbackHandler;
import com.welsatro.ccbike.presenter.activityPresenter.BikeScanActivityPresenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码开锁：相机预览帧(NV21)在后台线程用zxing解码，解出的单车编码交给Presenter获取MAC地址
 */
@RequiresPresenter(BikeScanActivityPresenter.class)
public class BikeScanActivity extends BaseRightAnimationActivity<BikeScanActivityPresenter>
        implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback, DecodeCallbackHandler {

    /**
     * A single thread runs decodes in order and never works on two frames at once. onDestroy
     * interrupts it.
     */
    private final ExecutorService mDecodeExecutor = Executors.newSingleThreadExecutor();
    private SurfaceView mPreview;
    private Camera mCamera;
    /**
     * This is true between surfaceCreated and surfaceDestroyed. openCamera uses it to decide
     * whether to start preview at once or leave it to surfaceCreated.
     */
    private boolean mHasSurface;
    /**
     * True while a frame is being decoded or a decoded number is being handled; frames are
     * dropped meanwhile.
     */
    private volatile boolean mDecoding;
    /**
     * It starts null, so the first rejected code always gets a toast. It is only ever replaced,
     * never cleared.
     */
    private String mLastWrongText;

    @Override
    protected void initViews() {
        ZxingParameter.setScreenOrientation(this, ZxingParameter.orientation);
        mPreview = $(R.id.preview);
        mPreview.getHolder().addCallback(this);
        $(R.id.btn_manual).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 授权后回到本界面时onResume会重新打开相机
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bike_scan;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the permission dialog. onPause
        // releases the camera each time, so every open here pairs with one release.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed before release so that no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDecodeExecutor.shutdownNow();
    }

    private void openCamera() {
        try {
            // Camera.open() returns null on a device without a back-facing camera, so the null
            // check below is needed as well as the catch.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
        if (mCamera == null) {
            showToast("无法打开摄像头，请检查相机权限");
            return;
        }
        if (ZxingParameter.orientation == ZxingParameter.ZxingOrientation.Portrait) {
            // Only the displayed preview is turned 90° for portrait. onPreviewFrame still decodes
            // the unrotated frame at the camera's preview size.
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setPreviewCallback(this);
        if (mHasSurface) {
            startPreview(mPreview.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法打开摄像头");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    // 每一帧预览(NV21)：空闲时交给后台线程解码，解出结果后回到主线程
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // A frame that arrives while another is in flight is dropped, so the decode thread holds
        // at most one frame buffer.
        if (mDecoding || data == null) {
            return;
        }
        mDecoding = true;
        // Width and height are copied now, because the camera may be released before the task
        // runs.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole frame is scanned. The NV21 Y plane is its first width·height
                    // bytes, which are read as luminance; for example, a 1280×720 preview gives
                    // 921,600 luminance bytes.
                    PlanarYUVLuminanceSource source =
                            new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    // On success mDecoding stays set. Only handleResult's rejection branch or the
                    // unlock callbacks below clear it, so no new frame is decoded while a number
                    // is being handled.
                    final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(result);
                        }
                    });
                } catch (Exception e) {
                    // 本帧没有可识别的二维码
                    mDecoding = false;
                }
            }
        });
    }

    @Override
    public void handleResult(Result rawResult) {
        // A result can arrive after finish(), for example from a frame decoded just before manual
        // entry was chosen. It is then dropped.
        if (isFinishing()) {
            return;
        }
        String bikeNumber = rawResult.getText().trim();
        getPresenter().log("扫码结果：" + bikeNumber);
        // 与手动输入相同的校验：10位且含"75500"或"7600"
        if (bikeNumber.length() == 10 && (bikeNumber.contains("75500") || bikeNumber.contains("7600"))) {
            // For example, "1075500123" has 10 characters and contains "75500", so it goes to the
            // presenter. mDecoding stays set until the presenter reports back.
            showProgress("正在获取单车信息...");
            getPresenter().unlockByBle(bikeNumber);
        } else {
            // 同一个错误码只提示一次，镜头下的码每帧都会被解出
            if (!bikeNumber.equals(mLastWrongText)) {
                showToast("单车编码错误");
            }
            mLastWrongText = bikeNumber;
            // The flag is cleared only after a rejection, so the next frame can be decoded.
            mDecoding = false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_manual) {// 手动输入车号
            startActivity(new Intent(this, BikeManualActivity.class));
            // The scanner is closed, so going back from manual entry does not return here, and
            // onPause releases the camera.
            finish();
        }
    }

    // 开锁中按返回：取消请求，留在扫码界面
    @Override
    public void onBackPressed() {
        if (getPresenter().isUnlocking()) {
            getPresenter().onBackPressed();
            dismissUnlocking();
        } else {
            super.onBackPressed();
        }
    }

    // 超时计时器在后台线程调用，toast须回到主线程
    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BikeScanActivity.super.showToast(msg);
            }
        });
    }

    // 结束开锁：取消请求和计时，继续扫码
    public void dismissUnlocking() {
        // This is posted to the main thread because it touches the dialog. mDecoding is cleared
        // last, so frames are decoded again only after the request is cancelled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                getPresenter().onBackPressed();
                mDecoding = false;
            }
        });
    }

    // 获取MAC地址失败
    public void showGetMacFailure(String msg) {
        dismissProgress();
        getPresenter().onBackPressed();
        // mDecoding is cleared only when the user closes this dialog, which cannot be cancelled,
        // so scanning stays paused while the error shows.
        SweetAlertDialogManager.createAndShowError(this, "开锁结果", msg, new OnSweetAlertDialogClickListener() {
            @Override
            public void onClick(SweetAlertDialogManager dialogManager) {
                dialogManager.dismiss();
                mDecoding = false;
            }
        }).asNotCancel();
    }

    // 获取到MAC地址，去单车信息界面蓝牙开锁
    public void startScanResult(String lockId, String bleAddress) {
        dismissProgress();
        Intent intent = new Intent(this, BikeInfoActivity.class);
        intent.putExtra("lockId", lockId);
        intent.putExtra("bleAddress", bleAddress);
        startActivity(intent);
        // Finishing here releases the camera through onPause, and going back from BikeInfoActivity
        // skips the scanner.
        finish();
    }
}
