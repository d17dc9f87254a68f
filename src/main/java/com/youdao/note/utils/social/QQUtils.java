/*
 * Sends content to QQ and Qzone in two ways. The static share overloads check that the QQ package
 * is installed and pass the payload as Intent extras to dedicated share activities. The nested
 * receptor builders instead fill a Bundle and hand it straight to the Tencent SDK. Both receptors
 * get their SDK instance from getAPI on every share. A receptor is used by setting fields through
 * its chained setters, then calling share with the hosting activity and an IUiListener that
 * receives the SDK's result.
 */
package com.youdao.note.utils.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.qqapi.ShareImageToQQActivity;
import com.youdao.note.qqapi.ShareToQQActivity;
import com.youdao.note.utils.PkgDownloadUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

import java.io.IOException;
import java.util.ArrayList;

public class QQUtils {

    /**
     * Each call asks the SDK for a Tencent instance. The app id is read by index from the log
     * recorder's key store, and the application is the context.
     */
    public static Tencent getAPI() {
        YNoteApplication yNote = YNoteApplication.getInstance();
        String qqId = yNote.getLogRecorder().getKey(2);
        return Tencent.createInstance(qqId, yNote);
    }

    /**
     * 拉起分享图片到QQ的界面，未安装QQ时给出提示。
     * @param context
     * @param imageUrl
     */
    public static void share(Context context, String imageUrl, boolean isQzone) {
        // When QQ is missing no activity starts and the user only sees a toast; the image URL is
        // dropped.
        if(isInstalled()) {
            Intent intent = new Intent(context, ShareImageToQQActivity.class);
            // These key strings are the only link to the receiving activity, so a key renamed here
            // but not where it is read arrives as a missing extra.
            intent.putExtra("image_url", imageUrl);
            intent.putExtra("is_qzone", isQzone);
            context.startActivity(intent);
        } else {
            UIUtilities.showToast(context, R.string.not_install_qq_client);
        }
    }

    /**
     * 分享网络链接
     *
     * @param context
     * @param url
     * @param title
     * @param description
     * @param thumbBitmap
     * @param isQzone
     */
    public static void share(Context context, String url, String title, String description,
                             Bitmap thumbBitmap, boolean isDir, boolean isQzone) {
        if(isInstalled()) {
            // The link share carries url, title, description, the thumbnail Bitmap as a Parcelable
            // extra, and the two flags. Null values are put as they are.
            Intent intent = new Intent(context, ShareToQQActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("thunb_bitmap", thumbBitmap);
            intent.putExtra("is_qzone", isQzone);
            intent.putExtra("is_dir", isDir);
            context.startActivity(intent);
        } else {
            UIUtilities.showToast(context, R.string.not_install_qq_client);
        }
    }

    /**
     * Detection uses only the QQ package name, so it reveals nothing about which features the
     * installed client supports.
     */
    public static boolean isInstalled() {
        return PkgDownloadUtils.isPackageInstalled("com.tencent.mobileqq");
    }

    /**
     * Link-share builder. Title and description start as empty strings, url and thumbnail as null,
     * and each setter returns this so calls can be chained.
     */
    public static class QQShareReceptor {
        private static final String EMPTY_STRING = "";

        private String mUrl;
        private String mTitle = EMPTY_STRING;
        private String mDescription = EMPTY_STRING;
        private Bitmap mBitmap = null;

        public QQShareReceptor setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public QQShareReceptor setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public QQShareReceptor setDescription(String des) {
            this.mDescription = des;
            return this;
        }

        public QQShareReceptor setThumb(Bitmap bitmap) {
            this.mBitmap = bitmap;
            return this;
        }

        /**
         * The thumbnail is written to a temp file before the SDK call. If the save fails,
         * snippetUrl becomes null. Both branches pass the file on when it was saved.
         */
        public void share(boolean isQzone, Activity activity, IUiListener qqShareCallback) {
            YNoteApplication yNote = YNoteApplication.getInstance();
            DataSource dataSource = yNote.getDataSource();
            Bundle params = new Bundle();
            // The name is prefixed with the current time in milliseconds, so each share gets its
            // own temp path, for example 123qq_share.jpg when the clock reads 123.
            String snippetUrl = dataSource.getTempFileCache().getAbsolutePath(
                    System.currentTimeMillis() + "qq_share.jpg");
            try {
                ImageUtils.saveBitmap(snippetUrl, mBitmap);
            } catch (IOException e) {
                // Nulling the path makes both branches below skip the image instead of pointing
                // the SDK at a file that was not written.
                UIUtilities.checkException(yNote, e);
                snippetUrl = null;
            }

            Tencent api = getAPI();
            // Qzone takes images as a list under imageUrl, while QQ takes one local path under
            // imageLocalUrl. Both use the same req_type and the same title, summary and targetUrl
            // keys.
            if (isQzone) {// 分享给QQ空间
                // 分享的内容格式为图文
                params.putInt("req_type", 1);
                params.putString("title", mTitle);
                params.putString("summary", mDescription);
                params.putString("targetUrl", mUrl);// 这条分享消息被好友点击后的跳转URL
                // When no thumbnail was saved an empty list is still put, so the imageUrl key is
                // present in every Qzone request.
                ArrayList<String> imgList = new ArrayList<String>();
                if (!TextUtils.isEmpty(snippetUrl)) {
                    imgList.add(snippetUrl);
                }
                params.putStringArrayList("imageUrl", imgList);
                // The app name comes from the application's resources, not from the activity
                // passed in.
                params.putString("appName", yNote.getString(R.string.app_name));

                api.shareToQzone(activity, params, qqShareCallback);
            } else {
                params.putInt("req_type", 1);
                params.putString("title", mTitle);
                params.putString("summary", mDescription);
                params.putString("targetUrl", mUrl);

                if (!TextUtils.isEmpty(snippetUrl)) {
                    // 缩略图保存成功时使用本地图片
                    params.putString("imageLocalUrl", snippetUrl);
                }
                params.putString("appName", yNote.getString(R.string.app_name));
                api.shareToQQ(activity, params, qqShareCallback);
            }
        }
    }

    /**
     * Shares one local image file rather than a link. QQ and Qzone go through the same shareToQQ
     * call and differ only in the cflag value.
     */
    public static class QQImageShareReceptor {
        private String mImageUrl;

        public QQImageShareReceptor setImageUrl(String url) {
            this.mImageUrl = url;
            return this;
        }

        public void share(boolean isQzone, Activity activity, IUiListener qqShareCallback) {
            Bundle params = new Bundle();
            Tencent api = getAPI();
            // The value goes under the local-file key, so whatever setImageUrl received is handed
            // to the SDK as a file path on the device.
            params.putString("imageLocalUrl", mImageUrl);
            // Reads app_name through the activity, whereas the link share reads it through the
            // application.
            params.putString("appName", activity.getString(R.string.app_name));
            params.putInt("req_type", 5);// 分享纯图片
            if (isQzone) {
                params.putInt("cflag", 1);
            } else {
                params.putInt("cflag", 2);
            }
            api.shareToQQ(activity, params, qqShareCallback);
        }
    }
}
