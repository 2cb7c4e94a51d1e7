/*
 * Shows the real-name certification form, where the user enters a name, ID number and address,
 * picks a region from chained spinners and attaches three ID-card photos. Its public methods take
 * the user record, the spinner adapters and listeners, spinner visibility and selection changes,
 * and the submit outcome from outside this class. Each photo button opens a picker popup. The
 * popup's listener starts the camera or gallery with a slot-specific request code, and
 * onActivityResult maps that code back to the matching presenter setup call and image view.
 * Submitting validates the text fields, writes all values into the user held from setData and
 * hands it to the presenter, so setData must run before a submit.
 */
package com.welsatro.ccbike.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.activityPresenter.CertificationActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.widget.SelectPicPopupWindow;

import java.io.File;

@RequiresPresenter(CertificationActivityPresenter.class)
public class CertificationActivity extends BaseRightAnimationActivity<CertificationActivityPresenter>
        implements View.OnClickListener {

    /**
     * Gallery and camera codes come in pairs, one pair for each photo slot. onActivityResult tells
     * the slot and the source apart only by these values, so every code must stay distinct.
     */
    private static final int REQUEST_CODE_ID_CARD_GROUP_GALLERY = 1;
    private static final int REQUEST_CODE_ID_CARD_GROUP_CAMERA = 2;
    private static final int REQUEST_CODE_ID_CARD_FACE_GALLERY = 3;
    private static final int REQUEST_CODE_ID_CARD_FACE_CAMERA = 4;
    private static final int REQUEST_CODE_ID_CARD_BACK_GALLERY = 5;
    private static final int REQUEST_CODE_ID_CARD_BACK_CAMERA = 6;

    private EditText etName;
    private EditText etIdNumber;
    private EditText etAddress;
    private TextView tvState;
    private SimpleDraweeView imgIDCardGroup;
    private SimpleDraweeView imgIDCardFace;
    private SimpleDraweeView imgIDCardBack;
    private View btnUploadIDCardGroup;
    private View btnUploadIDCardFace;
    private View btnUploadIDCardBack;
    private View btnSubmit;

    private Spinner spCountry;
    private Spinner spProvince;
    private Spinner spCity;
    private Spinner spDistrict;
    private View layoutSpDistrict;
    private View layoutSpCity;

    private View layoutCertification;
    private View layoutResult;
    /**
     * Set by setData and edited in place by onClickSubmit, which sends this same object to the
     * presenter.
     */
    private User user;
    // 相机权限只在本界面第一次显示时申请，拒绝后不再反复申请
    private boolean cameraPermissionRequested;

    /**
     * Only the three upload buttons and the submit button get click listeners here. The spinners
     * get adapters and item listeners later through setAdapters and bindSpListeners.
     */
    @Override
    protected void initViews() {
        etName = $(R.id.et_name);
        etIdNumber = $(R.id.et_id_number);
        etAddress = $(R.id.et_address);
        tvState = $(R.id.tv_state);
        imgIDCardGroup = $(R.id.img_id_card_group);
        imgIDCardFace = $(R.id.img_id_card_face);
        imgIDCardBack = $(R.id.img_id_card_back);
        btnUploadIDCardGroup = $(R.id.btn_upload_id_card_group);
        btnUploadIDCardFace = $(R.id.btn_upload_id_card_face);
        btnUploadIDCardBack = $(R.id.btn_upload_id_card_back);
        btnSubmit = $(R.id.btn_submit);

        btnUploadIDCardGroup.setOnClickListener(this);
        btnUploadIDCardFace.setOnClickListener(this);
        btnUploadIDCardBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        spCountry = $(R.id.sp_country);
        spProvince = $(R.id.sp_province);
        spCity = $(R.id.sp_city);
        spDistrict = $(R.id.sp_district);
        layoutSpDistrict = $(R.id.layout_sp_district);
        layoutSpCity = $(R.id.layout_sp_city);
        layoutCertification = $(R.id.layout_certification);
        layoutResult = $(R.id.layout_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked once per screen: closing the permission dialog resumes this screen, and asking
        // again there would bring a denied dialog straight back. Its request code 1 goes to the
        // permission callback, not to onActivityResult, so it does not clash with the photo codes.
        if (!cameraPermissionRequested) {
            cameraPermissionRequested = true;
            checkCameraPermission();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_certification;
    }

    /**
     * Runtime permissions exist only from API 23 (M). On older devices the install-time grant
     * applies, so nothing is requested, and a request goes out only when the camera is not yet
     * granted.
     */
    private void checkCameraPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permission = ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
            }
        }
    }

    /**
     * There are three outcomes. While review is in progress, the result layout replaces the form,
     * submit is disabled and the state text keeps its layout text. After a failure, the remarks
     * are shown and the form is refilled so the user can correct it and resubmit. Any other state
     * leaves the form as it was laid out.
     */
    public void setData(User user) {
        this.user = user;
        if (user.isRealNameDoing()) {
            layoutResult.setVisibility(View.VISIBLE);
            layoutCertification.setVisibility(View.GONE);
            btnSubmit.setEnabled(false);
            tvState.setVisibility(View.VISIBLE);
        } else if (user.isRealNameFailure()) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(user.remarks);
            etName.setText(user.fullName);
            etIdNumber.setText(user.idNumber);
            etAddress.setText(user.address);
        }
    }

    /**
     * 设置省份Spinner选择的位置
     * @param position 要选择的位置
     */
    public void setSelectionProvince(int position){
        spProvince.setSelection(position);
    }

    /**
     * 设置城市Spinner选择的位置
     * @param position 要选择的位置
     */
    public void setSelectionCity(int position){
        spCity.setSelection(position);
    }

    /**
     * 设置区县Spinner选择的位置
     * @param position 要选择的位置
     */
    public void setSelectionDistrict(int position){
        spDistrict.setSelection(position);
    }

    /**
     * A cancelled or failed pick returns early, so the presenter's stored file is untouched.
     * Gallery codes pass the result intent, which carries the chosen image's content Uri. Camera
     * codes use the no-argument overload, because the camera wrote to the file given as
     * EXTRA_OUTPUT. For example, the camera on the face slot returns code 4, which calls
     * setupIdCardFaceFile() and then shows that file in imgIDCardFace.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ID_CARD_GROUP_GALLERY:
                getPresenter().setupIdCardGroupFile(data);
                FrescoDraweeViewManager.display(imgIDCardGroup, getPresenter().getIdCardGroupFile());
                break;

            case REQUEST_CODE_ID_CARD_GROUP_CAMERA:
                getPresenter().setupIdCardGroupFile();
                FrescoDraweeViewManager.display(imgIDCardGroup, getPresenter().getIdCardGroupFile());
                break;

            case REQUEST_CODE_ID_CARD_FACE_GALLERY:
                getPresenter().setupIdCardFaceFile(data);
                FrescoDraweeViewManager.display(imgIDCardFace, getPresenter().getIdCardFaceFile());
                break;

            case REQUEST_CODE_ID_CARD_FACE_CAMERA:
                getPresenter().setupIdCardFaceFile();
                FrescoDraweeViewManager.display(imgIDCardFace, getPresenter().getIdCardFaceFile());
                break;

            case REQUEST_CODE_ID_CARD_BACK_GALLERY:
                getPresenter().setupIdCardBackFile(data);
                FrescoDraweeViewManager.display(imgIDCardBack, getPresenter().getIdCardBackFile());
                break;

            case REQUEST_CODE_ID_CARD_BACK_CAMERA:
                getPresenter().setupIdCardBackFile();
                FrescoDraweeViewManager.display(imgIDCardBack, getPresenter().getIdCardBackFile());
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches by view id for the four buttons registered in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onClickSubmit();
                break;
            case R.id.btn_upload_id_card_group:
                showSelectIDCardGroup();
                break;
            case R.id.btn_upload_id_card_face:
                showSelectIDCardFace();
                break;
            case R.id.btn_upload_id_card_back:
                showSelectIDCardBack();
                break;
            default:
                break;
        }
    }

    /**
     * The three show methods differ only in the listener they pass. That listener fixes which
     * request codes, and so which photo slot, the popup's choice reports to.
     */
    private void showSelectIDCardGroup() {
        hideInputWindow();
        SelectPicPopupWindow selectPicPopupWindow =
                new SelectPicPopupWindow(this, idCardGroupListener, R.id.layout_container);
        selectPicPopupWindow.show();
    }

    private void showSelectIDCardFace() {
        hideInputWindow();
        SelectPicPopupWindow selectPicPopupWindow =
                new SelectPicPopupWindow(this, idCardFaceListener, R.id.layout_container);
        selectPicPopupWindow.show();
    }

    private void showSelectIDCardBack() {
        hideInputWindow();
        SelectPicPopupWindow selectPicPopupWindow =
                new SelectPicPopupWindow(this, idCardBackListener, R.id.layout_container);
        selectPicPopupWindow.show();
    }

    /**
     * Fields are checked in order (name, ID number, address), and the first failure shows a toast
     * and stops the submit. Trimming makes a whitespace-only entry count as empty. The spinner
     * choices are not checked: each spinner must have a selected City, because their regionId and
     * regionName are read directly.
     */
    private void onClickSubmit() {
        String fullname = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        City province = (City) spProvince.getSelectedItem();
        City pref = (City) spCity.getSelectedItem();
        City county = (City) spDistrict.getSelectedItem();
        if (TextUtils.isEmpty(fullname)) {
            showToast("请输入真实姓名");
        } else if (!JUtil.isIDNumber(idNumber)) {
            showToast("请输入正确的身份证号码");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请输入详细地址");
        } else {
            // The country spinner's choice is not copied into the user; only province, prefecture
            // and county ids are.
            user.fullName = fullname;
            user.idNumber = idNumber;
            user.address = address;
            user.province = province.regionId;
            user.prefecture = pref.regionId;
            user.county = county.regionId;
            // Joins the three region names with single spaces. For example, the selections
            // Guangdong, Shenzhen and Nanshan give "Guangdong Shenzhen Nanshan".
            StringBuffer region = new StringBuffer();
            region.append(province.regionName).append(" ")
                    .append(pref.regionName).append(" ")
                    .append(county.regionName);
            user.region = region.toString();
            getPresenter().submit(user);
        }
    }

    /**
     * Handles the popup's buttons for the group photo slot. btn_camera and btn_gallery map to
     * codes 2 and 1, and any other id is ignored.
     */
    private View.OnClickListener idCardGroupListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_camera:
                            startCameraForResult(REQUEST_CODE_ID_CARD_GROUP_CAMERA);
                            break;
                        case R.id.btn_gallery:
                            startActivityForResult(getGalleryIntent(), REQUEST_CODE_ID_CARD_GROUP_GALLERY);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Same as the group listener, but for the face slot with codes 4 (camera) and 3 (gallery).
     */
    private View.OnClickListener idCardFaceListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_camera:
                            startCameraForResult(REQUEST_CODE_ID_CARD_FACE_CAMERA);
                            break;
                        case R.id.btn_gallery:
                            startActivityForResult(getGalleryIntent(), REQUEST_CODE_ID_CARD_FACE_GALLERY);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Same as the group listener, but for the back slot with codes 6 (camera) and 5 (gallery).
     */
    private View.OnClickListener idCardBackListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_camera:
                            startCameraForResult(REQUEST_CODE_ID_CARD_BACK_CAMERA);
                            break;
                        case R.id.btn_gallery:
                            startActivityForResult(getGalleryIntent(), REQUEST_CODE_ID_CARD_BACK_GALLERY);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * ACTION_PICK on the external images collection, limited to image types, so the result's data
     * is the chosen image's content Uri.
     */
    private Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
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

    /**
     * 隐藏城市Spinner
     */
    public void hideSpCity(){
        layoutSpCity.setVisibility(View.GONE);
    }

    /**
     * 显示城市Spinner
     */
    public void showSpCity(){
        layoutSpCity.setVisibility(View.VISIBLE);
        // Selecting position 0 makes the city spinner start at its first entry whenever it is
        // shown again.
        spCity.setSelection(0);
    }

    /**
     * 隐藏区县Spinner
     */
    public void hideSpDistrict(){
        layoutSpDistrict.setVisibility(View.GONE);
    }

    /**
     * 显示区县Spinner
     */
    public void showSpDistrict(){
        layoutSpDistrict.setVisibility(View.VISIBLE);
        // Selecting position 0 makes the district spinner start at its first entry whenever it is
        // shown again.
        spDistrict.setSelection(0);
    }

    /**
     * 设置各级地区的Adapter
     * @param countryAdapter 国家的适配器
     * @param provinceAdapter 省份的适配器
     * @param cityAdapter 城市的适配器
     * @param districtAdapter 区县的适配器
     */
    public void setAdapters(ArrayAdapter<City> countryAdapter,
                            ArrayAdapter<City> provinceAdapter,
                            ArrayAdapter<City> cityAdapter,
                            ArrayAdapter<City> districtAdapter){
        spCountry.setAdapter(countryAdapter);
        spProvince.setAdapter(provinceAdapter);
        spCity.setAdapter(cityAdapter);
        spDistrict.setAdapter(districtAdapter);
    }

    /**
     * 绑定各级地区选择的监听器
     * @param spCountryListener 国家选择的监听器
     * @param spProvinceListener 省选择的监听器
     * @param spCityListener 城市选择的监听器
     */
    public void bindSpListeners(
                               AdapterView.OnItemSelectedListener spCountryListener,
                               AdapterView.OnItemSelectedListener spProvinceListener,
                               AdapterView.OnItemSelectedListener spCityListener){
        spCountry.setOnItemSelectedListener(spCountryListener);
        spProvince.setOnItemSelectedListener(spProvinceListener);
        spCity.setOnItemSelectedListener(spCityListener);
    }

    /**
     * Confirming the dialog opens MainActivity and finishes this screen, so Back does not return
     * to the submitted form.
     */
    public void showSubmitSuccess() {
        SweetAlertDialogManager.createAndShowSuccess(
                this,
                "身份信息提交成功",
                "请等待审核...",
                new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();
                        startActivity(new Intent(CertificationActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }

    /**
     * The message is shown as the dialog's content, and no click listener is passed.
     */
    public void showSubmitFailure(String msg) {
        SweetAlertDialogManager.createAndShowError(
                this,
                "提交身份信息失败",
                msg,
                null);
    }
}
