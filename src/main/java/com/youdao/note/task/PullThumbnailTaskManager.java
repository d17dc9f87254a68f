/*
 * Downloads thumbnails of image resources by reusing a private PullResourceTaskManager whose
 * newPullTask is replaced with a thumbnail download. That inner manager handles the per-key dedup
 * and the stopping by group. Its results are turned into Thumbnail objects in two ways: the
 * caller's listener is wrapped, and everyone else is reached through one registered listener that
 * fans out to this class's own list. getInstance keeps one instance, replacing it for a different
 * DataSource.
 */
package com.youdao.note.task;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Thumbnail;
import com.youdao.note.data.resource.AbstractImageResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.task.network.base.BaseHttpRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载笔记中图片的缩略图到缩略图缓存. 下载的排重和按组停止与 PullResourceTaskManager 相同.
 */
public class PullThumbnailTaskManager {
    private static PullThumbnailTaskManager sInstance;

    protected final DataSource mDataSource;

    private final List<IPullListener<Thumbnail>> mListeners = new CopyOnWriteArrayList<IPullListener<Thumbnail>>();

    /**
     * Built through the protected constructor, so it is separate from PullResourceTaskManager's
     * shared instance and its keys do not collide with full resource downloads.
     */
    private final PullResourceTaskManager mPuller;

    public static synchronized PullThumbnailTaskManager getInstance(DataSource dataSource) {
        if (sInstance == null || sInstance.mDataSource != dataSource) {
            sInstance = new PullThumbnailTaskManager(dataSource);
        }
        return sInstance;
    }

    protected PullThumbnailTaskManager(DataSource dataSource) {
        mDataSource = dataSource;
        mPuller = new PullResourceTaskManager(dataSource) {
            @Override
            protected BaseHttpRequest<BaseResourceMeta> newPullTask(BaseResourceMeta meta,
                    IPullListener<BaseResourceMeta> callback) {
                // Routes to this class's factory, so every task the inner manager starts writes
                // into the thumbnail path.
                return PullThumbnailTaskManager.this.newPullTask(meta, callback);
            }
        };
        // Registered once, here. It wraps every result as a Thumbnail and forwards it to each
        // listener in mListeners.
        mPuller.addPullListener(toThumbnailListener(new IPullListener<Thumbnail>() {
            @Override
            public void onSucceed(Thumbnail data) {
                for (IPullListener<Thumbnail> l : mListeners) {
                    l.onSucceed(data);
                }
            }

            @Override
            public void onFailed(Thumbnail data, Exception e) {
                for (IPullListener<Thumbnail> l : mListeners) {
                    l.onFailed(data, e);
                }
            }

            @Override
            public void onProgress(Thumbnail data, int progress) {
                for (IPullListener<Thumbnail> l : mListeners) {
                    l.onProgress(data, progress);
                }
            }
        }));
    }

    public void addPullListener(IPullListener<Thumbnail> listener) {
        // Each listener is held once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePullListener(IPullListener<Thumbnail> listener) {
        mListeners.remove(listener);
    }

    /**
     * 下载图片资源 meta 的缩略图. key 标识这次下载, group 标识发起者. 不是图片的资源不处理.
     */
    public void pull(BaseResourceMeta meta, IPullListener<Thumbnail> listener, String key, int group) {
        // Other resource types are dropped silently, and no callback fires for them.
        if (meta instanceof AbstractImageResourceMeta) {
            // A null listener stays null, so the inner manager's own null check skips it.
            mPuller.pull(meta, listener == null ? null : toThumbnailListener(listener), key, group);
        }
    }

    /**
     * 停止 group 发起的所有下载.
     */
    public void removeGroup(int group) {
        mPuller.removeGroup(group);
    }

    /**
     * 下载一张缩略图到缩略图缓存, 服务器按屏幕宽度缩小.
     */
    protected BaseHttpRequest<BaseResourceMeta> newPullTask(final BaseResourceMeta meta,
            final IPullListener<BaseResourceMeta> callback) {
        return new GetResourceTask(mDataSource.getThumbnailPath(meta), meta, YNoteApplication.DEFAULT_SCREEN_WIDTH, 0) {
            @Override
            protected void onSucceed(BaseResourceMeta result) {
                // Passes the meta it was given. Because pull admits only
                // AbstractImageResourceMeta, the cast in toThumbnailListener holds.
                callback.onSucceed(meta);
            }

            @Override
            protected void onFailed(Exception e) {
                callback.onFailed(meta, e);
            }
        };
    }

    /**
     * Each callback builds a new Thumbnail around the meta. This relies on pull letting only image
     * metas through.
     */
    private static IPullListener<BaseResourceMeta> toThumbnailListener(final IPullListener<Thumbnail> listener) {
        return new IPullListener<BaseResourceMeta>() {
            @Override
            public void onSucceed(BaseResourceMeta data) {
                listener.onSucceed(new Thumbnail((AbstractImageResourceMeta) data));
            }

            @Override
            public void onFailed(BaseResourceMeta data, Exception e) {
                listener.onFailed(new Thumbnail((AbstractImageResourceMeta) data), e);
            }

            @Override
            public void onProgress(BaseResourceMeta data, int progress) {
                listener.onProgress(new Thumbnail((AbstractImageResourceMeta) data), progress);
            }
        };
    }
}
