/*
 * Shares a web page or an image to Yixin through two chainable receptor classes. Each receptor's
 * share checks its own required fields and then calls send. send builds a fresh IYXAPI with the
 * app id read from the log recorder and asks whether the app is installed. In both branches it
 * only logs what was to be shared and returns false.
 */
package com.youdao.note.utils.social;

import android.graphics.Bitmap;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * 分享到易信。易信的 SDK 此处只能告知是否安装；没有安装时分享失败。
 */
public class YXUtils {

    /**
     * Any Throwable during the lookup is logged and gives null, which is then passed to the SDK
     * factory as the app id.
     */
    private static String readAppId() {
        try {
            return YNoteApplication.getInstance().getLogRecorder().getKey(4);
        } catch (Throwable e) {
            L.e(YXUtils.class, "no app id: " + e);
            return null;
        }
    }

    /**
     * Creates a new IYXAPI on every call; nothing is cached between shares.
     */
    public static IYXAPI getIYXAPI() {
        return YXAPIFactory.createYXAPI(YNoteApplication.getInstance(), readAppId());
    }

    /**
     * 发送到易信（好友或朋友圈）；易信不在时返回 false
     */
    private static boolean send(String what, boolean timeline) {
        if (!getIYXAPI().isYXAppInstalled()) {
            L.d(YXUtils.class, "yixin not installed, " + what + " not shared");
            return false;
        }
        // The timeline flag only changes the log text, e.g. "yixin can not take image u to
        // timeline".
        L.d(YXUtils.class, "yixin can not take " + what + (timeline ? " to timeline" : ""));
        return false;
    }

    /**
     * 网页分享
     */
    public static class YXShareReceptor {
        private String mUrl;

        private String mTitle;

        private String mDescription;

        private byte[] mThumbData;

        /**
         * Setters return this so calls chain, e.g. new
         * YXShareReceptor().setUrl(u).setThumbData(b).share(false).
         */
        public YXShareReceptor setUrl(String url) {
            mUrl = url;
            return this;
        }

        public YXShareReceptor setTitle(String title) {
            mTitle = title;
            return this;
        }

        public YXShareReceptor setDescription(String description) {
            mDescription = description;
            return this;
        }

        public YXShareReceptor setThumbData(byte[] thumbData) {
            mThumbData = thumbData;
            return this;
        }

        public boolean share(boolean timeline) {
            // The URL and thumbnail bytes are required. Title and description may be null; they
            // then appear as "null" in the logged text.
            if (mUrl == null || mThumbData == null) {
                return false;
            }
            return send("page " + mTitle + " (" + mUrl + ") " + mDescription, timeline);
        }
    }

    /**
     * 图片分享
     */
    public static class YXImageShareRecepter {
        private String mImageUrl;

        private Bitmap mThumb;

        public YXImageShareRecepter setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public YXImageShareRecepter setThumb(Bitmap thumb) {
            mThumb = thumb;
            return this;
        }

        public boolean share(boolean timeline) {
            // The thumbnail is converted only to check that the conversion yields bytes; the bytes
            // are not kept. A null image URL or a null conversion result stops the share with
            // false.
            if (mImageUrl == null || ImageUtils.getSnapshotBytes(mThumb) == null) {
                return false;
            }
            return send("image " + mImageUrl, timeline);
        }
    }
}
