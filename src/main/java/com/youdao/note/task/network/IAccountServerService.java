/*
 * Declares a Retrofit service that fetches the login verification-code image as a Bitmap, and a
 * holder that builds and caches one service per host. Each service gets its own cookie jar, which
 * keeps response cookies per host. When a response carries YNOTE_URS_VERIFY, the jar stores its
 * value in the application, where AccountServerLoginTask later reads it for the login request's
 * Cookie header.
 */
package com.youdao.note.task.network;

import android.graphics.Bitmap;

import com.youdao.note.YNoteApplication;
import com.youdao.note.task.network.convertor.BitmapConverterFactory;
import com.youdao.note.utils.network.YNoteHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;

public interface IAccountServerService {
    @Streaming
    @GET("/login/acc/urs/verify/get?product=YNOTE")
    Call<Bitmap> getLoginVerificationCodeImage(@Header("YNOTE_URS_VERIFY") String vcodeCookie);

    class Instance {
        /**
         * instance and host form the cache together: host records which host setting the current
         * instance was built for.
         */
        static IAccountServerService instance;
        static String host;

        /**
         * Created lazily on the first call and reused afterwards, until the host setting changes.
         */
        public static IAccountServerService get() {
            // A rebuild happens when there is no instance yet or the host setting has changed. The
            // new service gets a new client and an empty cookie store, so cookies held by the old
            // one are dropped.
            if (instance == null || !YNoteApplication.getInstance().getHost().equals(host)) {
                host = YNoteApplication.getInstance().getHost();
                instance = newAccountServerService();
            }
            return instance;
        }

        public static IAccountServerService newAccountServerService() {
            YNoteHttpClient ynoteOkClient = new YNoteHttpClient(new CookieJar() {
                // 使用一个HashMap来保存Cookie
                private final HashMap<String, List<okhttp3.Cookie>> cookieStore = new HashMap<>();

                @Override
                public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
                    for (Cookie cookie : cookies) {
                        // Only the first YNOTE_URS_VERIFY cookie is copied to the application; all
                        // cookies of the response are still stored below.
                        if (cookie.name().equals("YNOTE_URS_VERIFY")) {
                            YNoteApplication.getInstance().setVCodeCookie(cookie.value());
                            break;
                        }
                    }
                    cookieStore.put(url.host(), cookies);
                }

                @Override
                public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
                    List<okhttp3.Cookie> cookies = cookieStore.get(url.host());
                    // A host with no saved cookies gets an empty list, so OkHttp sends no Cookie
                    // header for it.
                    return cookies == null ? new ArrayList<>() : cookies;
                }
            });
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://" + YNoteApplication.getInstance().getHost())
                    .addConverterFactory(BitmapConverterFactory.create())
                    .client(ynoteOkClient.mOkClient)
                    // the image is shown from the callback: deliver it on the main thread
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .build();
            return retrofit.create(IAccountServerService.class);
        }
    }
}
