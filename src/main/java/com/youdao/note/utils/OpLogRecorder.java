/*
 * Keeps two plain-text logs in the app's files directory: an operation log of note and notebook
 * events, written only while recording is on, and a crash log, always written. Lines are appended
 * with a timestamp by a static writer synchronized on the class. A report task posts a file's
 * whole content and then removes only the part it sent. The static crReportAvaiable flag is set
 * back to true whenever a crash report ends or has nothing to send.
 */
package com.youdao.note.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * 操作日志与崩溃日志：写入本地文件，上报后清空
 */
public class OpLogRecorder {

    /** 崩溃上报结束（成功或失败）时置为 true */
    public static volatile boolean crReportAvaiable = true;

    private static final String OP_LOG_FILE = "oplog.txt";

    private static final String CRASH_LOG_FILE = "crashlog.txt";

    /** 单个日志文件的上限，超过后从头记 */
    private static final long MAX_LOG_SIZE = 512 * 1024;

    /**
     * Told after each successful crash report, so its count of unreported crashes can be reset.
     */
    private final LogRecorder mLogRecorder;

    /**
     * Starts off, so operation events are dropped until RecordOn is called; crash lines do not
     * depend on it.
     */
    private boolean mRecordOn = false;

    public OpLogRecorder(LogRecorder logRecorder) {
        mLogRecorder = logRecorder;
    }

    private static String logPath(String name) {
        return new File(YNoteApplication.getInstance().getFilesDir(), name).getAbsolutePath();
    }

    /**
     * Static and synchronized on the class, like read and the cleanup in onSucceed, so appends
     * from any instance or thread do not interleave with each other or with trimming.
     */
    private static synchronized void append(String name, String text) {
        File file = new File(logPath(name));
        // The size is checked before writing, so a file grows slightly past 512 KiB and is then
        // deleted whole and restarted with the next line. Older lines are lost, not trimmed.
        if (file.length() > MAX_LOG_SIZE) {
            file.delete();
        }
        FileWriter writer = null;
        try {
            // The true argument opens the file in append mode.
            writer = new FileWriter(file, true);
            writer.write(StringUtils.getPrettyTime(System.currentTimeMillis()) + " " + text + "\n");
        } catch (IOException e) {
            L.e(OpLogRecorder.class, "write log failed", e);
        } finally {
            FileUtils.closeQuietly(writer);
        }
    }

    private static synchronized String read(String name) {
        try {
            // A missing or unreadable file reads as null, which both report methods treat as
            // nothing to send.
            return FileUtils.readFromFileAsStr(logPath(name));
        } catch (IOException e) {
            return null;
        }
    }

    public void RecordOn() {
        mRecordOn = true;
    }

    public void RecordOff() {
        mRecordOn = false;
    }

    public void logPrint(String str) {
        if (mRecordOn) {
            append(OP_LOG_FILE, str);
        }
    }

    public void crashLogPrint(String str) {
        append(CRASH_LOG_FILE, str);
    }

    /**
     * Each line has the form "<op> note <id> in <notebook> : <title>"; a null note writes nothing.
     */
    private void note(String op, NoteMeta n) {
        if (n != null) {
            logPrint(op + " note " + n.getNoteId() + " in " + n.getNoteBook() + " : " + n.getTitle());
        }
    }

    private void noteBook(String op, NoteBook n) {
        if (n != null) {
            logPrint(op + " notebook " + n.getNoteBookId() + " : " + n.getTitle());
        }
    }

    public void userAddNote(NoteMeta n) {
        note("user add", n);
    }

    public void userDelNote(NoteMeta n) {
        note("user delete", n);
    }

    public void userMoveNote(NoteMeta n) {
        note("user move", n);
    }

    public void userUpdateNote(NoteMeta n) {
        note("user update", n);
    }

    public void userAddNoteBook(NoteBook n) {
        noteBook("user add", n);
    }

    public void userDelNoteBook(NoteBook n) {
        noteBook("user delete", n);
    }

    public void userReNameNoteBook(NoteBook n) {
        noteBook("user rename", n);
    }

    public void syncAddNote(NoteMeta n) {
        note("sync add", n);
    }

    public void syncDelNote(NoteMeta n) {
        note("sync delete", n);
    }

    public void syncUpdateNote(NoteMeta n) {
        note("sync update", n);
    }

