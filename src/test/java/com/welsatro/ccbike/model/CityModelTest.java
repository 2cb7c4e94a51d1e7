/*
 * Exercises CityModel's region lookups and DBManager's city table on the ServerTest fixture.
 * Callback results are pulled into the test through small arrays and await, then checked. Ids 44,
 * 4403 and 440305 nest under the top level 中国, and an unknown id gives null. The city list opens
 * with 北京市, and a city built with a null first argument still saves and reads back by its id.
 */
package com.welsatro.ccbike.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welsatro.ccbike.ServerTest;
import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.model.db.DBManager;

import org.junit.Test;

import java.util.List;

/** Regions come from the shipped data file through the city table. */
public class CityModelTest extends ServerTest {

    /**
     * Children of parent, null meaning the top level. onNext stores the list and onCompleted
     * stores a flag, both in one array the anonymous handler can write; await blocks on the flag,
     * so the list is read only after completion.
     */
    private static List<City> children(City parent) {
        final Object[] got = new Object[2];
        CityModel.getByParent(parent, new LocalCallbackHandler<List<City>>() {
            @Override
            public void onNext(List<City> cities) {
                got[0] = cities;
            }

            @Override
            public void onCompleted() {
                got[1] = Boolean.TRUE;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        await(() -> got[1] != null);
        @SuppressWarnings("unchecked")
        List<City> cities = (List<City>) got[0];
        return cities;
    }

    @Test
    public void countryProvinceCityDistrict() {
        List<City> countries = children(null);
        assertEquals("中国", countries.get(0).regionName);
        List<City> provinces = children(countries.get(0));
        // indexOf looks up the province with id 44 among the children; were it missing, -1 would
        // make get throw.
        City guangdong = provinces.get(provinces.indexOf(CityModel.getCityById("44")));
        List<City> cities = children(guangdong);
        assertTrue(cities.contains(CityModel.getCityById("4403")));
        assertTrue(children(CityModel.getCityById("4403")).contains(CityModel.getCityById("440305")));
        assertEquals(null, CityModel.getCityById("nope"));
    }

    @Test
    public void citiesAreSortedByPinyin() {
        final List<?>[] got = new List<?>[1];
        CityModel.getCities(new LocalCallbackHandler<List<City>>() {
            @Override
            public void onNext(List<City> cities) {
                got[0] = cities;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        // No onCompleted here: the wait ends as soon as onNext has stored the list.
        await(() -> got[0] != null);
        City first = (City) got[0].get(0);
        assertEquals("北京市", first.regionName);
        assertTrue(first.getPinyin().startsWith("bei"));
    }

    @Test
    public void aCityWithoutARegionIdIsSaved() {
        DBManager.instance.save(new City(null, "99", "新城区", "3", "xinchengqu"));
        assertEquals("新城区", DBManager.instance.queryCity("99").get(0).regionName);
    }
}
