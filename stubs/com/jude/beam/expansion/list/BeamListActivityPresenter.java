// Stand-in for the Beam MVP library's list presenter: owns the list's adapter and two reusable
// receivers of loaded pages, one that replaces the items (refresh) and one that appends (more).
package com.jude.beam.expansion.list;

import com.jude.beam.bijection.Presenter;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import rx.Observer;

public class BeamListActivityPresenter<T, M> extends Presenter<T> {
    private RecyclerArrayAdapter<M> adapter;

    /** Replaces the items. An error keeps them and pauses load-more until the next refresh. */
    private final Observer<List<M>> refreshSubscriber = new Observer<List<M>>() {
        @Override
        public void onNext(List<M> list) {
            adapter.clear();
            adapter.addAll(list);
            adapter.resumeMore();
        }

        @Override
        public void onError(Throwable e) {
            adapter.stopMore();
            // Hides the list's first-load progress even though nothing arrived.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCompleted() {
        }
    };

    /** Appends a page; null means there are no more pages. */
    private final Observer<List<M>> moreSubscriber = new Observer<List<M>>() {
        @Override
        public void onNext(List<M> list) {
            if (list == null) {
                adapter.stopMore();
            } else {
                adapter.resumeMore();
                adapter.addAll(list);
            }
        }

        @Override
        public void onError(Throwable e) {
            adapter.stopMore();
        }

        @Override
        public void onCompleted() {
        }
    };

    /** Given by the view when it builds its list, before onCreateView. */
    public void setAdapter(RecyclerArrayAdapter<M> adapter) {
        this.adapter = adapter;
    }

    public RecyclerArrayAdapter<M> getAdapter() {
        return adapter;
    }

    public Observer<List<M>> getRefreshSubscriber() {
        return refreshSubscriber;
    }

    public Observer<List<M>> getMoreSubscriber() {
        return moreSubscriber;
    }

    public void onRefresh() {
    }

    public void onLoadMore() {
    }
}
