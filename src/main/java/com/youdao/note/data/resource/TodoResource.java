package com.youdao.note.data.resource;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.TodoAlarmActivity;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A todo item of a note: its text, whether it is checked and when to remind of it. Kept as JSON in
 * the resource's file; the meta lives in resource_meta.
 */
public class TodoResource extends AbstractResource<TodoResourceMeta> {
    private static final long serialVersionUID = 1L;

    private static final String NAME_CONTENT = "content";
    private static final String NAME_CHECKED = "checked";
    private static final String NAME_ALARM_TIME = "alarmTime";
    private static final String NAME_REPEAT_INTERVAL = "repeatInterval";

    private String mContent = "";
    private boolean mChecked;
    /**
     * Alarm time in epoch ms; -1 marks no reminder, and getNextAlarmTime treats any value of 0 or
     * less the same way.
     */
    private long mAlarmTime = -1;
    /**
     * Repeat period in ms; 0 or less means the alarm fires once and is never moved forward.
     */
    private long mRepeatInterval;

    public TodoResource(TodoResourceMeta meta) {
        super(meta);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content == null ? "" : content;
    }

    /**
     * The text with its HTML entities decoded.
     */
    public String getContentUnescaped() {
        return TextUtils.isEmpty(mContent) ? "" : Html.fromHtml(mContent).toString();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isRemind() {
        return mAlarmTime > 0 && !mChecked;
    }

    /**
     * Next time to remind, moved past now by whole repeat intervals; -1 when none.
     */
    public long getNextAlarmTime() {
        if (mAlarmTime <= 0) {
            return -1;
        }
        long next = mAlarmTime;
        long now = System.currentTimeMillis();
        // Steps a past alarm forward to the first repeat strictly after now: alarm 1000, interval
        // 300, now 1700 gives 1000 + (700/300 + 1) * 300 = 1900. Without a repeat, a past time
        // comes back unchanged.
        if (mRepeatInterval > 0 && next < now) {
            next += ((now - next) / mRepeatInterval + 1) * mRepeatInterval;
        }
        return next;
    }

    public String getNextAlarmTimeStr() {
        long next = getNextAlarmTime();
        if (next < 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(next));
    }

    /**
     * Arms the next reminder, or clears it when there is none to come.
     */
    public void setAlarm() {
        Context context = YNoteApplication.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TodoAlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("resourceid", getResourceId());
        intent.putExtra("noteid", mMeta.getNoteId());
        long next = getNextAlarmTime();
        intent.putExtra("todo_alarm_time", next);
        PendingIntent pi = PendingIntent.getActivity(context, hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (isRemind() && next > System.currentTimeMillis()) {
            am.set(AlarmManager.RTC_WAKEUP, next, pi);
        } else {
            am.cancel(pi);
        }
    }

    @Override
    public int hashCode() {
        // hashCode and equals both rest on the resource id alone; a null id hashes to 0, and
        // TextUtils.equals counts two null ids as equal.
        String id = getResourceId();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TodoResource && TextUtils.equals(((TodoResource) o).getResourceId(), getResourceId());
    }

    private String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(NAME_CONTENT, mContent);
        json.put(NAME_CHECKED, mChecked);
        json.put(NAME_ALARM_TIME, mAlarmTime);
        json.put(NAME_REPEAT_INTERVAL, mRepeatInterval);
        return json.toString();
    }

    /**
     * Writes the todo's file and its meta.
     */
    public boolean persist(DataSource dataSource) {
        try {
            // Serialising first means a JSON failure returns false before any file is written.
            String body = toJsonString();
            FileUtils.saveToFile(dataSource.getResourcePath(mMeta), body.getBytes("UTF-8"));
            // Length is the UTF-8 byte count, the same bytes just written to the file.
            mMeta.setLength(body.getBytes("UTF-8").length);
            mMeta.setModifyTime(System.currentTimeMillis());
            mMeta.setDirty(true);
            mMeta.setDownloaded(true);
            boolean succeed = dataSource.insertOrUpdateResourceMeta(mMeta);
            // The alarm is rearmed even when the meta save fails; the result still reports that
            // save.
            setAlarm();
            return succeed;
        } catch (Exception e) {
            L.e(this, e);
            return false;
        }
    }

    /**
     * Removes the todo's meta and file, and its reminder.
     */
    public boolean remove(DataSource dataSource) {
        // Checked only in memory, so that isRemind turns false and setAlarm cancels the alarm
        // before the file and row go.
        mChecked = true;
        setAlarm();
        return dataSource.deleteResource(mMeta);
    }

    /**
     * Reads the todo of a meta from its file; null when the file can't be read.
     */
    public static TodoResource fromDb(TodoResourceMeta meta, DataSource dataSource) {
        try {
            String body = FileUtils.readFromFileAsStr(dataSource.getResourcePath(meta));
            TodoResource todo = new TodoResource(meta);
            // An empty file keeps the defaults: empty text, unchecked, no alarm, no repeat. Any
            // read or parse error returns null instead.
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                todo.mContent = json.optString(NAME_CONTENT, "");
                todo.mChecked = json.optBoolean(NAME_CHECKED, false);
                todo.mAlarmTime = json.optLong(NAME_ALARM_TIME, -1);
                todo.mRepeatInterval = json.optLong(NAME_REPEAT_INTERVAL, 0);
            }
            return todo;
        } catch (Exception e) {
            L.e(TodoResource.class, e);
            return null;
        }
    }
}
