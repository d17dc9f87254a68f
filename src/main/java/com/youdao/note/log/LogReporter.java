/*
 * Buffers statistics log lines in memory and appends them to a file in the app's files directory.
 * addLog formats a line and adds it under the mPending lock. When the buffer reaches MAX_PENDING,
 * or when dump is called, the buffered lines are swapped out under the lock and written outside
 * it.
 */
package com.youdao.note.log;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收集用户操作的统计日志, dump 时追加写入应用目录下的日志文件.
 */
public class LogReporter {
    private static final String LOG_FILE_NAME = "log_report.txt";
    private static final String SEPARATOR = "|";
    /** 缓存的日志达到此条数时自动写出 */
    private static final int MAX_PENDING = 100;

    private static LogReporter sInstance;

    private final List<String> mPending = new ArrayList<String>();

    public static synchronized LogReporter getInstance() {
        if (sInstance == null) {
            sInstance = new LogReporter();
        }
        return sInstance;
    }

    public void addLog(LogType type, String... params) {
        StringBuilder sb = new StringBuilder();
        // A line joins the current time in milliseconds, the type name and each param with '|', so
        // addLog(ACTION, "a", "b") gives "<millis>|ACTION|a|b".
        sb.append(System.currentTimeMillis()).append(SEPARATOR).append(type.name());
        for (String param : params) {
            sb.append(SEPARATOR).append(param);
        }
        boolean full;
        synchronized (mPending) {
            mPending.add(sb.toString());
            full = mPending.size() >= MAX_PENDING;
        }
        // dump runs outside the lock, so other threads can keep adding lines while the file is
        // written.
        if (full) {
            dump();
        }
    }

    public void addMultLogs(LogType type, List<String[]> logs) {
        for (String[] params : logs) {
            addLog(type, params);
        }
    }

    /**
     * 把缓存的日志写入文件.
     */
    public void dump() {
        List<String> lines;
        synchronized (mPending) {
            if (mPending.isEmpty()) {
                return;
            }
            // The buffer is emptied before writing, and lines taken out are not put back if the
            // app instance is missing or the write fails.
            lines = new ArrayList<String>(mPending);
            mPending.clear();
        }
        YNoteApplication app = YNoteApplication.getInstance();
        if (app == null) {
            return;
        }
        File file = new File(app.getFilesDir(), LOG_FILE_NAME);
        FileWriter writer = null;
        try {
            // The file is opened in append mode, so each dump adds to the lines already written.
            writer = new FileWriter(file, true);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            L.e(this, "dump log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    L.e(this, "close log file failed", e);
                }
            }
        }
    }
}
