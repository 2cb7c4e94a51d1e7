/*
 * Collects a vehicle fault report made of a lock id, free-text remarks, a set of checkbox reasons
 * and an optional photo. The camera menu item starts the camera on a temporary file that the
 * presenter creates. When the camera returns successfully, the presenter loads the photo and the
 * preview shows it. The submit button builds one remark string, checks the lock id and passes both
 * to the presenter.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.presenter.activityPresenter.VehicleFaultActivityPresenter;

import java.io.File;

@RequiresPresenter(VehicleFaultActivityPresenter.class)
public class VehicleFaultActivity extends BaseRightAnimationActivity<VehicleFaultActivityPresenter>
    implements View.OnClickListener {

  /**
   * Request code that ties the camera result in onActivityResult back to startCamera.
   */
  private static final int S_REQUEST_CAMERA = 1;
  private CheckBox mCbVehicle1;
  private CheckBox mCbVehicle2;
  private CheckBox mCbVehicle3;
  private CheckBox mCbVehicle4;
  private CheckBox mCbVehicle5;
  private CheckBox mCbVehicle6;
  private CheckBox mCbVehicle7;
  private CheckBox mCbVehicle8;
  private EditText mEtLockId;
  private EditText mEtRemark;
  private SimpleDraweeView mImgPhoto;

  @Override protected void initViews() {

    $(R.id.btn_submit).setOnClickListener(this);
    mImgPhoto     = $(R.id.img_photo);
    mEtLockId     = $(R.id.et_lock_id);
    mEtRemark     = $(R.id.et_remark);
    mCbVehicle1   = $(R.id.cb_vehicle_1);
    mCbVehicle2   = $(R.id.cb_vehicle_2);
    mCbVehicle3   = $(R.id.cb_vehicle_3);
    mCbVehicle4   = $(R.id.cb_vehicle_4);
    mCbVehicle5   = $(R.id.cb_vehicle_5);
    mCbVehicle6   = $(R.id.cb_vehicle_6);
    mCbVehicle7   = $(R.id.cb_vehicle_7);
    mCbVehicle8   = $(R.id.cb_vehicle_8);
  }

  @Override protected int getLayout() {
    return R.layout.activity_vehicle_fault ;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_camera, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_camera) {
      startCamera();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_submit:

        String lockId = mEtLockId.getText().toString().trim();

        // The typed remark is trimmed before checkbox labels are appended, so with an empty remark
        // the result starts with a space. Example: remark "noise" with boxes 2 and 5 ticked
        // becomes "noise <label2> <label5>".
        StringBuffer remark = new StringBuffer(mEtRemark.getText().toString().trim());

        if (mCbVehicle1.isChecked()) {
          remark.append(" ").append(mCbVehicle1.getText());
        }
        if (mCbVehicle2.isChecked()) {
          remark.append(" ").append(mCbVehicle2.getText());
        }
        if (mCbVehicle3.isChecked()) {
          remark.append(" ").append(mCbVehicle3.getText());
        }
        if (mCbVehicle4.isChecked()) {
          remark.append(" ").append(mCbVehicle4.getText());
        }
        if (mCbVehicle5.isChecked()) {
          remark.append(" ").append(mCbVehicle5.getText());
        }
        if (mCbVehicle6.isChecked()) {
          remark.append(" ").append(mCbVehicle6.getText());
        }
        if (mCbVehicle7.isChecked()) {
          remark.append(" ").append(mCbVehicle7.getText());
        }
        if (mCbVehicle8.isChecked()) {
          remark.append(" ").append(mCbVehicle8.getText());
        }

        // The lock id must be exactly 10 characters after trimming; anything else shows a toast
        // and nothing is submitted.
        if (!TextUtils.isEmpty(lockId) && lockId.length() == 10) {
          getPresenter().onClickSubmit(lockId, remark.toString());
        }
        else {
          showToast("请输入正确的单车编号");
        }
        break;
    }
  }

  /**
   * Any failure, such as the presenter being unable to create the temporary file, is caught and
   * shown as a toast instead of opening the camera.
   */
  private void startCamera() {

    try {

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      File imgFile = getPresenter().createTmpFile();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        // The authority string must match the provider that the manifest declares, or
        // getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(VehicleFaultActivity.this,
            "com.welsatro.ccbike",
            imgFile);

        // Lets the camera app use the content Uri that it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      }
      else {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
      }

      startActivityForResult(intent, S_REQUEST_CAMERA);
    }
    catch (Exception e) {
      e.printStackTrace();
      showToast("SD卡出错，无法打开摄像机");
    }
  }

  /**
   * Cancelled captures and other request codes are ignored, and the preview stays unchanged.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == S_REQUEST_CAMERA && resultCode == RESULT_OK) {
      // setupPhoto must run before getPhoto so the preview reads the newly captured file.
      getPresenter().setupPhoto();
      FrescoDraweeViewManager.display(mImgPhoto, getPresenter().getPhoto());
    }
  }
}
