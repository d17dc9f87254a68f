// Stand-in for the ad SDK's ImageService (com.youdao.sdk.nativeads), whose code is not in this project:
// fetches the images of an ad on a background thread and answers on the main thread.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads each URL in turn on a new thread, stopping at the first download or decode failure, then
 * posts onFail, or onSuccess with each URL's bitmap, to the main looper; an empty list succeeds
 * with an empty map.
 */
public class ImageService {
    public interface ImageServiceListener {
        void onSuccess(Map<String, Bitmap> bitmaps);

        void onFail();
    }

    public static void get(Context context, final List<String> urls, final ImageServiceListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
                boolean failed = false;
                for (String url : urls) {
                    Bitmap bitmap = load(url);
                    if (bitmap == null) {
                        failed = true;
                        break;
                    }
                    bitmaps.put(url, bitmap);
                }
                final boolean fail = failed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fail) {
                            listener.onFail();
                        } else {
                            listener.onSuccess(bitmaps);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
