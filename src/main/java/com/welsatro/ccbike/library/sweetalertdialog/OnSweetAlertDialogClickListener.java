/*
 * Callback that receives the dialog wrapper when one of its buttons is clicked.
 */
package com.welsatro.ccbike.library.sweetalertdialog;

public interface OnSweetAlertDialogClickListener {
    void onClick(SweetAlertDialogManager dialogManager);
}
