/*
 * Lists the user's sport records grouped under month headers, and opens the detail screen when a
 * row is tapped. The presenter pushes records in through setData, which resets the adapter and its
 * header map. getViewType then decides, position by position, whether a row starts a new month.
 * That view type reaches the view holder, which hides or fills the month title and binds the
 * record's fields. All rows share one item layout; a header row is a normal record row whose title
 * line is shown.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.activityPresenter.SportHistoryActivityPresenter;
import com.welsatro.ccbike.utils.NumberUtil;
import com.welsatro.ccbike.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

@RequiresPresenter(SportHistoryActivityPresenter.class)
public class SportHistoryActivity extends BaseRightAnimationActivity<SportHistoryActivityPresenter> {

  /**
   * Owns the record list and the month-to-header-position map that setData clears along with the
   * rows.
   */
  SportRecordAdapter               adapter;
  EasyRecyclerView recyclerView;

  @Override protected void initViews() {

    adapter       = new SportRecordAdapter(this);
    recyclerView = $(R.id.recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // The adapter must be attached before setData is called, since setData only feeds this
    // adapter.
    recyclerView.setAdapterWithProgress(adapter);
  }

  @Override protected int getLayout() {
    return R.layout.activity_sport_history;
  }

  /**
   * Replaces the whole list: old rows and their month headers are cleared before the new ones are
   * added, so calling this again never duplicates rows.
   */
  public void setData(@NonNull List<SportRecord> data) {
    adapter.clear();
    // Without clearing the map, stale month positions from the old list would turn new
    // first-of-month rows into plain rows.
    adapter.titleMap.clear();
    adapter.addAll(data);
    adapter.notifyDataSetChanged();
  }

  private class SportRecordAdapter
      extends RecyclerArrayAdapter<SportRecord> {

    /**
     * Maps a month key from TimeUtil.date2yyyyMM to the position chosen as that month's header
     * row. It fills lazily as getViewType is called, so it depends on the order in which positions
     * are asked about.
     */
    HashMap<String, Integer> titleMap = new HashMap<>();

    SportRecordAdapter(Context context) {
      super(context);
    }

    @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
      return new SportRecordViewHolder(parent, viewType);
    }

    /**
     * Position 0 is always a header. A later row is a plain row only if its month already has a
     * header at a different position. Otherwise it becomes the header and is recorded. Example:
     * positions 0 and 1 in month A and position 2 in month B, asked in order, give header, plain,
     * header.
     */
    @Override public int getViewType(int position) {

      int viewType;

      if (0 == position) {
        viewType = SportRecordViewHolder.VIEW_TYPE_TITLE;
        titleMap.put(getTitle(position), position);
      }
      else {
        String title = getTitle(position);
        // The position check lets the header row itself keep its header type when it is asked
        // about again, for instance after scrolling back to it.
        if (titleMap.containsKey(title) && titleMap.get(title) != position) {
          viewType = SportRecordViewHolder.VIEW_TYPE_VALUE;
        }
        else {
          viewType = SportRecordViewHolder.VIEW_TYPE_TITLE;
          titleMap.put(title, position);
        }
      }

      return viewType;
    }

    /**
     * Month key of the record at this position, used both for grouping and as the header text.
     */
    private String getTitle(int position) {
      SportRecord sportRecord = getItem(position);
      return TimeUtil.date2yyyyMM(sportRecord.getStartTime());
    }
  }

  private class SportRecordViewHolder
      extends BaseViewHolder<SportRecord>
      implements View.OnClickListener {

    /**
     * The adapter returns these as view types, so RecyclerView recycles holders only among rows of
     * the same kind.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_VALUE = 1;

    private SportRecord data;
    private int         viewType;
    private TextView    tvTitle;
    private View imgTypeOutdoor;
    private View imgTypeIndoor;
    private TextView    tvDistance;
    private TextView    tvTime;
    private TextView    tvDuration;
    private TextView    tvPace;

    public SportRecordViewHolder(ViewGroup parent, int viewType) {
      super(parent, R.layout.itemview_sport_history);
      // Fixed for the holder's lifetime; setData reads it to choose between showing and hiding the
      // title.
      this.viewType = viewType;
      tvTitle       = $(R.id.tv_title);
      imgTypeOutdoor         = $(R.id.img_type_outdoor);
      imgTypeIndoor         = $(R.id.img_type_indoor);
      tvDistance    = $(R.id.tv_distance);
      tvTime        = $(R.id.tv_time);
      tvDuration    = $(R.id.tv_duration);
      tvPace        = $(R.id.tv_pace);

      $(R.id.view_history).setOnClickListener(this);
    }

    @Override public void setData(SportRecord newData) {
      super.setData(newData);

      data = newData;

      // Header holders never receive GONE, and holders are reused only within one view type, so
      // their title needs no explicit VISIBLE.
      if (VIEW_TYPE_TITLE == viewType) {
        tvTitle.setText(TimeUtil.date2yyyyMM(newData.getStartTime()));
      }
      else {
        tvTitle.setVisibility(View.GONE);
      }

      // Exactly one of the two type icons is visible, chosen by the record's indoor flag.
      if (newData.isIndoor()) {
        imgTypeIndoor.setVisibility(View.VISIBLE);
        imgTypeOutdoor.setVisibility(View.GONE);
      }
      else {
        imgTypeIndoor.setVisibility(View.GONE);
        imgTypeOutdoor.setVisibility(View.VISIBLE);
      }
      tvDistance.setText(NumberUtil.formatDecimal3(newData.getDistance()));
      tvDuration.setText(TimeUtil.getFormatHHMMSSBySecond(newData.getDuration()));
      tvTime.setText(TimeUtil.date2MMddHHmm(newData.getStartTime()));
      tvPace.setText(SportUtil.formatPace(newData.getPace()));
    }

    @Override public void onClick(View v) {

      Intent intent = new Intent(SportHistoryActivity.this, SportRecordInfoActivity.class);
      // Passes only the record id, under the key "data"; the detail screen loads the record from
      // that id.
      intent.putExtra("data", data.getId());
      startActivity(intent);
    }
  }
}
