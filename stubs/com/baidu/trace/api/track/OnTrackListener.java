// Stand-in for the Baidu trace SDK's OnTrackListener: called on the main thread.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public abstract void onHistoryTrackCallback(HistoryTrackResponse response);
}
