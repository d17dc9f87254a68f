/*
 * Collects pairs of action and callback, wraps each in its own BroadcastReceiver, and registers or
 * unregisters them all at once with a LocalBroadcastManager. mRegistered makes both calls
 * idempotent: a repeated register adds no duplicate receivers, and an unregister before any
 * register does nothing. In this class the register and unregister modes are always the onCreate
 * and onDestroy values. addConfig returns this so calls can be chained.
 */
package com.youdao.note.broadcast;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 界面要接收的本地广播：action 与回调，以及注册、注销的时机
 */
public class BroadcastConfig {

    /** 注册时机：1 在 onCreate，2 在 onResume */
    private static final int REGISTER_ON_CREATE = 1;

    /** 注销时机：3 在 onDestroy，4 在 onPause */
    private static final int UNREGISTER_ON_DESTROY = 3;

    public interface BroadcastCallback {
        void onBroadcast(Intent intent);
    }

    /**
     * Each entry owns one receiver that forwards every intent it receives to the callback. Keeping
     * that same object lets unregisterReceiver remove it later.
     */
    private static class Entry {
        final String mAction;
        final BroadcastCallback mCallback;
        final BroadcastReceiver mReceiver;

        Entry(String action, BroadcastCallback callback) {
            mAction = action;
            mCallback = callback;
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mCallback.onBroadcast(intent);
                }
            };
        }
    }

    private final List<Entry> mEntries = new ArrayList<Entry>();

    private boolean mRegistered = false;

    private int mRegisterMode = REGISTER_ON_CREATE;

    private int mUnregisterMode = UNREGISTER_ON_DESTROY;

    /**
     * An entry added while registered is not registered until an unregister and a new register.
     */
    public BroadcastConfig addConfig(String action, BroadcastCallback callback) {
        mEntries.add(new Entry(action, callback));
        return this;
    }

    public boolean isEmpty() {
        return mEntries.isEmpty();
    }

    public int getRegisterMode() {
        return mRegisterMode;
    }

    public int getUnregisterMode() {
        return mUnregisterMode;
    }

    public void register(LocalBroadcastManager manager) {
        if (mRegistered) {
            return;
        }
        for (Entry entry : mEntries) {
            manager.registerReceiver(entry.mReceiver, new IntentFilter(entry.mAction));
        }
        mRegistered = true;
    }

    public void unregister(LocalBroadcastManager manager) {
        if (!mRegistered) {
            return;
        }
        for (Entry entry : mEntries) {
            manager.unregisterReceiver(entry.mReceiver);
        }
        mRegistered = false;
    }
}
