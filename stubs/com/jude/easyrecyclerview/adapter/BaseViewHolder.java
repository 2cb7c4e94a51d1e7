// Stand-in for EasyRecyclerView's BaseViewHolder: inflates a row layout into its parent list and
// looks up the row's views with $(id); setData(item) is called on each bind.
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    protected <V extends View> V $(int id) {
        return itemView.findViewById(id);
    }

    /** Shows one item; the base shows nothing. */
    public void setData(M data) {
    }
}
