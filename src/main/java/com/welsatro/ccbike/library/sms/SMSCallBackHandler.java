/*
 * Result of a verification-code send: success, or failure with a message to show.
 */
package com.welsatro.ccbike.library.sms;

/**
 * 短信验证码发送结果，在主线程回调
 */
public interface SMSCallBackHandler {
    void success();

    void failure(String message);
}
