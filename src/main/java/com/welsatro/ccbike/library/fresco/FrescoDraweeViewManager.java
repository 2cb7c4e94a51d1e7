/*
 * Points a Fresco SimpleDraweeView at a network address or a local file, and clears the view when
 * given nothing.
 */
package com.welsatro.ccbike.library.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsatro.ccbike.model.rest.RestClient;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * Fresco 显示图片
 */
public class FrescoDraweeViewManager {

    /**
     * 显示网络图片. 空地址清空图片; 不带 scheme 的地址 (服务器返回的 "upload/x.png") 按服务器地址补全
     */
    public static void display(SimpleDraweeView view, String url) {
        if (TextUtils.isEmpty(url)) {
            // A null controller removes whatever image the view was showing.
            view.setController(null);
            return;
        }
        if (Uri.parse(url).getScheme() == null) {
            url = HttpUrl.parse(RestClient.getBaseUrl()).resolve(url).toString();
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * 显示本地图片
     */
    public static void display(SimpleDraweeView view, File file) {
        if (file == null) {
            view.setController(null);
            return;
        }
        view.setImageURI(Uri.fromFile(file));
    }
}
