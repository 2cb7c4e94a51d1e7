/*
 * Lists the user's trips with load-more paging, grouped by month with a header shown on the first
 * trip of each month. getViewType decides for each position whether its row is a title row,
 * recording in mTitleMap which position owns each month. The adapter then builds a TripViewHolder
 * of that type. Each holder formats the trip's start time, distance, pace and duration, and a tap
 * on its history view opens MyTripInfoActivity with the trip as the "data" extra.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.jude.beam.expansion.list.ListConfig;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.activityPresenter.MyTripActivityPresenter;
import com.welsatro.ccbike.utils.TimeUtil;
import com.welsatro.ccbike.view.RecyclerConstant;

import java.util.HashMap;

@RequiresPresenter(MyTripActivityPresenter.class)
public class MyTripActivity extends BaseListActivity<MyTripActivityPresenter, Trip> {
    /**
     * Maps a month title (the trip start time as yyyyMM) to the first adapter position that asked
     * for it. The presenter clears it when a refresh replaces the list.
     */
    public HashMap<String, Integer> mTitleMap = new HashMap<>();

    @Override
    protected void initViews() {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_trip_history;
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new TripViewHolder(parent, viewType);
    }

    @Override
    protected ListConfig getConfig() {
        return RecyclerConstant.getloadMoreConfig();
    }

    /**
     * Returns VIEW_TYPE_TITLE for the position that first claims its month and VIEW_TYPE_VALUE for
     * every other trip in that month.
     */
    @Override
    public int getViewType(int position) {
        Trip data = getPresenter().getAdapter().getItem(position);
        String title = TimeUtil.date2yyyyMM(data.getStartTime());
        // The stored Integer is unboxed for the comparison. The same position asking again still
        // gets VIEW_TYPE_TITLE, so its header survives rebinding.
        if (mTitleMap.containsKey(title) && mTitleMap.get(title) != position) {
            return TripViewHolder.VIEW_TYPE_VALUE;
        } else {
            // A month is only stored when it is new or already owned by this position, so the
            // first position to ask keeps it. For example, take positions 0 and 1 in one month and
            // 2 in the next. Position 0 claims its month as a title, 1 finds 0 stored and becomes
            // a value row, and 2 claims its own month as a title. If 1 were asked before 0, 1
            // would become the title and 0 a value row.
            mTitleMap.put(title, position);
            return TripViewHolder.VIEW_TYPE_TITLE;
        }
    }

    private class TripViewHolder extends BaseViewHolder<Trip> implements View.OnClickListener {
        /**
         * Both types inflate the same itemview_trip layout; they differ only in whether the title
         * text is shown.
         */
        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_VALUE = 1;
        private int mViewType;
        private Trip data;
        private TextView mTvTitle;
        private TextView mTvDistance;
        private TextView mTvTime;
        private TextView mTvDuration;
        private TextView mTvPace;

        public TripViewHolder(ViewGroup parent, int viewType) {
            super(parent, R.layout.itemview_trip);
            // The type is fixed when the holder is created, and RecyclerView only reuses a holder
            // for items of the same view type, so setData can rely on it.
            mViewType = viewType;
            mTvTitle = $(R.id.tv_title);
            mTvDistance = $(R.id.tv_distance);
            mTvTime = $(R.id.tv_time);
            mTvDuration = $(R.id.tv_duration);
            mTvPace = $(R.id.tv_pace);
            $(R.id.view_history).setOnClickListener(this);
        }

        @Override
        public void setData(Trip data) {
            this.data = data;
            if (mViewType == VIEW_TYPE_TITLE) {
                mTvTitle.setText(TimeUtil.date2yyyyMM(data.getStartTime()));
            } else {
                // Hiding is enough here because a holder never changes type, so a title holder
                // never receives a hidden title.
                mTvTitle.setVisibility(View.GONE);
            }
            mTvTime.setText(TimeUtil.date2MMddHHmm(data.getStartTime()));
            // Distance, pace and duration are held as strings and parsed on every bind, so a value
            // that is not numeric throws during binding. Distance is parsed and printed back, so
            // "3.50" shows as 3.5.
            mTvDistance.setText(String.valueOf(Double.parseDouble(data.distance)));
            mTvPace.setText(SportUtil.formatPace(Double.parseDouble(data.pace)));
            mTvDuration.setText(TimeUtil.getFormatHHMMSSBySecond(Integer.parseInt(data.duration)));
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyTripActivity.this, MyTripInfoActivity.class);
            // Trip is passed whole through the intent, so putExtra accepts it only as a
            // Serializable or Parcelable.
            intent.putExtra("data", data);
            startActivity(intent);
        }
    }

}
