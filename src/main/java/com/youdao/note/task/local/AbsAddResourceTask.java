/*
 * Turns each given uri into a resource meta through the subclass's doAddResource, in order, during
 * the task's background run. The size limit is fixed at construction from the account level. Null
 * results and metas over the limit are dropped. Each kept meta is published as progress and
 * collected into the returned list, and cancelling stops the run before the next uri.
 */
package com.youdao.note.task.local;

import android.net.Uri;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.task.AsyncTaskWithExecuteResult;
import com.youdao.note.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 把若干 uri 指向的内容逐个做成笔记资源. 超过 limit 字节的资源不加入结果; 每做好一个资源通过
 * onProgressUpdate 报告一次.
 */
public abstract class AbsAddResourceTask<T extends BaseResourceMeta> extends AsyncTaskWithExecuteResult<Void, T, List<T>> {
    protected long limit;

    private final Uri[] mUris;

    public AbsAddResourceTask(Uri... uris) {
        mUris = uris;
        YNoteApplication app = YNoteApplication.getInstance();
        limit = app.isSeniorAccount() ? app.getSeniorMaxResourceSize() : app.getMaxResourceSize();
    }

    protected abstract T doAddResource(Uri uri) throws Exception;

    @Override
    protected List<T> innerRun(Void... params) throws Exception {
        List<T> result = new ArrayList<T>();
        for (Uri uri : mUris) {
            if (isCancelled()) {
                break;
            }
            T meta = doAddResource(uri);
            if (meta == null) {
                continue;
            }
            // Strictly greater: a resource of exactly limit bytes is kept.
            if (meta.getLength() > limit) {
                L.w(this, "resource too large: " + meta.getLength() + " > " + limit);
                continue;
            }
            result.add(meta);
            publishProgress(meta);
        }
        return result;
    }
}
