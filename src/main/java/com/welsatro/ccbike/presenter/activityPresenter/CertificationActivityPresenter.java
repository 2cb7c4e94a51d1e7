/*
 * Drives a real-name verification form. It fills four cascading region spinners from CityModel and
 * keeps the ID photos chosen by camera or gallery. On submit it uploads those photos one after
 * another and then saves the user. Each spinner selection loads the next level's children, and
 * each level's onCompleted reselects the value stored on the held user. The user field is shared
 * state: it is read for preselection, replaced by submit, and then filled with the uploaded photo
 * references.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.CityModel;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.FileUtil;
import com.welsatro.ccbike.view.activity.CertificationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CertificationActivityPresenter extends BasePresenter<CertificationActivity> {

    /**
     * One adapter per region level. Each is created empty in onCreate and refilled in place by the
     * load methods, so the view keeps the same instances it was given in onCreateView.
     */
    private ArrayAdapter<City> countryAdapter;
    private ArrayAdapter<City> provinceAdapter;
    private ArrayAdapter<City> cityAdapter;
    private ArrayAdapter<City> districtAdapter;

    /**
     * These chain the levels: a country selection loads provinces, a province loads cities, and a
     * city loads districts. There is no district listener because districts are the last level.
     */
    private AdapterView.OnItemSelectedListener spCountryListener;
    private AdapterView.OnItemSelectedListener spProvinceListener;
    private AdapterView.OnItemSelectedListener spCityListener;

    /**
     * Starts as the current user, used to preselect regions. submit replaces it with the form's
     * user, and the upload callbacks write photo references into it.
     */
    private User user;

    @Override
    protected void onCreate(@NonNull CertificationActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        // The adapters are built here, before onCreateView, so they already exist when the view
        // binds them.
        countryAdapter = new ArrayAdapter<>(view,
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<City>());
        provinceAdapter = new ArrayAdapter<>(view,
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<City>());
        cityAdapter = new ArrayAdapter<>(view,
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<City>());
        districtAdapter = new ArrayAdapter<>(view,
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<City>());
        initListeners();

        user = UserModel.getCurrentUser();
    }

    @Override
    protected void onCreateView(@NonNull CertificationActivity view) {
        super.onCreateView(view);
        // The adapters go to the view before loadCountry so the countries land in adapters the
        // spinners already show. The selection listeners are bound last.
        view.setAdapters(countryAdapter, provinceAdapter, cityAdapter, districtAdapter);
        loadCountry();
        view.bindSpListeners(spCountryListener, spProvinceListener, spCityListener);

        view.setData(user);
    }

    private void initListeners() {

        spCountryListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                City country = countryAdapter.getItem(position);
                loadProvince(country);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        spProvinceListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                City province = provinceAdapter.getItem(position);
                loadCity(province);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        spCityListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A city selection can arrive after loadCity has cleared this adapter. Checking
                // isEmpty keeps getItem off an empty list, and the districts are just emptied
                // instead.
                if (!cityAdapter.isEmpty()) {
                    City city = cityAdapter.getItem(position);
                    loadDistrice(city);
                } else {
                    districtAdapter.clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }


    private void loadCountry() {
        // Countries are fetched with a null parent. Unlike the lower levels, the result is applied
        // as-is and no saved value is reselected.
        CityModel.getByParent(null, new LocalCallbackHandler<List<City>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<City> cities) {
                countryAdapter.clear();
                countryAdapter.addAll(cities);
            }
        });
    }

    private void loadProvince(City country) {
        CityModel.getByParent(country, new LocalCallbackHandler<List<City>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<City> cities) {
                // A null or empty result returns early, so the previous provinces stay in the
                // adapter.
                if (cities == null || cities.isEmpty()) return;
                provinceAdapter.clear();
                provinceAdapter.addAll(cities);
            }

            @Override
            public void onCompleted() {
                // Restores the user's saved province by its id. This relies on onNext having
                // filled provinceAdapter, because the position is looked up there. An empty
                // province skips the preselection.
                if (!TextUtils.isEmpty(user.province)) {
                    City city = CityModel.getCityById(user.province);
                    getView().setSelectionProvince(provinceAdapter.getPosition(city));
                }
            }
        });
    }

    private void loadCity(City province) {
        CityModel.getByParent(province, new LocalCallbackHandler<List<City>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<City> cities) {
                // With no cities under this province, both lower spinners are hidden and the city
                // list is emptied. The city listener then sees an empty adapter and clears the
                // districts.
                if (cities == null || cities.isEmpty()) {
                    getView().hideSpCity();
                    getView().hideSpDistrict();
                    cityAdapter.clear();
                    return;
                }
                cityAdapter.clear();
                cityAdapter.addAll(cities);
                getView().showSpCity();
                getView().showSpDistrict();
                // Districts for the first city are loaded right away, so the district level is
                // filled without waiting for a city selection.
                loadDistrice(cities.get(0));
            }

            @Override
            public void onCompleted() {
                // Same preselection step as for provinces, using user.prefecture against
                // cityAdapter.
                if (!TextUtils.isEmpty(user.prefecture)) {
                    City city = CityModel.getCityById(user.prefecture);
                    getView().setSelectionCity(cityAdapter.getPosition(city));
                }
            }
        });
    }

    private void loadDistrice(City city) {
        CityModel.getByParent(city, new LocalCallbackHandler<List<City>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<City> cities) {
                // With no districts, the district spinner is hidden and emptied. The city spinner
                // stays visible.
                if (cities == null || cities.isEmpty()) {
                    getView().hideSpDistrict();
                    districtAdapter.clear();
                    return;
                }
                getView().showSpDistrict();
                districtAdapter.clear();
                districtAdapter.addAll(cities);
            }

            @Override
            public void onCompleted() {
                // Same preselection step for the last level, using user.county against
                // districtAdapter.
                if (!TextUtils.isEmpty(user.county)) {
                    City district = CityModel.getCityById(user.county);
                    getView().setSelectionDistrict(districtAdapter.getPosition(district));
                }
            }
        });
    }


    /**
     * The photos to upload. Each stays null until a setup method runs, and a null file is skipped
     * during submit.
     */
    private File idCardGroupFile;
    private File idCardFaceFile;
    private File idCardBackFile;

    /**
     * Camera target created by createTmpFile. The no-argument setup methods copy it, so they must
     * follow createTmpFile or they store null.
     */
    private File imgTmp;

    public void setupIdCardGroupFile() {
        idCardGroupFile = imgTmp;
    }

    /**
     * Gallery variant: resolves the content Uri from the result Intent into a file path through
     * FileUtil.
     */
    public void setupIdCardGroupFile(Intent data) {
        String path = FileUtil.getPhotoPathByGallery(getView(), data.getData());
        this.idCardGroupFile = new File(path);
    }

    public void setupIdCardFaceFile() {
        idCardFaceFile = imgTmp;
    }

    public void setupIdCardFaceFile(Intent data) {
        String path = FileUtil.getPhotoPathByGallery(getView(), data.getData());
        this.idCardFaceFile = new File(path);
    }

    public void setupIdCardBackFile() {
        idCardBackFile = imgTmp;
    }

    public void setupIdCardBackFile(Intent data) {
        String path = FileUtil.getPhotoPathByGallery(getView(), data.getData());
        this.idCardBackFile = new File(path);
    }

    public File getIdCardGroupFile() {
        return idCardGroupFile;
    }

    public File getIdCardFaceFile() {
        return idCardFaceFile;
    }

    public File getIdCardBackFile() {
        return idCardBackFile;
    }

    /**
     * Asks FileUtil for a camera output path and throws when it comes back empty, which leaves
     * imgTmp unchanged.
     */
    public File createTmpFile() throws Exception {
        String path = FileUtil.getCameraFile(getView());
        if (TextUtils.isEmpty(path)) throw new Exception("Create file is failure!");
        this.imgTmp = new File(path);
        return imgTmp;
    }


    /**
     * First link of the upload chain: group, then face, then back, then saveUser. Each step either
     * uploads its file and moves on in onSuccess, or skips straight on when its file is null. Any
     * failure dismisses progress and ends the chain. Example: with only a face photo chosen, group
     * is skipped, face uploads and sets frontSide, back is skipped, and saveUser runs.
     */
    private void uploadGroupFile() {
        if (idCardGroupFile == null) {
            uploadFaceFile();
        } else {
            // The id comes from UserModel.getCurrentUser(), not from the user passed to submit.
            UserModel.uploadIdCard(UserModel.getCurrentUser().userId, idCardGroupFile, new CallbackHandler<String>() {
                @Override
                public void onError(Throwable e) {
                    getView().dismissProgress();
                    getView().showSubmitFailure("网络错误，上传身份证合影失败");
                }

                @Override
                public void onSuccess(ResponseData<String> data) {
                    // The first item of the response becomes the group photo reference that
                    // saveUser sends.
                    user.idPhoto = data.getFirstData();
                    uploadFaceFile();
                }

                @Override
                public void onFailure(int code, String message) {
                    getView().dismissProgress();
                    getView().showSubmitFailure("上传身份证合影失败,"+message);
                }
            });
        }
    }

    private void uploadFaceFile() {
        if (idCardFaceFile == null) {
            uploadBackFile();
        } else {
            UserModel.uploadIdCard(UserModel.getCurrentUser().userId, idCardFaceFile, new CallbackHandler<String>() {
                @Override
                public void onSuccess(ResponseData<String> data) {
                    user.frontSide = data.getFirstData();
                    uploadBackFile();
                }

                @Override
                public void onFailure(int code, String message) {
                    getView().dismissProgress();
                    getView().showSubmitFailure("上传身份证正面失败," + message);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    getView().dismissProgress();
                    getView().showSubmitFailure("网络错误，上传身份证正面失败");
                }
            });
        }
    }

    private void uploadBackFile() {
        if (idCardBackFile == null) {
            saveUser();
        } else {
            UserModel.uploadIdCard(UserModel.getCurrentUser().userId, idCardBackFile, new CallbackHandler<String>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    getView().dismissProgress();
                    getView().showSubmitFailure("网络错误，上传身份证背面失败");
                }

                @Override
                public void onSuccess(ResponseData<String> data) {
                    user.backSide = data.getFirstData();
                    saveUser();
                }

                @Override
                public void onFailure(int code, String message) {
                    getView().dismissProgress();
                    getView().showSubmitFailure("上传身份证背面失败," + message);
                }
            });
        }
    }

    /**
     * Replaces the held user with the form data, then uploads the chosen photos and saves it.
     */
    public void submit(User user) {
        // Progress is shown once here. Whichever step ends the chain dismisses it, whether on a
        // failure or in saveUser.
        getView().showProgress();

        // The field is replaced first so the upload callbacks write the photo references onto this
        // form user, which saveUser then sends.
        this.user = user;
        uploadGroupFile();
    }

    private void saveUser() {
        // Last step of the chain. It sends the user with whatever photo references the uploads
        // filled in.
        UserModel.identityRealname(user, new CallbackHandler<User>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showSubmitFailure("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<User> data) {
                getView().dismissProgress();
                getView().showSubmitSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showSubmitFailure(message);
            }
        });
    }

}
