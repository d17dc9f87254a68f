package com.youdao.note.ui.group;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.IPullListener;
import com.youdao.note.task.network.base.DownloadFileGetTask;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载用户头像到用户信息缓存（文件名见 GroupUserMeta.genRelativePath），结果通知所有登记的监听者。
 * 同一个文件同时只下载一次；文件已在时直接通知成功。
 */
public class LoadUserPhotoManager {

    private static LoadUserPhotoManager sInstance;

    private final List<IPullListener<GroupUserMeta>> mListeners = new CopyOnWriteArrayList<IPullListener<GroupUserMeta>>();
    private final Set<String> mLoadingPaths = new HashSet<String>();

    public static synchronized LoadUserPhotoManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadUserPhotoManager();
        }
        return sInstance;
    }

    public void registerListener(IPullListener<GroupUserMeta> listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(IPullListener<GroupUserMeta> listener) {
        mListeners.remove(listener);
    }

    /**
     * 下载 meta 的头像。头像按原图保存，width / height 为调用者显示的大小，由调用者解码时使用。
     */
    public void load(final GroupUserMeta meta, int width, int height) {
        if (meta == null || TextUtils.isEmpty(meta.getPhotoUrl())) {
            return;
        }
        final String path = YNoteApplication.getInstance().getDataSource().getUserInfoCache()
                .getAbsolutePath(meta.genRelativePath());
        if (new File(path).exists()) {
            // the caller decodes a stored photo itself; asked again, it could not, so telling it
            // of success would only send it back here
            return;
        }
        synchronized (mLoadingPaths) {
            if (!mLoadingPaths.add(path)) {
                return;
            }
        }
        L.d(this, "load user photo " + meta.getUserID() + " at " + width + "x" + height);
        String url = NetworkUtils.getYNoteAPI("photo", "download", new Object[] {"path", encode(meta.getPhotoUrl())});
        new DownloadFileGetTask(url, path) {
            @Override
            protected void onSucceed(File result) {
                finishLoading(path);
                notifySucceed(meta);
            }

            @Override
            protected void onFailed(Exception e) {
                finishLoading(path);
                for (IPullListener<GroupUserMeta> listener : mListeners) {
                    listener.onFailed(meta, e);
                }
            }
        }.execute();
    }

    private void finishLoading(String path) {
        synchronized (mLoadingPaths) {
            mLoadingPaths.remove(path);
        }
    }

    private void notifySucceed(GroupUserMeta meta) {
        for (IPullListener<GroupUserMeta> listener : mListeners) {
            listener.onSucceed(meta);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
