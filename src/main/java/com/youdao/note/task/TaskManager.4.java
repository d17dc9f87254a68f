package com.youdao.note.task;

import android.os.Handler;
import android.text.TextUtils;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ShareData;
import com.youdao.note.data.SyncData;
import com.youdao.note.data.Tag;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.data.group.P2PSessionEntryItem;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ResourceConsts;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.TaskCancelException;
import com.youdao.note.service.TodoService;
import com.youdao.note.task.network.GetGroupTask;
import com.youdao.note.task.network.GetTagTask;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.task.network.SetTagTask;
import com.youdao.note.task.network.base.BaseHttpRequest;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.task.network.shared.PullMyShareTask;
import com.youdao.note.task.network.ydoc.PullYDocTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.note.ResourceUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {

    private static int LIMIT_NOTE_RESOURCE_NUM = 300;

    public interface ListAllMetasVistor {
        void visitNoteBookCollection(SyncData syncData) throws TaskCancelException;
        void visitNoteCollection(SyncData syncData) throws TaskCancelException;
        void visitFinished();
    }

    public interface DataUpdateListener {
        void onUpdate(int dataType, BaseData data, boolean succeed);
    }

    private List<DataUpdateListener> listeners = new LinkedList<DataUpdateListener>();

    private DataSource mDataSource = null;

    private YNoteApplication yNote = null;

    private RequestManager mManager = null;

    /**
     * When async is true, listeners are called later on the main thread; otherwise they are called
     * on the current thread.
     */
    public void updateResult(int dataType, BaseData ret, boolean succeed, boolean async) {
        if (!async) {
            updateResult(dataType, ret, succeed);
        } else {
            updateResultFromThread(dataType, ret, succeed);
        }
    }

    public void updateResult(int dataType, BaseData ret, boolean succeed) {
        synchronized (listeners) {
            for (DataUpdateListener listener : listeners) {
                // sync updates only go to the sync bar
                if (7 == dataType) {
                    if (listener instanceof SyncbarDelegate) {
                        listener.onUpdate(dataType, ret, succeed);
                    }
                } else
                    listener.onUpdate(dataType, ret, succeed);
            }
        }
    }

    public void updateResultFromThread(final int dataType, final BaseData ret, final boolean succeed) {
        // Posting to the main looper lets worker threads notify listeners, which then always run
        // on the main thread.
        Handler handler = new Handler(YNoteApplication.getInstance().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateResult(dataType, ret, succeed);
            }
        });
    }

    /**
     * Synchronous calls return the request's own result. Asynchronous calls always return true and
     * hand the request to the request manager, which can stop it later by class.
     */
    public <T> boolean executeTask(boolean async, BaseHttpRequest<T> httpRequest) {
        boolean succeed = true;
        if (!async) {
            httpRequest.syncExecute();
            succeed = httpRequest.isSucceed();
        } else {
            httpRequest.execute();
            mManager.manageTask(httpRequest);
        }
        return succeed;
    }

    public <T> boolean executeTask(boolean async, LocalTask<?, T> task) {
        boolean succeed = true;
        if (!async) {
            task.syncExecute();
            succeed = task.isSucceed();
        } else {
            task.execute();
            mManager.manageTask(task);
        }
        return succeed;
    }

    public <T extends IManageableTask> void stopTask(Class<T> clazz) {
        mManager.stopTask(clazz);
    }

    public void checkSurveyUpdate() {
        // Asks for the survey at most once per 24 hours (86400 * 1000 ms).
        if (yNote.getSurveyUpdateTime() < System.currentTimeMillis() - 86400 * 1000) {
            GetSurveyUrlTask task = new GetSurveyUrlTask();
            task.execute();
        }
    }

    /**
     * Pulls tags when forced or when the server tag version is above the stored one. The stored
     * default of -1 makes the first run always pull. Any failed request is rethrown. Local tags
     * are pushed back only when there are any, and only then are the version and dirty flag saved.
     */
    public boolean syncTagSet(DataSource dataSource, boolean force) throws Exception {
        updateNoteTagIfNeed(null);

        boolean needSync = force;
        if (!force) {
            GetUserMetaTask getUserMetaTask = new GetUserMetaTask();
            UserMeta userMeta = getUserMetaTask.syncExecute();
            if (getUserMetaTask.isSucceed()) {
                needSync |= userMeta.getTagVersion() > Configs.getInstance().getInt("local_tag_version", -1);
            } else {
                throw getUserMetaTask.getException();
            }
        }

        if (needSync) {
            GetTagTask task = new GetTagTask();
            List<Tag> serverTags = task.syncExecute();
            if (task.isSucceed()) {
                Tag.TagAccessor ta = mDataSource.getTagAccessor();
                Tag.TagResolver tr = new Tag.TagResolver(ta);
                tr.resolve(serverTags);

                List<Tag> localTags = ta.getTags();
                if (localTags.size() > 0) {
                    SetTagTask setTask = new SetTagTask(localTags);
                    int version = setTask.syncExecute();
                    if (setTask.isSucceed()) {
                        ta.updateAllTagsSynced();
                        Configs.getInstance().set("local_tag_version", version).set("dirty_tag", false);
                    } else {
                        throw setTask.getException();
                    }
                }
            } else {
                throw task.getException();
            }
        }
        return true;
    }

    private void updateNoteTagIfNeed(SyncData syncData) throws Exception {
        if (syncData != null) {
            Tag.TagAccessor ta = mDataSource.getTagAccessor();
            mDataSource.beginTransaction();
            try {
                for (NoteMeta meta : syncData.getUpdatedDocs()) {
                    if (!meta.isDeleted()) {
                        ta.updateNoteTags(meta.getNoteId(), meta.getTags());
                    }
                }
                mDataSource.setTransactionSuccessful();
            } finally {
                mDataSource.endTransaction();
            }
        }
    }

    /**
     * Refreshes resource metadata when the root notebook version differs from the version the
     * resource list was last pulled at. A missing root counts as version -1.
     */
    public void updateResouces(final NoteResolver.ProgressListener listener) {
        NoteBook localRoot = mDataSource.getRootMeta();
        int noteVersion = localRoot == null ? -1 : localRoot.getVersion();
        int baseVersion = yNote.getListResourceVersion();
        if (noteVersion != baseVersion) {// 不一致时进行同步
            final String type = String.format("%s,%s,%s,%s,%s", "attachment", "todo", "other", "image", "record", "handwrite");
            // A gap under the limit uses one request from the base version, e.g. base 100 and note
            // 350 give 250; base 100 and note 500 give 400, which is paged.
            if (noteVersion - baseVersion < LIMIT_NOTE_RESOURCE_NUM) {
                pullResourcesByVersion(type, baseVersion, noteVersion, listener);
            } else {
                pullResourceByPage(type, baseVersion, noteVersion, listener);
            }
        }
    }

    /**
     * Paging state shared by the page requests and their response handlers across loop iterations.
     */
    private class ResoucePageVisitor {
        boolean isFinished = false;
        boolean isSucceed = false;
        int lastPageVersion = -1;
        int baseVersion = 0;
        int totalSize = 0;
        int finishedSize = 0;
    }

    /**
     * Pulls resource lists page by page when the version gap is too large for one request. The
     * loop ends when a page reports the base version was reached, a page fails, or a handler marks
     * the state finished. The stored list version changes only on a finished success, so any
     * failure leaves the next call to restart from the same base version.
     */
    private void pullResourceByPage(final String type, final int baseVersion, final int noteVersion, final NoteResolver.ProgressListener listener) {
        final ResoucePageVisitor rpv = new ResoucePageVisitor();
        rpv.baseVersion = baseVersion;
        rpv.totalSize = noteVersion - baseVersion;
        do {
            Object args[];
            if (rpv.lastPageVersion >= 0) {
                args = new Object[]{"type", type, "lastPageVersion", rpv.lastPageVersion};
            } else {
                // The first page asks from Integer.MAX_VALUE; later pages continue from the last
                // note version seen.
                args = new Object[]{"type", type, "lastPageVersion", Integer.MAX_VALUE};
            }
            final BaseHttpRequest<Boolean> pullMetasTask = new FormPostHttpRequest<Boolean>(NetworkUtils.getYNoteMAPI("resource", "listrawresbypages", null), args) {
                @Override
                protected Boolean handleResponse(String response) throws Exception {
                    return handleResourceJson(response, listener, rpv);
                }

                @Override
                protected void onFailed(Exception e) {
                    super.onFailed(e);
                    rpv.isFinished = true;
                    rpv.isSucceed = false;
                }


                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    rpv.isFinished = true;
                    rpv.isSucceed = false;
                }
            };
            executeTask(false, pullMetasTask);
            if (pullMetasTask.isSucceed()) {
                // lastPageVersion of 0 means no note above version 0 remains, so paging is treated
                // as complete.
                if (rpv.isSucceed || rpv.lastPageVersion == 0) {
                    // Only a finished success moves the stored list version forward.
                    yNote.setListResourceVersion(noteVersion);
                    break;
                }
            } else {
                // A failed request stops paging without saving the list version.
                break;
            }
        } while (!rpv.isFinished);
    }


    private void pullResourcesByVersion(final String type, final int baseVersion, final int noteVersion, final NoteResolver.ProgressListener listener){
        final BaseHttpRequest<Boolean> pullMetasTask = new FormPostHttpRequest<Boolean>(
                NetworkUtils.getYNoteMAPI("resource", "listrawres", null),
                new Object[] { "type", type, "bv", baseVersion }) {
            @Override
            protected Boolean handleResponse(String response) throws Exception {
                boolean result = handleResourceJson(response, listener, null);
                if (result)
                    yNote.setListResourceVersion(noteVersion);
                return result;
            }
        };
        executeTask(false, pullMetasTask);
    }

    /**
     * Parses one resource list. Each note entry ("isnote") is followed by its resource entries,
     * and those resources are applied only when the note exists locally, is not dirty and the
     * server version is at least the local one. A JSONException on one entry is logged and that
     * entry is skipped. Any other exception ends the transaction without marking it successful,
     * returns false and marks paged state as failed. An empty array ends paging as a success;
     * without paging state it still commits an empty transaction and returns true.
     */
    private boolean handleResourceJson(String response, NoteResolver.ProgressListener listener, ResoucePageVisitor rpv) throws Exception {
        JSONArray ja = new JSONArray(response);
        int joCount = ja.length();
        if(joCount == 0 && rpv != null) {
            rpv.isFinished = true;
            rpv.isSucceed = true;
            return true;
        }
        boolean needUpdate = false;
        String noteId = null;
        Map<String, BaseResourceMeta> resourceMap = new HashMap<String, BaseResourceMeta>();
        List<BaseResourceMeta> needPulledTodos = new ArrayList<BaseResourceMeta>();

        try {
            listener.extendFixTotalSize();
            mDataSource.beginTransaction();
            try {
                for (int i = 0; i < joCount; i++) {
                    listener.updateProgress(i+1, joCount);
                    JSONObject jo = ja.getJSONObject(i);
                    try {
                        boolean isNote = jo.getBoolean("isnote");
                        if (isNote) {
                            noteId = extractNoteId(jo.getString("p"));
                            int nv = jo.getInt("nv");
                            if(rpv != null) {
                                // Paging stops at the first note at or below the base version;
                                // older notes were already handled by earlier calls.
                                if(nv <= rpv.baseVersion) {
                                    rpv.isFinished = true;
                                    rpv.isSucceed = true;
                                    break;
                                } else {
                                    // Becomes the cursor for the next page request.
                                    rpv.lastPageVersion = nv;
                                }
                            }
                            // Resources still in the map belong to the previous note and were not
                            // in the server list, so they are removed before the next note starts.
                            if (resourceMap.size() > 0) {
                                Collection<BaseResourceMeta> resources = resourceMap.values();
                                for (BaseResourceMeta meta : resources) {
                                    meta.remove(mDataSource);
                                }
                                resourceMap.clear();
                            }
                            NoteMeta noteMeta = mDataSource.getNoteMetaById(noteId);
                            // A dirty local note or a newer local version keeps its resources; the
                            // resource entries that follow are then skipped.
                            needUpdate = (noteMeta != null) && !noteMeta.isDirty() && (nv >= noteMeta.getVersion());
                            // 需要更新
                            if (needUpdate) {
                                ArrayList<BaseResourceMeta> existMetas = mDataSource.getResourceMetasByNoteId(noteId);
                                for (BaseResourceMeta meta : existMetas) {
                                    resourceMap.put(meta.getResourceId(), meta);
                                }
                            }
                        } else if (needUpdate) {
                            BaseResourceMeta resMeta = mDataSource.getResourceMeta(jo.getString("rid"), noteId);
                            int resType = ResourceConsts.sTypeConverterMap.get(jo.getInt("rt"));
                            if (resMeta == null) {
                                resMeta = ResourceUtils.newResourceMeta(resType);
                            }
                            resMeta.setDirty(false);
                            resMeta.setNoteId(noteId);
                            int version = jo.getInt("v");
                            if (version > resMeta.getVersion()) {
                                resMeta.setVersion(version);
                                resMeta.setDownloaded(false);
                                if (resType == 6){
                                    needPulledTodos.add(resMeta);
                                }
                            }
                            resMeta.setFileName(jo.getString("rn"));
                            resMeta.setLength(jo.getInt("sz"));
                            resMeta.setResourceId(jo.getString("rid"));
                            // The server time is in seconds; e.g. 1500 becomes 1500000 ms.
                            resMeta.setModifyTime(jo.getLong("mt") * 1000);
                            if (resType == 0
                                    || resType == 2) {
                                resMeta.setSrc(jo.getString("url"));
                            } else {
                                resMeta.setUrl(jo.getString("url"));
                            }
                            // Leaves in the map only the local resources the server did not list.
                            resourceMap.remove(resMeta.getResourceId());
                            mDataSource.insertOrUpdateResourceMeta(resMeta);
                        }
                    } catch (JSONException e) {
                        L.e(this, "failed convert json to meta : ", e);
                    }
                }
                // Leftovers of the last note are removed only when their length exceeds 8192;
                // smaller ones stay.
                if (resourceMap.size() > 0) {
                    Collection<BaseResourceMeta> resources = resourceMap.values();
                    for (BaseResourceMeta meta : resources) {
                        if (meta.getLength() > 8192) {
                            meta.remove(mDataSource);
                        }
                    }
                }
                mDataSource.setTransactionSuccessful();
            } finally {
                mDataSource.endTransaction();
            }
            resourceMap.clear();
            // 同步todo
            pullTodo(needPulledTodos);
            return true;
        } catch (Exception e) {
            if(rpv != null) {
                rpv.isFinished = true;
                rpv.isSucceed = false;
            }
            return false;
        }
    }

    /**
     * Returns the last path segment, e.g. "a/b/c" gives "c". Returns "" for an empty path or a
     * path with no "/".
     */
    private String extractNoteId(String path) {
        String noteId = "";
        if (!TextUtils.isEmpty(path)) {
            int i = path.lastIndexOf("/");
            if (i >= 0) {
                noteId = path.substring(i + 1);
            }
        }
        return noteId;
    }

	private void pullTodo(List<BaseResourceMeta> todos) {
        IPullListener<List<TodoResource>> listener = new IPullListener<List<TodoResource>>() {

            @Override
            public void onProgress(List<TodoResource> data, int progress) {
            }

            @Override
            public void onSucceed(List<TodoResource> data) {
                mDataSource.beginTransaction();
                try {
                    for (TodoResource todo : data) {
                        todo.persist(mDataSource);
                    }
                    mDataSource.setTransactionSuccessful();
                } finally {
                    mDataSource.endTransaction();
                }
                TodoService.initAlarms(yNote);
            }

            @Override
            public void onFailed(List<TodoResource> data, Exception e) {
                TodoService.initAlarms(yNote);
            }
        };
        PullTodoTaskManager.getTaskManager(mDataSource).pull(todos, false, listener);
    }

    /**
     * Pulls notebooks first (kind 1), then notes (kind 2) only when a root notebook was returned,
     * each in pages of 1000 linked by the last doc id. visitFinished runs only if neither phase
     * throws.
     */
    public void pullYDocs(int curVersion, ListAllMetasVistor visitor) throws Exception {
        String lastDocId = null;
        NoteBook root = null;
        do {
            PullYDocTask pullTask = new PullYDocTask(lastDocId, curVersion, 1000L, 1);
            SyncData dirData = pullTask.syncExecute();
            if (pullTask.isSucceed() && dirData != null) {
                visitor.visitNoteBookCollection(dirData);
                lastDocId = dirData.getLastDocIdIfHasNext();
                if (dirData.getRoot() != null) {
                    root = dirData.getRoot();
                }
            } else {
                // Clears the cursor so the loop ends if checkTaskResult returns instead of
                // throwing.
                lastDocId = null;
                checkTaskResult(false, pullTask);
            }
        } while (!TextUtils.isEmpty(lastDocId));


        if (root != null) {
            lastDocId = null;
            do {
                PullYDocTask pullTask = new PullYDocTask(lastDocId, curVersion, 1000L, 2);
                SyncData syncData = pullTask.syncExecute();
                if (pullTask.isSucceed() && syncData != null) {
                    visitor.visitNoteCollection(syncData);
                    lastDocId = syncData.getLastDocIdIfHasNext();
                } else {
                    lastDocId = null;
                    checkTaskResult(false, pullTask);
                }
            } while (!TextUtils.isEmpty(lastDocId));
        }
        visitor.visitFinished();
    }

    /**
     * Pulls shared notes in pages of 1000, using the newest modify time seen so far as the cursor.
     * Each page and the new cursor commit in one transaction. Deleted notes are removed only after
     * every page has been stored.
     */
    public void pullShareDocs(String userId, long lastSyncShareTime) throws Exception {
        boolean hasNext = false;
        List<NoteMeta> toDeleteMetaList = new ArrayList<NoteMeta>();
        do {
            PullMyShareTask pullTask = new PullMyShareTask(lastSyncShareTime, 1000);
            ShareData shareData = pullTask.syncExecute();
            if (pullTask.isSucceed() && shareData != null) {
                List<NoteMeta> notesList = shareData.getUpdatedDocs();
                List<NoteMeta> partlyToDeleteMetaList = new ArrayList<NoteMeta>();
                mDataSource.beginTransaction();
                try {
                    for (NoteMeta meta : notesList) {
                        long metaLastUpdateTime = meta.getModifyTime();
                        // The cursor only moves forward, to the largest modify time in the page.
                        if (lastSyncShareTime < metaLastUpdateTime) {
                            lastSyncShareTime = metaLastUpdateTime;
                        }
                        NoteMeta localMeta = mDataSource.getNoteMetaById(meta.getNoteId());
                        switch (meta.getSharedState()) {
                            // When the condition below is false, execution falls through to the
                            // default branch and the server meta overwrites the local one.
                            case 0:
                                // keep local dirty collaborative notes
                                if (localMeta != null && localMeta.isDirty()
                                        && meta.isCollabEnabled() && !meta.isDeleted()) {
                                    break;
                                }
                            default:
                                if (localMeta != null) {
                                    // Keeps the local favorite flag, which the server meta would
                                    // otherwise overwrite.
                                    meta.setIsFavorite(localMeta.getIsFavorite());
                                }
                                mDataSource.insertOrUpdateNoteMeta(meta);

                                if (meta.isDeleted()) {
                                    partlyToDeleteMetaList.add(meta);
                                }
                                break;
                        }
                    }
                    hasNext = shareData.hasNext();
                    mDataSource.updateSharedDocLastSyncTime(userId, lastSyncShareTime);
                    mDataSource.setTransactionSuccessful();

                    if (partlyToDeleteMetaList.size() > 0) {
                        toDeleteMetaList.addAll(partlyToDeleteMetaList);
                    }
                } finally {
                    mDataSource.endTransaction();
                }

            } else {
                hasNext = false;
                checkTaskResult(false, pullTask);
            }
        } while (hasNext);
        if (toDeleteMetaList.size() > 0) {
            for (NoteMeta meta : toDeleteMetaList) {
                mDataSource.deleteNote(meta);
            }
        }
    }

    public void persistGroupChatMsg(final GroupChatMsg msg, boolean update) {
        mDataSource.insertOrUpdateGroupChatMsg(msg);
        if (update) {
            updateResult(49, msg, true);
        }
        changeGroupUpdateTime(msg);
    }

    public void persistP2PChatMsg(final P2PChatMsg msg, boolean update) {
        mDataSource.insertOrUpdateP2PChatMsg(msg, update);
        if (update) {
            updateResult(100, msg, true);
        }
    }

    /**
     * The group update time only moves forward. An unknown group is fetched synchronously, and its
     * local row is read again in the callback in case it was inserted during the fetch.
     */
    public void changeGroupUpdateTime(final GroupChatMsg msg) {
        final long groupId = msg.getGroupID();
        Group lg = mDataSource.getGroupById(groupId);
        if (lg != null) {
            if (msg.getMsgTime() > lg.getUpdateTime()) {
                lg.setUpdateTime(msg.getMsgTime());
            }
            mDataSource.insertOrUpdateGroup(lg);
        } else {
            GetGroupTask task = new GetGroupTask(groupId) {
                @Override
                protected void onSucceed(Group result) {
                    Group lg = mDataSource.getGroupById(result.getGroupID());
                    if (lg != null) {
                        if (msg.getMsgTime() > lg.getUpdateTime()) {
                            lg.setUpdateTime(msg.getMsgTime());
                        }
                        mDataSource.insertOrUpdateGroup(lg);
                    } else {
                        if (msg.getMsgTime() > result.getUpdateTime()) {
                            result.setUpdateTime(msg.getMsgTime());
                        }
                        mDataSource.insertOrUpdateGroup(result);
                    }
                }
            };
            executeTask(false, task);
        }
    }

    /**
     * Synchronized so concurrent messages cannot interleave the unread count update and the group
     * write.
     */
    public synchronized void updateGroupUnReadMsg(final GroupChatMsg msg, final boolean need) {
        final long groupId = msg.getGroupID();
        final boolean isUnRead = mDataSource.isUnReadMsgInGroup(msg);
        Group lg = null;
        if (isUnRead) {
            lg = mDataSource.increaseUnReadMsg(groupId);
        } else {
            lg = mDataSource.getGroupById(groupId);
        }

        // When no local group is returned, the group is fetched. The later of the local and server
        // update times is kept, the local org-expired flag carries over, and the unread count is
        // set to 1 for an unread message.
        if (lg == null) {
            GetGroupTask task = new GetGroupTask(groupId) {
                @Override
                protected void onSucceed(Group result) {
                    Group lg = mDataSource.getGroupById(result.getGroupID());
                    if (lg != null && lg.getUpdateTime() > result.getUpdateTime()) {
                        result.setUpdateTime(lg.getUpdateTime());
                    }
                    if (isUnRead) {
                        result.setUnReadMsg(1L);
                    }
                    if (lg != null) {
                        result.setOrgExpired(lg.isOrgExpired());
                    }
                    mDataSource.insertOrUpdateGroup(result);
                    // need selects delivery on the main thread.
                    updateResult(69, result, true, need);
                }
            };
            executeTask(false, task);
        } else {
            if (msg.getMsgTime() > lg.getUpdateTime()) {
                lg.setUpdateTime(msg.getMsgTime());
            }
            mDataSource.insertOrUpdateGroup(lg);
            updateResult(69, lg, true, need);
        }
    }

    /**
     * Same merge as for unread messages, but the unread count stays untouched and the message time
     * can advance the update time.
     */
    public synchronized void updateGroupMyMsg(final GroupChatMsg msg, final boolean need) {
        final long groupId = msg.getGroupID();
        Group lg = mDataSource.getGroupById(groupId);
        if (lg == null) {
            GetGroupTask task = new GetGroupTask(groupId) {
                @Override
                protected void onSucceed(Group result) {
                    Group lg = mDataSource.getGroupById(result.getGroupID());
                    if (lg != null && lg.getUpdateTime() > result.getUpdateTime()) {
                        result.setUpdateTime(lg.getUpdateTime());
                    }
                    if (msg.getMsgTime() > result.getUpdateTime()) {
                        result.setUpdateTime(msg.getMsgTime());
                    }
                    if (lg != null) {
                        result.setOrgExpired(lg.isOrgExpired());
                    }
                    mDataSource.insertOrUpdateGroup(result);
                    updateResult(70, result, true, need);
                }
            };
            executeTask(false, task);
        } else {
            if (msg.getMsgTime() > lg.getUpdateTime()) {
                lg.setUpdateTime(msg.getMsgTime());
            }
            mDataSource.insertOrUpdateGroup(lg);
            updateResult(70, lg, true, need);
        }
    }

    public void clearGroupUnReadMsg(long groupId, boolean need) {
        Group lg = mDataSource.clearUnReadMsg(groupId);
        updateResult(69, lg, true, need);
    }

    public synchronized void updateP2PSessionEntry(final P2PChatMsg msg) {
        P2PSessionEntryItem item = mDataSource.getP2PSessionEntryItem(msg.getSessionKey());
        if (item != null) {
            updateResult(99, item, true);
        }
    }

}
