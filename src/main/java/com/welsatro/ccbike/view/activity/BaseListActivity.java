package com.welsatro.ccbike.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jude.beam.expansion.BeamBaseActivity;
import com.jude.beam.expansion.list.ListConfig;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.BaseListActivityPresenter;
import com.welsatro.ccbike.widget.MyProgressDialog;

/**
 * 所有列表Activity的父类. The layout must hold an EasyRecyclerView with id recycler. Rows come
 * from getViewHolder and the presenter's adapter holds the items; the presenter loads them itself.
 * List presenters are not BasePresenters, so this extends BeamBaseActivity rather than
 * BaseActivity, and has its own progress dialog and toast.
 */
public abstract class BaseListActivity<P extends BaseListActivityPresenter, M> extends BeamBaseActivity<P> {
    private EasyRecyclerView mListView;
    private MyProgressDialog mProgressDialog;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initViews();

        RecyclerArrayAdapter<M> adapter = new RecyclerArrayAdapter<M>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return getViewHolder(parent, viewType);
            }

            @Override
            public int getViewType(int position) {
                return BaseListActivity.this.getViewType(position);
            }
        };
        if (getConfig().isLoadMore()) {
            adapter.setMore(new RecyclerArrayAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    getPresenter().onLoadMore();
                }
            });
        }
        // Set before the presenter's onCreateView, which may already use the adapter.
        getPresenter().setAdapter(adapter);
        mListView = $(R.id.recycler);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapterWithProgress(adapter);
    }

    // 获取布局
    protected abstract int getLayout();

    // 初始化
    protected abstract void initViews();

    // 每一行的ViewHolder
    protected abstract BaseViewHolder getViewHolder(ViewGroup parent, int viewType);

    // 列表设置
    protected abstract ListConfig getConfig();

    // 行的类型, passed to getViewHolder
    public int getViewType(int position) {
        return 0;
    }

    public View getListView() {
        return mListView;
    }

    // 显示dialog
    public void showProgress() {
        mProgressDialog = new MyProgressDialog(this);
        mProgressDialog.show();
    }

    // 取消dialog
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // 显示toast
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
