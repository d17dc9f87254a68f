/*
 * Reads a group task from server JSON into typed fields and keeps the JSON text. This lets the
 * task be written back as the server sent it, including keys it does not read such as creator and
 * the times. Tasks have no setters here. The nested builder only collects the values needed to
 * create a task that does not yet exist on the server.
 */
package com.youdao.note.data.group.taskmgmt;

import com.youdao.note.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task of a group's task list. The server gives {id, groupId, listId, title, executor,
 * priority, expfinishTime, finished, creator, createTime, updateTime, deleted}.
 */
public class GtaskMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Set only by fromJsonObject; toJsonObject depends on it.
     */
    private String mJson;
    private long mId;
    private long mGroupId;
    private long mTasklistId;
    private String mTitle;
    private String mExecutor;
    private int mPriority;
    private long mExpectFinishTime;
    private boolean mDeleted;

    public long getId() {
        return mId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getTasklistId() {
        return mTasklistId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getExecutor() {
        return mExecutor;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getExpectFinishTime() {
        return mExpectFinishTime;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public JSONObject toJsonObject() throws JSONException {
        // Parses the stored text on each call, so callers get a fresh object they may change
        // without touching this meta. The typed fields are never used to build it.
        return new JSONObject(mJson);
    }

    public static GtaskMeta fromJsonObject(JSONObject json) {
        GtaskMeta meta = new GtaskMeta();
        meta.mJson = json.toString();
        meta.mId = json.optLong("id", 0);
        meta.mGroupId = json.optLong("groupId", 0);
        meta.mTasklistId = json.optLong("listId", 0);
        meta.mTitle = json.optString("title", "");
        // A missing executor stays null, unlike the title, which falls back to empty text.
        meta.mExecutor = json.optString("executor", null);
        meta.mPriority = json.optInt("priority", 0);
        meta.mExpectFinishTime = json.optLong("expfinishTime", 0);
        // Missing finish time, priority and deleted flag read as 0, 0 and false.
        meta.mDeleted = json.optBoolean("deleted", false);
        return meta;
    }

    /**
     * What a new task is made of, before the server gives it an id.
     */
    public static class GtaskBuilder {
        /**
         * All fields are final and set once in the constructor, so a builder cannot change after
         * creation.
         */
        private final long mGroupId;
        private final long mGtasklistId;
        private final String mTitle;
        private final String mExecutor;
        private final int mPriority;
        private final long mExpectFinishTime;

        /**
         * Values are taken as given with no checks, so a null title or executor and any priority
         * pass through.
         */
        public GtaskBuilder(long groupId, long gtasklistId, String title, String executor, int priority,
                            long expectFinishTime) {
            mGroupId = groupId;
            mGtasklistId = gtasklistId;
            mTitle = title;
            mExecutor = executor;
            mPriority = priority;
            mExpectFinishTime = expectFinishTime;
        }

        public long getGroupId() {
            return mGroupId;
        }

        public long getGtasklistId() {
            return mGtasklistId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getExecutor() {
            return mExecutor;
        }

        public int getPriority() {
            return mPriority;
        }

        public long getExpectFinishTime() {
            return mExpectFinishTime;
        }
    }
}
