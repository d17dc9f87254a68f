package com.youdao.note.task.group;

import com.youdao.note.data.group.GroupNoteMeta;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the screens that want to hear about uploads of edited group notes.
 */
public class GroupNoteSyncManager {

    public interface GroupNoteUploadListener {
        void onGroupNoteUploading(String noteId);

        void onGroupNoteUploadFinished(String noteId, GroupNoteMeta meta);
    }

    private static GroupNoteSyncManager sInstance;

    private final CopyOnWriteArrayList<GroupNoteUploadListener> mListeners =
            new CopyOnWriteArrayList<GroupNoteUploadListener>();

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
}
