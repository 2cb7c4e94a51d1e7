// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android): no Alipay app or gateway is
// here, so every payment answers unpaid with resultStatus "4000" (payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test-only: a test in src/test may set a resultStatus to answer (e.g. "9000"); the app never sets it. */
    public static String testResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus != null ? testResultStatus : "4000";
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "支付宝不可用");
        return result;
    }
}
