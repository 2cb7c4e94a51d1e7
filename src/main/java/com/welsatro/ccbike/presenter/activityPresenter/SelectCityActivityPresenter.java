/*
 * Loads the city list as soon as the view is created and passes the result to the list base
 * class's refresh subscriber, which receives both the data and any failure.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CityModel;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.presenter.BaseListActivityPresenter;
import com.welsatro.ccbike.view.activity.SelectCityActivity;

import java.util.List;

public class SelectCityActivityPresenter extends BaseListActivityPresenter<SelectCityActivity,City> {
    @Override
    protected void onCreateView(@NonNull SelectCityActivity view) {
        super.onCreateView(view);
        loadCities();
    }

    private void loadCities(){
        CityModel.getCities(new LocalCallbackHandler<List<City>>() {
            @Override
            public void onError(Throwable e) {
                // The error is printed and still forwarded, so the base list presenter can react
                // to the failure too.
                e.printStackTrace();
                getRefreshSubscriber().onError(e);
            }

            @Override
            public void onNext(List<City> cities) {
                getRefreshSubscriber().onNext(cities);
            }
        });
    }
}
