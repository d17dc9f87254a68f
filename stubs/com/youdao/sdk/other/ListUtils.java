// Stand-in for the ad SDK's ListUtils (com.youdao.sdk.other), whose code is not in this project.
package com.youdao.sdk.other;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ListUtils {
    public static String join(List<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    public static List<String> distinct(List<String> items) {
        return new ArrayList<String>(new LinkedHashSet<String>(items));
    }
}
