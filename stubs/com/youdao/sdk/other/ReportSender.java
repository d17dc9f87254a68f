// Stand-in for the ad SDK's ReportSender (com.youdao.sdk.other), whose code is not in this project:
// sends a tracking report (GET, or a form POST when there are parameters) on a background thread; failures are only logged.
package com.youdao.sdk.other;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ReportSender {
    public static void send(final String url, Context context, final Map<String, String> params) {
        if (!UrlChecker.isHttpUrl(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (params != null && !params.isEmpty()) {
                        StringBuilder body = new StringBuilder();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (body.length() > 0) {
                                body.append('&');
                            }
                            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    DebugLog.debug("report " + url + " answered " + connection.getResponseCode());
                } catch (Exception e) {
                    DebugLog.warn("report " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
