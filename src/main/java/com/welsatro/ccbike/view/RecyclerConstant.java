package com.welsatro.ccbike.view;

import com.jude.beam.expansion.list.ListConfig;

/**
 * The list settings the list screens choose from.
 */
public class RecyclerConstant {

    // 不加载更多
    public static ListConfig getUnloadMoreConfig() {
        return new ListConfig(false);
    }

    // 滑到底部时加载更多
    public static ListConfig getloadMoreConfig() {
        return new ListConfig(true);
    }
}