    public void syncMoveNote(NoteMeta n) {
        note("sync move", n);
    }

    public void syncAddNoteBook(NoteBook n) {
        noteBook("sync add", n);
    }

    public void syncDelNoteBook(NoteBook n) {
        noteBook("sync delete", n);
    }

    public void syncUpdateNoteBook(NoteBook n) {
        noteBook("sync update", n);
    }

    public void dataInsertOrUpdateNote(NoteMeta n) {
        note("data save", n);
    }

    public void dataDelNote(NoteMeta n) {
        note("data delete", n);
    }

    public void dataMoveNote(NoteMeta n) {
        note("data move", n);
    }

    public void dataInsertOrUpdateNoteBook(NoteBook n) {
        noteBook("data save", n);
    }

    public void dataDelNoteBook(NoteBook n) {
        noteBook("data delete", n);
    }

    /**
     * Goes through logPrint, so it is dropped while recording is off.
     */
    public void bindHyPushServerFailed(String reason) {
        logPrint("bind push server failed: " + reason);
    }

    /**
     * 把日志文件的内容发到统计接口，成功后清空该文件
     */
    private class LogReportTask extends FormPostHttpRequest<Boolean> {
        /**
         * Name of the local file whose content is being sent; it is used afterwards to find and
         * trim that file.
         */
        private final String mFileName;

        private final String mType;

        private final String mContent;

        LogReportTask(String fileName, String type, String content) {
            super(NetworkUtils.getYNoteMAPI("ilogrpt", "put", null));
            mFileName = fileName;
            mType = type;
            mContent = content;
        }

        @Override
        protected List<NameValuePair> getExtraParams() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server receives the type ("oplog" or "crash") and the full file text as form
            // fields.
            params.add(new BasicNameValuePair("logType", mType));
            params.add(new BasicNameValuePair("log", mContent));
            return params;
        }

        @Override
        protected Boolean handleResponse(String response) throws Exception {
            // Reaching this point without an exception counts as success; the body is not
            // examined.
            return true;
        }

        @Override
        protected void onSucceed(Boolean result) {
            // Lines may be appended while the request is in flight, so the file is re-read under
            // the class lock. If it still equals what was sent, or reads as null, it is deleted.
            // If it starts with what was sent, only the new tail is kept: sent "A\n" with the file
            // now "A\nB\n" leaves "B\n". Otherwise, as after a rotation, it is left as is.
            synchronized (OpLogRecorder.class) {
                File file = new File(logPath(mFileName));
                String current = read(mFileName);
                if (current == null || current.equals(mContent)) {
                    file.delete();
                } else if (current.startsWith(mContent)) {
                    try {
                        FileUtils.saveToFile(file.getAbsolutePath(), current.substring(mContent.length()));
                    } catch (IOException e) {
                        L.e(OpLogRecorder.class, "write log failed", e);
                    }
                }
            }
            // For the crash log, the unsent-crash count is reset and the flag reopened only after
            // the file cleanup.
            if (CRASH_LOG_FILE.equals(mFileName)) {
                mLogRecorder.resetNotReportCrashTimes();
                crReportAvaiable = true;
            }
        }

        @Override
        protected void onFailed(Exception e) {
            // The file is kept on failure, so its content is sent again by the next report.
            L.e(OpLogRecorder.this, "log report failed", e);
            if (CRASH_LOG_FILE.equals(mFileName)) {
                crReportAvaiable = true;
            }
        }
    }

    /**
     * Nothing is sent when the file is missing or empty.
     */
    public void opReport() {
        String content = read(OP_LOG_FILE);
        if (content != null && content.length() > 0) {
            new LogReportTask(OP_LOG_FILE, "oplog", content).execute();
        }
    }

    /**
     * 崩溃时同步上报，平时异步
     */
    public void crashReport(boolean sync) {
        String content = read(CRASH_LOG_FILE);
        if (content == null || content.length() == 0) {
            // With nothing to send the flag is set here at once, because no task callback will run
            // to set it.
            crReportAvaiable = true;
            return;
        }
        LogReportTask task = new LogReportTask(CRASH_LOG_FILE, "crash", content);
        // Both paths use the same task and callbacks, so file cleanup and the flag behave the same
        // either way.
        if (sync) {
            task.syncExecute();
        } else {
            task.execute();
        }
    }
}
