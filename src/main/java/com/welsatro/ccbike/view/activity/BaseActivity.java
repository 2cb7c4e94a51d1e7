/*
 * Common base for the app's screens. onCreate sets the layout from getLayout, calls initViews,
 * then registers an OfflineReceiver for S_OFFLINE_ACTION, which onDestroy unregisters. onResume
 * and onPause toggle isShowing, and the receiver uses it to choose: the screen in front shows a
 * non-cancelable forced-logout dialog, while any other live subclass just finishes. A single
 * broadcast therefore leaves only the dialog screen open. It also offers a progress dialog, long
 * toasts and keyboard hiding.
 */
package com.welsatro.ccbike.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jude.beam.expansion.BeamBaseActivity;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.widget.MyProgressDialog;

public abstract class BaseActivity<T extends BasePresenter> extends BeamBaseActivity<T> {
    private MyProgressDialog mProgressDialog;
    private SweetAlertDialogManager dialogManager;
    private OfflineReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // initViews runs after setContentView so that subclasses' $(id) lookups find views in the
        // inflated layout.
        initViews();

        // 注册广播
        receiver = new OfflineReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(S_OFFLINE_ACTION);
        registerReceiver(receiver, filter);
    }


    // 获取布局
    protected abstract int getLayout();

    // 初始化
    protected abstract void initViews();

    /**
     * True only between onResume and onPause; it is false from creation until the first onResume.
     */
    private boolean isShowing = false;

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; each activity instance registers and removes
        // its own receiver.
        unregisterReceiver(receiver);
    }

    // 显示dialog
    public void showProgress() {
        mProgressDialog = new MyProgressDialog(this);
        mProgressDialog.show();
    }
    // 显示dialog
    public void showProgress(String title) {

        mProgressDialog = new MyProgressDialog(this);
        mProgressDialog.show(title);
    }

    // 取消dialog
    public void dismissProgress() {
        // The null check makes dismissProgress harmless when nothing is shown or the dialog was
        // already dismissed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // 显示toast
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    class OfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            if (isShowing) {
                // Prevents stacking a second logout dialog when the broadcast arrives again while
                // one is already up.
                if (dialogManager == null || !dialogManager.isShowing()) {
                    dialogManager = SweetAlertDialogManager.createAndShowErrorNotCalcel(context,
                            "账号下线", "您的账号登录过期或已在其他设备上登录，请重新登录!"
                            , new OnSweetAlertDialogClickListener() {
                                @Override
                                public void onClick(final SweetAlertDialogManager dialogManager) {
                                    //清除user数据
                                   UserModel.logout(new LocalCallbackHandler<Object>() {
                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }

                                                    @Override
                                                    public void onNext(Object o) {
                                                        // The dialog closes and LoginActivity opens only in
                                                        // onNext after logout completes; onError does
                                                        // nothing, so on failure the dialog stays up.
                                                        dialogManager.dismiss();
                                                        startActivity(new Intent(context, LoginActivity.class));
                                                        finish();
                                                    }
                                                });
                                }
                            });
                }
            } else {// 不在显示

                // A screen not in front is closed without any dialog.
                finish();
            }


        }
    }

    // 广播
    public static final String S_OFFLINE_ACTION = "com.soonjet.offline.action";


    // 隐藏键盘
    public void hideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
