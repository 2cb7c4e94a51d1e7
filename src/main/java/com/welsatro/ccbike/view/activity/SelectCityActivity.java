/*
 * Lists cities with a letter header above the first city of each initial. getViewType takes the
 * upper-cased first letter of each city's pinyin and remembers, for each letter, the position that
 * gets the header. CityViewHolder is created per view type and shows the header letter only for
 * title rows. Paging behaviour comes from the load-more list config, and items are read from the
 * presenter's adapter.
 */
package com.welsatro.ccbike.view.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.jude.beam.expansion.list.ListConfig;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.presenter.activityPresenter.SelectCityActivityPresenter;
import com.welsatro.ccbike.view.RecyclerConstant;

import java.util.HashMap;

/**
 * 选择城市界面
 */
@RequiresPresenter(SelectCityActivityPresenter.class)
public class SelectCityActivity extends BaseListActivity<SelectCityActivityPresenter, City> {

    @Override
    protected void initViews() {
    }


    @Override
    public int getLayout() {
        return R.layout.activity_select_city;
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(parent, viewType);
    }

    @Override
    protected ListConfig getConfig() {
        return RecyclerConstant.getloadMoreConfig();
    }

    /**
     * Maps an upper-case initial to the single list position that shows its header. It fills in as
     * getViewType is asked about positions.
     */
    private HashMap<String, Integer> mTitleMap = new HashMap<>();

    /**
     * 有城市标题就为0，没有就为1
     */
    @Override
    public int getViewType(int position) {
        City data = getPresenter().getAdapter().getItem(position);
        // Each city's pinyin must be non-empty for substring(0, 1).
        String title = data.getPinyin().toUpperCase().substring(0, 1);
        // A row is a title if its letter has no stored position yet or it is the stored position
        // itself. Example: beijing at 3 then baoding at 4 stores B at 3, so 3 is a title and 4 a
        // value. Asking about 3 again still gives a title.
        if (!mTitleMap.containsKey(title) || mTitleMap.get(title) == position) {
            mTitleMap.put(title, position);
            return CityViewHolder.VIEW_TYPE_TITLE;
        } else {
            return CityViewHolder.VIEW_TYPE_VALUE;
        }
    }

    private static class CityViewHolder extends BaseViewHolder<City> {
        private TextView mTvCity;
        private TextView mTvTitle;
        private int viewType;

        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_VALUE = 1;

        public CityViewHolder(ViewGroup parent, int viewType) {
            super(parent, R.layout.itemview_city);
            // The view type is fixed when the holder is created, so setData only reads it.
            this.viewType = viewType;
            mTvTitle = $(R.id.tv_title);
            mTvCity = $(R.id.tv_city);
        }

        @Override
        public void setData(City city) {
            mTvCity.setText(city.regionName);
            // Only title rows set the header to visible. Value rows leave it as the layout defines
            // it.
            if (viewType == VIEW_TYPE_TITLE) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(String.valueOf(city.getPinyin().toUpperCase().charAt(0)));
            }
        }
    }


}
