/*
 * List screen for Message items. BaseListActivity supplies the list, with paging set by
 * RecyclerConstant's unload-more configuration. Each row is bound by MessageViewHolder.
 */
package com.welsatro.ccbike.view.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.jude.beam.expansion.list.ListConfig;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.bean.Message;
import com.welsatro.ccbike.presenter.activityPresenter.MyMessageActivityPresenter;
import com.welsatro.ccbike.view.RecyclerConstant;

import java.util.HashMap;

@RequiresPresenter(MyMessageActivityPresenter.class)
public class MyMessageActivity extends BaseListActivity<MyMessageActivityPresenter, Message> {



    HashMap<String, Integer> mTitleMap = new HashMap<>();

    @Override
    protected void initViews() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_message;
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder, whatever the view type is.
        return new MessageViewHolder(parent,viewType);
    }

    @Override
    protected ListConfig getConfig() {
        return RecyclerConstant.getUnloadMoreConfig();
    }

    private class MessageViewHolder extends BaseViewHolder<Message> {

        private TextView mTvTitle;
        private TextView mTvPace;
        private TextView mTvTime;
        private TextView mTvDistance;
        private TextView mTvDuration;

        private int mViewType;

        /**
         * Inflates itemview_message and looks up only the title and time views. The other text
         * fields stay null.
         */
        public MessageViewHolder(ViewGroup parent, int viewType) {
            super(parent, R.layout.itemview_message);
            mTvTitle = $(R.id.tv_title);
            mTvTime = $(R.id.tv_time);
        }

        @Override
        public void setData(Message data) {
            mTvTitle.setText(data.title);
            mTvTime.setText(data.time);
        }
    }
}
