/*
 * Shows and hides a MyProgressDialog for an activity. The field is static, so all instances share
 * a single dialog reference.
 */
package com.welsatro.ccbike.widget;

import android.app.Activity;

@Deprecated
public class ProgressDialogManager {

    private static MyProgressDialog progressDialog;

    public void show(Activity activity){
        // Overwrites the shared reference without dismissing a dialog that is already showing.
        progressDialog=new MyProgressDialog(activity);
        progressDialog.show();
    }
    public void show(Activity activity,String hint){
        progressDialog=new MyProgressDialog(activity);
        progressDialog.show(hint);
    }
    public void dismiss(){
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
}
