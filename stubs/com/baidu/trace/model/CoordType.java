// Stand-in for the Baidu trace SDK's CoordType: the trace service keeps bd09ll points only.
package com.baidu.trace.model;

public enum CoordType {
    bd09ll
}
