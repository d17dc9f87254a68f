/*
 * Base for the app's IntentServices. On create it stores the application singleton and its data
 * source in fields that subclasses use in onHandleIntent.
 */
package com.youdao.note.service;

import android.app.IntentService;

import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.DataSource;

/**
 * 应用里后台服务的基类，提供 mYNote 和 mDataSource
 */
public abstract class YNoteIntentService extends IntentService {

    protected YNoteApplication mYNote;

    protected DataSource mDataSource;

    public YNoteIntentService() {
        // Every subclass's worker thread gets this same name.
        super("YNoteIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mYNote = YNoteApplication.getInstance();
        mDataSource = mYNote.getDataSource();
    }
}
