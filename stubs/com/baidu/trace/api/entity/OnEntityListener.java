// Stand-in for the Baidu trace SDK's OnEntityListener: called on the main thread.
package com.baidu.trace.api.entity;

public abstract class OnEntityListener {
    public abstract void onAroundSearchCallback(AroundSearchResponse response);
}
