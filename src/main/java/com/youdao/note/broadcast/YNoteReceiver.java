/*
 * Base for receivers: onReceive refreshes mYNote from YNoteApplication.getInstance() and logs the
 * action, so a subclass that calls super first works with the current application.
 */
package com.youdao.note.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;

/**
 * 应用内广播接收者的基类，提供 mYNote
 */
public abstract class YNoteReceiver extends BroadcastReceiver {

    protected YNoteApplication mYNote = YNoteApplication.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        mYNote = YNoteApplication.getInstance();
        L.d(this, "receive " + intent.getAction());
    }
}
