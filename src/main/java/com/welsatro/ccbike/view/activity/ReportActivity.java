/*
 * Parking-violation report screen. The camera button has the presenter create a temporary file and
 * asks a camera app to write the photo into it. After a successful capture, the presenter sets up
 * that photo and the screen displays what getPhoto returns. Submit checks the bike number and
 * passes it with the trimmed remark to the presenter.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.presenter.activityPresenter.ReportActivityPresenter;

import java.io.File;

/**
 * 举报违停：车辆编号、照片和补充说明
 */
@RequiresPresenter(ReportActivityPresenter.class)
public class ReportActivity extends BaseRightAnimationActivity<ReportActivityPresenter> implements View.OnClickListener {

    /**
     * onActivityResult matches this value to recognise the camera's result.
     */
    private static final int S_REQUEST_CAMERA = 1;
    private EditText mEtNumber;
    private EditText mEtRemark;
    private SimpleDraweeView mImgPhoto;

    @Override
    protected void initViews() {
        mEtNumber = $(R.id.et_number);
        mEtRemark = $(R.id.et_remark);
        mImgPhoto = $(R.id.img_photo);
        $(R.id.btn_photo).setOnClickListener(this);
        $(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_report;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:
                startCamera();
                break;
            case R.id.btn_submit:
                String number = mEtNumber.getText().toString().trim();
                // 单车编号为10位，与故障上报一致
                if (!TextUtils.isEmpty(number) && number.length() == 10) {
                    getPresenter().onClickSubmit(number, mEtRemark.getText().toString().trim());
                } else {
                    showToast("请输入正确的单车编号");
                }
                break;
        }
    }

    /**
     * Creating the file, building the Uri and starting the camera all happen inside the try. Any
     * exception, including ActivityNotFoundException when no camera app exists, ends in the toast.
     */
    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imgFile = getPresenter().createTmpFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imageUri = FileProvider.getUriForFile(this, "com.welsatro.ccbike", imgFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                // Older versions accept a plain file Uri as the output target.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            }
            startActivityForResult(intent, S_REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("SD卡出错，无法打开摄像机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机把照片写入输出文件，取消拍照时保留原照片
        if (requestCode == S_REQUEST_CAMERA && resultCode == RESULT_OK) {
            getPresenter().setupPhoto();
            FrescoDraweeViewManager.display(mImgPhoto, getPresenter().getPhoto());
        }
    }
}
