/*
 * Generic envelope for server replies: a message, a list of data items, extra params, a success
 * flag and a code.
 */
package com.welsatro.ccbike.model;

import java.util.List;
import java.util.Map;

/**
 * The no-arg constructor leaves success false and code 200; the list constructor marks success
 * true.
 */
public class ResponseData<T> {
    private String message;
    private List<T> data;
    private Map<String, Object> params;
    /**
     * 请求结果
     */
    private boolean success;
    /**
     * 默认为200
     */
    private int code = 200;

    public ResponseData() {
    }

    public ResponseData(List<T> data) {
        this.success = true;
        this.data = data;
    }


    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }

    public boolean isDataEmpty() {
        return data == null || data.isEmpty();
    }

    public boolean isDataNotEmpty() {
        return data != null && !data.isEmpty();
    }

    public T getFirstData() {
        // Returns null for a null or empty list, so callers need no separate emptiness check.
        return isDataNotEmpty() ? data.get(0) : null;
    }


    public int getIntFromParams(String key) {
        if (params != null) {
            if (params.containsKey(key)) {
                // The value must be a Double, and its fraction is dropped, e.g. 3.7 becomes 3;
                // missing params or a missing key give 0.
                return (int) ((double) params.get(key));
            }
        }
        return 0;
    }

    public String getParam(String key) {
        // Missing params or a missing key give an empty string; other values go through toString,
        // so a Double 3 reads as 3.0.
        return params != null && params.containsKey(key) ? params.get(key).toString() : "";
    }


    public int getCode() {
        return code;
    }
}
