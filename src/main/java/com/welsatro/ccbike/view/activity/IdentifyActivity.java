/*
 * Lets the user pick a work type and attach a work-permit photo for identity review. One display
 * overload fills the work type spinner and preselects the user's current type. The other reflects
 * the review state and loads any photo already uploaded. The photo comes from the camera or
 * gallery through a popup, and onActivityResult hands it to the presenter and previews it. Submit
 * is delegated entirely to the presenter, which can read the chosen type through
 * getSelectedWorkType.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.bean.WorkType;
import com.welsatro.ccbike.presenter.activityPresenter.IdentifyActivityPresenter;
import com.welsatro.ccbike.widget.SelectPicPopupWindow;

import java.io.File;
import java.util.List;

@RequiresPresenter(IdentifyActivityPresenter.class)
public class IdentifyActivity extends BaseRightAnimationActivity<IdentifyActivityPresenter>
        implements View.OnClickListener {

    private Spinner mSpWorkType;
    private SimpleDraweeView mImgWork;
    /**
     * Created in display(user, workTypes), which must run before getSelectedWorkType reads from
     * it.
     */
    private ArrayAdapter<WorkType> mWorkTypeAdapter;
    private TextView mTvState;

    /**
     * onActivityResult tells the photo source apart only by these two values.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    @Override
    protected void initViews() {
        mSpWorkType = $(R.id.sp_work_type);
        mImgWork = $(R.id.img_work);
        mTvState = $(R.id.tv_state);

        $(R.id.btn_upload).setOnClickListener(this);
        $(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Preselects the entry whose id equals user.workType. TextUtils.equals tolerates null on
     * either side, and if nothing matches, position stays 0. For example, ids "a", "b", "c" with
     * user.workType "b" select position 1.
     */
    public void display(User user, List<WorkType> workTypes) {
        mWorkTypeAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                workTypes);
        mSpWorkType.setAdapter(mWorkTypeAdapter);
        int position = 0;
        for (int i = 0; i < workTypes.size(); i++) {
            WorkType workType = workTypes.get(i);
            if (TextUtils.equals(workType.id, user.workType)) {
                position = i;
                break;
            }
        }
        mSpWorkType.setSelection(position);
    }

    /**
     * On success, the check icon is shown, submit is disabled and upload is hidden. On failure,
     * the remark is appended to the state text so the user can retry. While review is in progress,
     * the same controls are locked but the state text keeps its layout text. In every state, a
     * non-empty workPermit path is appended to a fixed base URL and loaded into the image.
     */
    public void display(User user) {
        if (user.isIdentifySuccess()) {
            ((ImageView)$(R.id.img_finish)).setImageResource(R.drawable.ic_check_finish);
            $(R.id.btn_submit).setEnabled(false);
            $(R.id.btn_upload).setVisibility(View.GONE);
            mTvState.setText("审核通过");
            mTvState.setVisibility(View.VISIBLE);
        } else if (user.isIdentifyFailure()) {
            mTvState.setText("审核不通过，" + user.workRemark);
            mTvState.setVisibility(View.VISIBLE);
        } else if (user.isIdentifyDoing()) {
            mTvState.setVisibility(View.VISIBLE);
            $(R.id.btn_submit).setEnabled(false);
            $(R.id.btn_upload).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(user.workPermit)) {
            FrescoDraweeViewManager.display(mImgWork, "https://www.rideshare.example/" + user.workPermit);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_identify;
    }

    /**
     * A cancelled pick returns early. The gallery case passes the intent with the picked Uri,
     * while the camera case uses the no-argument overload because the camera wrote to the file
     * from createTmpFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                getPresenter().setupPhoto(data);
                FrescoDraweeViewManager.display(mImgWork, getPresenter().getPhoto());
                break;

            case REQUEST_CODE_CAMERA:
                getPresenter().setupPhoto();
                FrescoDraweeViewManager.display(mImgWork, getPresenter().getPhoto());
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                //提交
                getPresenter().onClickSubmit();
                break;
            case R.id.btn_upload:
                showSelectImage();
                break;
            default:
                break;
        }
    }

    /**
     * The popup's camera and gallery buttons map to REQUEST_CODE_CAMERA and REQUEST_CODE_GALLERY,
     * and other ids are ignored.
     */
    private void showSelectImage() {
        SelectPicPopupWindow selectPicPopupWindow =
                new SelectPicPopupWindow(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_camera:
                                startCameraForResult(REQUEST_CODE_CAMERA);
                                break;
                            case R.id.btn_gallery:
                                startActivityForResult(getGalleryIntent(), REQUEST_CODE_GALLERY);
                                break;
                            default:
                                break;
                        }
                    }
                }, R.id.layout_container);
        selectPicPopupWindow.show();
    }

    private void startCameraForResult(int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imgFile = getPresenter().createTmpFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imageUri = FileProvider.getUriForFile(this, "com.welsatro.ccbike", imgFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            }
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("SD卡出错，无法打开摄像机");
        }
    }

    private Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Requires display(user, workTypes) to have set the adapter and the spinner to have a
     * selection. Otherwise getSelectedItemPosition returns -1, which is not a valid adapter index.
     */
    public WorkType getSelectedWorkType() {
        return mWorkTypeAdapter.getItem(mSpWorkType.getSelectedItemPosition());
    }
}
