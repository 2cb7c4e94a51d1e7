// Stand-in for the Beam MVP library's list settings: here only whether the list loads more
// pages when scrolled to its end.
package com.jude.beam.expansion.list;

public class ListConfig {
    private final boolean loadMore;

    public ListConfig(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public boolean isLoadMore() {
        return loadMore;
    }
}
