// Stand-in for the Baidu trace SDK's AroundSearchResponse, parsed from the trace service's JSON.
package com.baidu.trace.api.entity;

import java.util.List;

public class AroundSearchResponse {
    private int status;
    private String message;
    private List<EntityInfo> entities;

    public int getStatus() {
        return status;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return "AroundSearchResponse [status=" + status + ", message=" + message + ", size="
                + (entities == null ? 0 : entities.size()) + "]";
    }
}
