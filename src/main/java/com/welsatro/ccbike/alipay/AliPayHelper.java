/*
 * Builds an Alipay order string from an AliPayOrder, runs PayTask.payV2 on a new background
 * thread, and maps the returned resultStatus to one of three callback methods, run on the
 * activity's UI thread.
 */
package com.welsatro.ccbike.alipay;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;
import java.util.Map;

/**
 * 支付宝支付. 订单串只含订单本身的键值对, 不做签名 (应用里没有商户密钥)
 */
public class AliPayHelper {

    public interface AliPayResultCallback {
        void success();

        void failure();

        void paying();
    }

    /**
     * payV2 会阻塞, 所以在后台线程调用; 结果回到主线程: 9000 成功, 8000 处理中, 其余失败
     */
    public static void pay(final Activity activity, AliPayOrder order, final AliPayResultCallback callback) {
        // Text fields are URI-encoded, and the amount is formatted with Locale.US to two decimals,
        // so 12.5 becomes "12.50" with a dot under any device locale.
        final String orderInfo = "out_trade_no=" + Uri.encode(order.orderNum)
                + "&subject=" + Uri.encode(order.orderName)
                + "&body=" + Uri.encode(order.orderDesc)
                + "&total_amount=" + String.format(Locale.US, "%.2f", order.price)
                + "&notify_url=" + Uri.encode(order.notifyUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // A missing resultStatus gives null, which matches neither code and ends in
                // failure().
                final String status = result.get("resultStatus");
                // The callbacks run on the UI thread, so they may touch views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            callback.success();
                        } else if ("8000".equals(status)) {
                            callback.paying();
                        } else {
                            callback.failure();
                        }
                    }
                });
            }
        }).start();
    }
}
