// Stand-in for EasyRecyclerView's RecyclerArrayAdapter: a list of items bound through
// BaseViewHolder.setData, with item clicks and load-more (asked for when the last row is bound).
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final List<T> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    /** A load-more request is out; no other is made until resumeMore or stopMore. */
    private boolean loadingMore;
    /** No more pages (or the last load failed) until resumeMore. */
    private boolean noMore;

    /** The context is not kept: rows inflate from their parent list. */
    public RecyclerArrayAdapter(Context context) {
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    public final int getItemViewType(int position) {
        return getViewType(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                        itemClickListener.onItemClick(pos);
                    }
                }
            });
        }
        if (position == items.size() - 1 && loadMoreListener != null && !loadingMore && !noMore) {
            loadingMore = true;
            // Posted, since the listener may change the items while the list is laying out.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** A null collection adds nothing. */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Turns load-more on: the listener is called when the last row is shown. */
    public void setMore(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Stops asking for more until resumeMore. */
    public void stopMore() {
        noMore = true;
        loadingMore = false;
    }

    /** Allows the next load-more request (after a page arrived or a refresh). */
    public void resumeMore() {
        noMore = false;
        loadingMore = false;
    }
}
