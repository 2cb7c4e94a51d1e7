// Stand-in for the Baidu trace SDK's SortType: the trace service returns points oldest first.
package com.baidu.trace.model;

public enum SortType {
    asc
}
