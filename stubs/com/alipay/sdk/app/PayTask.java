// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no payment can be made here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Unpaid: resultStatus "6001" (the payment was cancelled), unless a test called setPaidForTest:
 * then, as Alipay does, the payment is reported to the order's notify_url (trade_status
 * TRADE_SUCCESS) and the answer is "9000".
 */
public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether payments go through. */
    public static synchronized void setPaidForTest(boolean pay) {
        paid = pay;
    }

    /**
     * The order's signature is not checked and showLoading is ignored; the Alipay SDK hands the
     * signed order to Alipay, which takes the payment from the user.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean pay;
        synchronized (PayTask.class) {
            pay = paid;
        }
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            String[] kv = pair.split("=", 2);
            order.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, String> result = new HashMap<>();
        if (pay && notify(order)) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\""
                    + order.get("out_trade_no") + "\",\"total_amount\":\"" + order.get("total_amount") + "\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }

    /** Tells the order's notify_url that it was paid; whether it answered "success". */
    private static boolean notify(Map<String, String> order) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), StandardCharsets.UTF_8)
                        + "&total_amount=" + order.get("total_amount")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return "success".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
