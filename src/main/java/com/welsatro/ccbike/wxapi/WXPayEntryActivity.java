/*
 * Receives the WeChat payment result. onCreate lets the WeChat API parse the launching intent with
 * this activity as handler. onResp then maps the response code to the static callback's success,
 * cancle or failure, passing this activity. The callback is a static field shared by every
 * instance; when it is null the screen simply closes.
 */
package com.welsatro.ccbike.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: 微信支付完成后打开它, 结果交给 WXSDKHelper.pay 设置的 callback, callback 负责 finish
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Public and static, so the payment code can set it before WeChat opens this activity. It
     * stays set until it is replaced.
     */
    public static WXPayResultCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXContact.APP_ID);
        // 不是微信发来的结果就直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    /**
     * Requests sent by WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 成功, -2 用户取消, 其余失败
     */
    @Override
    public void onResp(BaseResp resp) {
        // With no callback, nothing else would close this screen, so it finishes here.
        if (callback == null) {
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.success(this);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.cancle(this);
        } else {
            callback.failure(this);
        }
    }
}
