/*
 * Wraps one SweetAlertDialog per instance behind a small set of presets. Each static factory
 * builds a wrapper, configures it with the matching as* method, shows it and returns it so the
 * caller can dismiss or reconfigure it later. Every as* method sets the title and content, hides
 * the content line when the message is empty, sets button labels and listeners, and switches the
 * alert type last. Button listeners are adapted so callers get this wrapper rather than the
 * library dialog.
 */
package com.welsatro.ccbike.library.sweetalertdialog;

import android.content.Context;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SweetAlertDialogManager {
    /**
     * The single library dialog that every method of this wrapper acts on; it is created in the
     * constructor and never replaced.
     */
    private SweetAlertDialog dialog;
    /**
     * Private, so instances come only from the static createAndShow factories.
     */
    private SweetAlertDialogManager(Context context){
        dialog = new SweetAlertDialog(context);
    }
    /**
     * Normal-type dialog; the cancel button is shown only when cancelListener is non-null, as
     * decided in asNormal.
     */
    public static final SweetAlertDialogManager createAndShow(Context context,String title, String msg,
                                OnSweetAlertDialogClickListener okListener,OnSweetAlertDialogClickListener cancelListener){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asNormal(title,msg,okListener,cancelListener);
        dialogManager.show();
        return dialogManager;
    }
    /**
     * Progress dialog with the cancel button hidden; keep the returned wrapper to call dismiss
     * when the work ends.
     */
    public static final SweetAlertDialogManager createAndShowProgress(Context context,String title, String msg){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asProgress(title, msg);
        dialogManager.show();
        return dialogManager;
    }
    /**
     * Warning dialog with a confirm button and a cancel label; no cancel listener is attached.
     */
    public static final SweetAlertDialogManager createAndShowWarning(Context context,String title, String msg,
                                                                     OnSweetAlertDialogClickListener okListener){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asWarning(title, msg,okListener);
        dialogManager.show();
        return dialogManager;
    }
    /**
     * Warning dialog with only a confirm button that the back key cannot close.
     */
    public static final SweetAlertDialogManager createAndShowWarningNotCancel(Context context,String title, String msg,
                                                                     OnSweetAlertDialogClickListener okListener){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asWarningNotCancel(title, msg,okListener);
        dialogManager.show();
        return dialogManager;
    }
    public static final SweetAlertDialogManager createAndShowSuccess(Context context,String title, String msg,
                                                                     OnSweetAlertDialogClickListener okListener){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asSuccess( title, msg,okListener);
        dialogManager.show();
        return dialogManager;
    }
    /**
     * Error dialog with only a confirm button; it stays cancelable.
     */
    public static final SweetAlertDialogManager createAndShowError(Context context,String title, String msg,
                                                                     OnSweetAlertDialogClickListener okListener){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asError(title, msg,okListener);
        dialogManager.show();
        return dialogManager;
    }
    /**
     * Error dialog with only a confirm button that the back key cannot close.
     */
    public static SweetAlertDialogManager createAndShowErrorNotCalcel(Context context, String title, String msg,
                                                                      OnSweetAlertDialogClickListener okListener){
        SweetAlertDialogManager dialogManager = new SweetAlertDialogManager(context);
        dialogManager.asErrorNotCancel(title, msg,okListener);
        dialogManager.show();
        return dialogManager;
    }
    /**
     * Same configuration as asError, then made non-cancelable.
     */
    public void asErrorNotCancel(String title, String msg,final OnSweetAlertDialogClickListener listener){
        asError(title,msg,listener);
        dialog.setCancelable(false);
    }
    /**
     * No confirm text or listener is set here, so only the title, the optional message and the
     * progress type change.
     */
    public void asProgress(String title, String msg){
        dialog.setTitleText(title)
                .setContentText(msg)
                .showContentText(!TextUtils.isEmpty(msg))
                .showCancelButton(false)
                .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
    }
    public void asError(String title, String msg,final OnSweetAlertDialogClickListener listener){
        // A null listener clears the confirm listener; otherwise it is wrapped so the callback
        // receives this manager and can call dismiss or another as* method.
        dialog.setTitleText(title)
                .setContentText(msg)
                .showContentText(!TextUtils.isEmpty(msg))
                .showCancelButton(false)
                .setConfirmText("确定")
                .setConfirmClickListener(listener == null ? null : new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Passes the wrapper, not the library dialog, so callers deal only with
                        // SweetAlertDialogManager.
                        listener.onClick(SweetAlertDialogManager.this);
                    }
                })
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }
    /**
     * Same as asError except that the alert type is SUCCESS_TYPE.
     */
    public void asSuccess(String title, String msg,final OnSweetAlertDialogClickListener listener){
        dialog.setTitleText(title)
                .setContentText(msg)
                .showContentText(!TextUtils.isEmpty(msg))
                .showCancelButton(false)
                .setConfirmText("确定")
                .setConfirmClickListener(listener == null ? null : new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        listener.onClick(SweetAlertDialogManager.this);
                    }
                })
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }
    /**
     * Passing null to setCancelClickListener clears any cancel listener from an earlier
     * configuration of this dialog.
     */
    public void asWarning(String title, String msg,final OnSweetAlertDialogClickListener listener){
        dialog.setTitleText(title)
                .setContentText(msg)
                .showContentText(!TextUtils.isEmpty(msg))
                .setCancelText("取消")
                .setCancelClickListener(null)
                .setConfirmText("确定")
                .setConfirmClickListener(listener == null ? null : new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        listener.onClick(SweetAlertDialogManager.this);
                    }
                })
                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
    }
    /**
     * Same as asWarning but with the cancel button hidden.
     */
    public void asWarningNotCancel(String title, String msg,final OnSweetAlertDialogClickListener listener){
        dialog.setTitleText(title)
                .setContentText(msg)
                .showContentText(!TextUtils.isEmpty(msg))
                .showCancelButton(false)
                .setConfirmText("确定")
                .setConfirmClickListener(listener == null ? null : new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        listener.onClick(SweetAlertDialogManager.this);
                    }
                })
                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
        // Called after the chain, so the warning cannot be closed with the back key and must be
        // closed through its confirm button.
        dialog.setCancelable(false);
    }
    /**
     * The cancel button's visibility follows cancelListener; for example, createAndShow(ctx, "t",
     * "", ok, null) shows only the title and a single confirm button.
     */
    public void asNormal(String title, String msg,final OnSweetAlertDialogClickListener listener,final OnSweetAlertDialogClickListener cancelListener){
        dialog.setTitleText(title)
                .setContentText(msg)
                .showContentText(!TextUtils.isEmpty(msg))
                .showCancelButton(cancelListener != null)
                .setCancelText("取消")
                .setCancelClickListener(cancelListener == null ? null : new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        cancelListener.onClick(SweetAlertDialogManager.this);
                    }
                })
                .setConfirmText("确定")
                .setConfirmClickListener(listener != null ? new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        listener.onClick(SweetAlertDialogManager.this);
                    }
                } : null)
                .changeAlertType(SweetAlertDialog.NORMAL_TYPE);
    }
    /**
     * Can follow any as* method to make the current dialog non-cancelable.
     */
    public void asNotCancel(){
        dialog.setCancelable(false);
    }
    public void show(){
        dialog.show();
    }
    /**
     * Closes the dialog with the library's dismiss animation.
     */
    public void dismiss(){
        dialog.dismissWithAnimation();
    }
    public boolean isShowing(){
        return dialog.isShowing();
    }
}
