/*
 * Uploads group notes that have local changes and reports progress to registered listeners. Upload
 * requests go to one single-thread executor, so uploads run one at a time in the order asked. Each
 * run reads the note's dirty meta at its turn, not when it was queued. Listeners are called on the
 * main thread through a Handler: first an uploading event, then a finished event carrying the
 * server's new meta, or null when a step failed. The copy-on-write listener list lets listeners
 * register or unregister while a notification loop is running.
 */
package com.youdao.note.task.group;

import android.os.Handler;
import android.os.Looper;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.CreateGroupFileMetaTask;
import com.youdao.note.task.network.UpdateGroupFileMetaTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadTransmitTask;
import com.youdao.note.task.network.ydoc.YDocUploadDataTask;
import com.youdao.note.utils.L;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the group notes edited on this device, one after another, and tells the screens that
 * want to hear about it.
 */
public class GroupNoteSyncManager {

    /**
     * Both callbacks arrive on the main thread, and for one upload run onGroupNoteUploading always
     * comes before onGroupNoteUploadFinished.
     */
    public interface GroupNoteUploadListener {
        void onGroupNoteUploading(String noteId);

        void onGroupNoteUploadFinished(String noteId, GroupNoteMeta meta);
    }

    private static GroupNoteSyncManager sInstance;

    /**
     * addIfAbsent keeps at most one entry per listener, so registering twice still gives one
     * callback per event.
     */
    private final CopyOnWriteArrayList<GroupNoteUploadListener> mListeners =
            new CopyOnWriteArrayList<GroupNoteUploadListener>();

    /**
     * A single worker thread, so two uploads never overlap and they finish in the order they were
     * queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized GroupNoteSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new GroupNoteSyncManager();
        }
        return sInstance;
    }

    public void registerUploadGroupNoteListener(GroupNoteUploadListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unRegisterUploadGroupNoteListener(GroupNoteUploadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Uploads every group note that has local changes.
     */
    public void uploadDirtyGroupNotes() {
        // Only GroupNoteMeta entries are queued here and other dirty group files are skipped; each
        // note becomes its own task on the executor.
        for (GroupFileMeta meta : YNoteApplication.getInstance().getDataSource().getDirtyGroupFileMetas()) {
            if (meta instanceof GroupNoteMeta) {
                uploadGroupNote(((GroupNoteMeta) meta).getNoteId());
            }
        }
    }

    /**
     * Uploads the note's newest dirty version, if it still has one when its turn comes.
     */
    public void uploadGroupNote(final String noteId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataSource dataSource = YNoteApplication.getInstance().getDataSource();
                // When the note is no longer dirty or has no stored body, the task sends no event
                // at all.
                GroupNoteMeta meta = dataSource.getGroupDirtyNoteMetaById(noteId);
                GroupNote note = meta == null ? null : dataSource.getGroupNote(meta);
                if (note != null) {
                    notifyListeners(noteId, null, false);
                    // The finished event is sent on failure too, with a null meta.
                    notifyListeners(noteId, upload(dataSource, note), true);
                }
            }
        });
    }

    /**
     * Sends the body, then the name (the server's file keeps its id), then overwrites the file of
     * that name with the body; the server's new version replaces the local ones.
     */
    private GroupNoteMeta upload(DataSource dataSource, GroupNote note) {
        GroupNoteMeta meta = note.getNoteMeta();
        String path = dataSource.getGroupNoteCache().getAbsolutePath(meta.genRelativePath());
        // Asks for a transmit id sized to the cached body file and keeps it on the meta for the
        // data upload below.
        GetYDocUploadTransmitTask transmit = new GetYDocUploadTransmitTask(new File(path).length());
        meta.setTransmitId(transmit.syncExecute());
        // Short-circuits: if getting the id failed, no data is sent; a data upload that does not
        // answer TRUE also ends with null.
        if (!transmit.isSucceed() || !Boolean.TRUE.equals(new YDocUploadDataTask(path, meta.getTransmitId(), null)
                .syncExecute())) {
            return null;
        }
        // The rename has to succeed before the overwrite; if it fails the method returns null and
        // the data source is left as it was.
        UpdateGroupFileMetaTask rename = new UpdateGroupFileMetaTask(meta, meta.getFileName(), false, false);
        rename.syncExecute();
        if (!rename.isSucceed()) {
            return null;
        }
        GroupNoteMeta result = (GroupNoteMeta) new CreateGroupFileMetaTask(meta, true, false).syncExecute();
        // Only on success is the published copy with this file id dropped and the note stored
        // again with the server's meta and the same body.
        if (result != null) {
            dataSource.deletePublishedGroupNoteById(meta.getFileID());
            dataSource.insertOrUpdateGroupNote(new GroupNote(result, note.getBody()));
        }
        L.d(this, "group note " + meta + " uploaded: " + result);
        return result;
    }

    private void notifyListeners(final String noteId, final GroupNoteMeta meta, final boolean finished) {
        // Posting keeps the order in which events were raised, so listeners never see a finished
        // event before its uploading event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (GroupNoteUploadListener listener : mListeners) {
                    if (finished) {
                        listener.onGroupNoteUploadFinished(noteId, meta);
                    } else {
                        listener.onGroupNoteUploading(noteId);
                    }
                }
            }
        });
    }
}
