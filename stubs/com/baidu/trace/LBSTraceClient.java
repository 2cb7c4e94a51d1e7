// Stand-in for the Baidu trace SDK's LBSTraceClient. It talks to the stub server's trace service
// (trace.php in stubs/server) over HTTP on a background thread; every callback runs on
// the main thread.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.entity.AroundSearchRequest;
import com.baidu.trace.api.entity.AroundSearchResponse;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsatro.ccbike.model.rest.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Sends around-search, history and upload requests as form posts to the trace service, each on its
 * own background thread, and hands the parsed reply to the listener on the main thread; a failed
 * request is parsed from a made-up reply with status 1. Unlike the Baidu SDK, the trace and gather
 * calls contact nothing and at once report success with code 0.
 */
public class LBSTraceClient {
    private static final Gson GSON = new Gson();
    private static final String SUCCESS = "成功";
    private final Handler handler = new Handler(Looper.getMainLooper());

    private interface Reply<T> {
        void on(T response);
    }

    public LBSTraceClient(Context context) {
    }

    public void aroundSearchEntity(AroundSearchRequest request, final OnEntityListener listener) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("latitude", request.getCenter().latitude);
        form.put("longitude", request.getCenter().longitude);
        form.put("radius", request.getRadius());
        form.put("page_index", request.getPageIndex());
        form.put("page_size", request.getPageSize());
        post("around", form, AroundSearchResponse.class, new Reply<AroundSearchResponse>() {
            @Override
            public void on(AroundSearchResponse response) {
                listener.onAroundSearchCallback(response);
            }
        });
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("entity_name", request.getEntityName());
        form.put("start_time", request.getStartTime());
        form.put("end_time", request.getEndTime());
        form.put("page_index", request.getPageIndex());
        form.put("page_size", request.getPageSize());
        post("history", form, HistoryTrackResponse.class, new Reply<HistoryTrackResponse>() {
            @Override
            public void on(HistoryTrackResponse response) {
                listener.onHistoryTrackCallback(response);
            }
        });
    }

    /**
     * Uploads one gathered point of the entity (locTime in unix seconds); nothing is reported back.
     */
    public void uploadLocation(String entityName, double latitude, double longitude, long locTime) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("entity_name", entityName);
        form.put("latitude", latitude);
        form.put("longitude", longitude);
        form.put("loc_time", locTime);
        post("track", form, JsonObject.class, null);
    }

    /**
     * Only posts the bind and start callbacks with success; unlike the Baidu SDK, no service is
     * bound here.
     */
    public void startTrace(final OnTraceListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBindServiceCallback(0, SUCCESS);
                listener.onStartTraceCallback(0, SUCCESS);
            }
        });
    }

    public void stopTrace(final OnTraceListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(0, SUCCESS);
            }
        });
    }

    /**
     * Reports success only; the Baidu SDK then collects positions itself, while here points reach
     * the service only through uploadLocation.
     */
    public void startGather(final OnTraceListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(0, SUCCESS);
            }
        });
    }

    public void stopGather(final OnTraceListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(0, SUCCESS);
            }
        });
    }

    /**
     * Posts the form to trace.php?m=method; a failed request gives a reply with status 1.
     */
    private <T> void post(final String method, final Map<String, Object> form, final Class<T> type, final Reply<T> reply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = GSON.fromJson(request(method, form), type);
                } catch (Exception e) {
                    JsonObject error = new JsonObject();
                    error.addProperty("status", 1);
                    error.addProperty("message", String.valueOf(e));
                    result = GSON.fromJson(error, type);
                }
                final T response = result;
                if (reply != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reply.on(response);
                        }
                    });
                }
            }
        }, "LBSTraceClient").start();
    }

    private static String request(String method, Map<String, Object> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> field : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        String base = System.getProperty("ccbike.server", ServerConfig.BASE_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "trace.php?m=" + method).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").next();
            }
        } finally {
            connection.disconnect();
        }
    }
}
