/*
 * Merges the notebooks and notes that a pull fetched into the local database, one transaction per
 * list. For each remote entry it looks up the local entry by id. A dirty notebook or a note that
 * needs sync is skipped, a remote deletion removes the local copy, and otherwise the remote entry
 * is written. Progress goes to the listener once per entry, and its updateProgress may throw
 * TaskCancelException, which both methods pass on to the caller.
 */
package com.youdao.note.task;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.SyncData;
import com.youdao.note.data.UserMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.TaskCancelException;
import com.youdao.note.utils.L;

import java.util.List;

/**
 * 把从服务器拉下的目录和笔记合并进本地数据库. 本地有未上传修改 (dirty) 的条目保留本地版本,
 * 由之后的上传处理; 其它条目以服务器为准, 服务器已删除的在本地删除.
 */
public class NoteResolver {

    /**
     * 合并进度. updateProgress 在任务取消时抛出 TaskCancelException.
     */
    public interface ProgressListener {
        /**
         * finishdSize counts from 1, so the last call reports total of total.
         */
        void updateProgress(int finishdSize, int totalSize) throws TaskCancelException;

        /**
         * Called once by each merge method before its loop starts.
         */
        void extendFixTotalSize();
    }

    private final ProgressListener mListener;

    private final DataSource mDataSource;

    public NoteResolver(ProgressListener listener) {
        // the pull after a push (Syncer) shows no progress and gives no listener
        mListener = listener != null ? listener : new ProgressListener() {
            @Override
            public void updateProgress(int finishdSize, int totalSize) {
            }

            @Override
            public void extendFixTotalSize() {
            }
        };
        mDataSource = YNoteApplication.getInstance().getDataSource();
    }

    public boolean mergeNoteBooks(UserMeta userMeta, SyncData data) throws TaskCancelException {
        List<NoteBook> noteBooks = data.getUpdatedNoteBooks();
        mListener.extendFixTotalSize();
        mDataSource.beginTransaction();
        try {
            int total = noteBooks.size();
            for (int i = 0; i < total; i++) {
                mListener.updateProgress(i + 1, total);
                NoteBook remote = noteBooks.get(i);
                NoteBook local = mDataSource.getNoteBookById(remote.getNoteBookId());
                // A notebook with an unpushed local change is left as it is, even if the server
                // deleted it.
                if (local != null && local.isDirty()) {
                    continue;
                }
                if (remote.isDeleted()) {
                    if (local != null) {
                        mDataSource.deleteNoteBookMeta(local);
                    }
                } else {
                    mDataSource.insertOrUpdateNoteBookMeta(remote);
                }
            }
            mDataSource.setTransactionSuccessful();
            return true;
        } catch (TaskCancelException e) {
            // Rethrown ahead of the general catch so that a cancel is not turned into a false
            // return. The finally block still ends the transaction, which was never marked
            // successful.
            throw e;
        } catch (Exception e) {
            // userMeta is only used in this log line and may be null.
            L.e(this, "merge notebooks of " + (userMeta == null ? null : userMeta.getUserName()) + " failed", e);
            return false;
        } finally {
            mDataSource.endTransaction();
        }
    }

    public boolean mergeNotes(SyncData data) throws TaskCancelException {
        List<NoteMeta> notes = data.getUpdatedDocs();
        mListener.extendFixTotalSize();
        mDataSource.beginTransaction();
        try {
            int total = notes.size();
            for (int i = 0; i < total; i++) {
                mListener.updateProgress(i + 1, total);
                NoteMeta remote = notes.get(i);
                NoteMeta local = mDataSource.getNoteMetaById(remote.getNoteId());
                // a local change not pushed yet (content, meta or a move) is kept for the next push
                if (local != null && local.needSync()) {
                    continue;
                }
                if (remote.isDeleted()) {
                    if (local != null) {
                        mDataSource.deleteNote(local);
                    }
                } else if (local == null || remote.getVersion() >= local.getVersion()) {
                    if (local != null) {
                        // Carries the local favorite mark over, so writing the remote entry keeps
                        // the user's favorite.
                        remote.setIsFavorite(local.getIsFavorite());
                    }
                    mDataSource.insertOrUpdateNoteMeta(remote);
                }
            }
            mDataSource.setTransactionSuccessful();
            return true;
        } catch (TaskCancelException e) {
            throw e;
        } catch (Exception e) {
            L.e(this, "merge notes failed", e);
            return false;
        } finally {
            mDataSource.endTransaction();
        }
    }
}
