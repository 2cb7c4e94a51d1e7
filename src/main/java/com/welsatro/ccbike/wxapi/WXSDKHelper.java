/*
 * Wraps the WeChat open SDK for paying and for sharing an image or a web page to a chat session or
 * the timeline. Each public call builds and registers a fresh IWXAPI and checks that WeChat is
 * installed and recent enough, showing a warning dialog if it is not. Only then does it build a
 * request and hand it to sendReq. Before sending, pay stores its result callback in a static field
 * on WXPayEntryActivity.
 */
package com.welsatro.ccbike.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.utils.FileUtil;

public class WXSDKHelper {

    public static final String WX_APP_ID = WXContact.APP_ID;

    /**
     * 支付
     */
    public static void pay(Context context, PayReq payReq,
                           WXPayResultCallback callback) {
        IWXAPI wxapi = buildWXAPI(context);
        // The checks short-circuit: if WeChat is missing, only the install warning shows and the
        // payment-support check is skipped. Either failure returns without sending and without
        // invoking the callback.
        if (!isInstalledWX(context, wxapi) || !isPaySupported(context, wxapi)) {
            return;
        }
        // Stored in a static field before sendReq. A later pay call overwrites it, so only the
        // most recent callback is kept.
        WXPayEntryActivity.callback = callback;
        wxapi.sendReq(payReq);

    }

    /**
     * 分享图片到好友
     */
    public static boolean shareImageToSession(Context context, Bitmap bitmap) {
        return shareImage(context, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享图片到朋友圈
     */
    public static boolean shareImageToTimeline(Context context, Bitmap bitmap) {
        return shareImage(context, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * scene selects the target scene, session or timeline. Returns false without sending
     * when WeChat is unavailable.
     */
    private static boolean shareImage(Context context, Bitmap bitmap,
                                      int scene) {
        IWXAPI wxapi = buildWXAPI(context);
        if (!isInstalledWX(context, wxapi)) {
            return false;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        int thumbSize = 50;
        // Scales the full bitmap to a 50x50 preview with filtering. This must happen before the
        // bitmap is recycled below.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, thumbSize,
                thumbSize, true);
        // The caller's bitmap is recycled here, so callers must not draw or reuse it after
        // sharing.
        bitmap.recycle();
        msg.thumbData = FileUtil.bmpToByteArray(thumbBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Yields "img" followed by the current time in milliseconds.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        return wxapi.sendReq(req);
    }

    /**
     * 分享网页到好友
     */
    public static boolean shareUrl2Session(Context context, String url,
                                           String title, String content) {
        return shareUrl(context, url, title, content,
                SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享网页到朋友圈
     */
    public static boolean shareUrl2Timeline(Context context, String url,
                                            String title, String content) {
        return shareUrl(context, url, title, content,
                SendMessageToWX.Req.WXSceneTimeline);
    }

    private static boolean shareUrl(Context context, String url, String title,
                                    String content, int scene) {

        IWXAPI wxapi = buildWXAPI(context);

        if (!isInstalledWX(context, wxapi)) {
            return false;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = content;
        // Web page shares always use the launcher icon as their thumbnail, whatever the page
        // shows.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        msg.thumbData = FileUtil.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;

        return wxapi.sendReq(req);
    }

    /**
     * Appends the current millisecond time to type, for example "webpage" plus the millis. A null
     * type yields just the millis, and two calls in the same millisecond with the same type get
     * equal ids.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private static boolean isInstalledWX(Context context, final IWXAPI wxapi) {
        // A WeChat whose supported API level is below Build.MIN_SDK_INT counts as not installed
        // and gets the same install warning.
        boolean isInstalled = wxapi.isWXAppInstalled() && wxapi.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
        if (!isInstalled) {
            SweetAlertDialogManager.createAndShowWarning(context, "提示",
                    "您尚未安装微信，请先安装微信APP！", null);

        }
        return isInstalled;
    }

    private static boolean isPaySupported(Context context, final IWXAPI wxapi) {
        // Payment has its own, separate API threshold, so WeChat can pass the install check yet
        // still fail here with an update warning.
        boolean isPaySupported = (wxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT);
        if (!isPaySupported) {
            SweetAlertDialogManager.createAndShowWarning(context, "提示",
                    "您微信版本太低，请更新微信版本！", null);

        }
        return isPaySupported;
    }

    /**
     * Nothing is cached: each share or pay creates a new IWXAPI and registers the app id again.
     */
    private static IWXAPI buildWXAPI(Context context) {
        IWXAPI wxapi = WXAPIFactory
                .createWXAPI(context, WX_APP_ID,
                        false);
        wxapi.registerApp(WX_APP_ID);
        return wxapi;
    }

}
