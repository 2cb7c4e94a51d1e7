/*
 * Callback that receives the raw ZXing Result produced by decoding.
 */
package com.welsatro.ccbike.library.zxing.decoding;

import com.google.zxing.Result;

public interface DecodeCallbackHandler {
    void handleResult(Result rawResult);
}
