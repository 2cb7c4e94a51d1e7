/*
 * Sends an SMS verification code by posting the phone number to sms.php on the server, with a
 * per-day count kept in preferences as a local cap. The day key and count are read before the
 * request and written only after the server reports success. Network results are posted to the
 * main thread through a Handler, while the over-limit refusal is delivered directly on the calling
 * thread.
 */
package com.welsatro.ccbike.library.sms;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.rest.RestClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:短信验证码，每天最多发送 MAX_COUNT_PER_DAY 条
 */
public class SMSManager {
    private static final int MAX_COUNT_PER_DAY = 10;
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SMSManager createInstance() {
        return new SMSManager();
    }

    public void sendCode(String phone, final SMSCallBackHandler callBack) {
        // A yyyyMMdd key; a stored date from any other day resets the count to 0, so the cap
        // restarts each calendar day.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // e.g. stored date today with count 10 gives 10 and the send is refused; a stored date
        // from yesterday gives 0.
        final int count = today.equals(PreferencesModel.getSMSDate()) ? PreferencesModel.getSMSCount() : 0;
        if (count >= MAX_COUNT_PER_DAY) {
            callBack.failure("今天发送验证码次数已达上限");
            return;
        }
        Request request = new Request.Builder()
                .url(RestClient.getBaseUrl() + "sms.php")
                .post(new FormBody.Builder().add("mobile", phone).build())
                .build();
        // OkHttp runs these callbacks on a background thread, so results go through post() instead
        // of calling the callback directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callBack, false, "网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseData<?> data = new Gson().fromJson(response.body().string(), ResponseData.class);
                if (data != null && data.isSuccess()) {
                    PreferencesModel.saveSMSDate(today);
                    // The count only grows after a success, so failed or refused sends do not use
                    // up the daily allowance.
                    PreferencesModel.saveSMSCount(count + 1);
                    post(callBack, true, null);
                } else {
                    // A response without success shows the server's message, or a generic one when
                    // the body parsed to null.
                    post(callBack, false, data == null ? "发送失败" : data.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the result in a Runnable on the main looper, so callbacks can update views.
     */
    private void post(final SMSCallBackHandler callBack, final boolean success, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.success();
                } else {
                    callBack.failure(message);
                }
            }
        });
    }
}
