// Stand-in for the ad SDK's UrlChecker (com.youdao.sdk.other), whose code is not in this project.
package com.youdao.sdk.other;

public class UrlChecker {
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
