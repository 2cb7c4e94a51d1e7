/*
 * Builds one Retrofit service shared through the static instance: an OkHttp client that adds a
 * token header to every call, Gson with a custom PayReq deserializer, and the RxJava call adapter
 * so service methods return Observables. The base URL is read once in the constructor, so changing
 * the system property later only affects getBaseUrl callers, not the service.
 */
package com.welsatro.ccbike.model.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.wxapi.WXPayReqDeserializer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description:网络请求客户端，服务器地址取自系统属性 ccbike.server，默认 ServerConfig.BASE_URL
 */
public class RestClient {
    public static final RestClient instance = new RestClient();

    public final RestAPIService service;

    private RestClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 每个请求带上登录时保存的 token，服务器据此判断账号是否在别处登录
                        Request request = chain.request().newBuilder()
                                .header("token", PreferencesModel.getUserToken())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PayReq.class, new WXPayReqDeserializer())
                .create();
        service = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RestAPIService.class);
    }

    public static String getBaseUrl() {
        // Retrofit requires this base URL to end with "/", which also lets resolve() and the
        // "sms.php" concatenation elsewhere form correct paths.
        return System.getProperty("ccbike.server", ServerConfig.BASE_URL);
    }
}
