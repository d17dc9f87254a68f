/*
 * A base for headless fragments that a YNoteActivity attaches. The BroadcastConfig from
 * onCreateBroadcastConfig decides when its local broadcasts are registered: mode 1 in onCreate,
 * mode 2 in onResume. Unregistering happens in onPause for mode 4 and in onDestroy for mode 3. The
 * data-update listener stays on TaskManager from onCreate to onDestroy.
 */
package com.youdao.note.activity2.delegate;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.task.TaskManager;

/**
 * A view-less fragment that a YNoteActivity adds to take over one part of its work. It follows
 * data updates and the local broadcasts that a subclass configures, and shows dialogs through
 * its activity.
 */
public class BaseDelegate extends android.app.Fragment implements TaskManager.DataUpdateListener,
        BroadcastConfig.BroadcastCallback {

    protected YNoteApplication mYNote;
    protected DataSource mDataSource;
    protected TaskManager mTaskManager;

    private BroadcastConfig mBroadcastConfig;

    /**
     * The application singleton is read when the fragment is constructed, so it must already
     * exist. The three fields are not refreshed afterwards.
     */
    public BaseDelegate() {
        mYNote = YNoteApplication.getInstance();
        mDataSource = mYNote.getDataSource();
        mTaskManager = mYNote.getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskManager.registDataListener(this);
        // getBroadcastConfig builds the config lazily on first use. An empty config registers
        // nothing.
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getRegisterMode() == 1) {
            getBroadcastConfig().register(LocalBroadcastManager.getInstance(mYNote));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getRegisterMode() == 2) {
            // After an onPause unregister has dropped the config, this call builds a new one, so a
            // mode 2 config with unregister mode 4 is registered again on every resume.
            getBroadcastConfig().register(LocalBroadcastManager.getInstance(mYNote));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getUnregisterMode() == 4) {
            unRegisterBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTaskManager.unregistDataListener(this);
        // The field is read directly rather than through getBroadcastConfig, so a config already
        // dropped in onPause is not rebuilt just to be unregistered.
        if (mBroadcastConfig != null && !mBroadcastConfig.isEmpty()
                && mBroadcastConfig.getUnregisterMode() == 3) {
            unRegisterBroadcast();
        }
    }

    private void unRegisterBroadcast() {
        getBroadcastConfig().unregister(LocalBroadcastManager.getInstance(mYNote));
        // Clearing the field makes the next getBroadcastConfig call ask onCreateBroadcastConfig
        // for a new config.
        mBroadcastConfig = null;
    }

    private BroadcastConfig getBroadcastConfig() {
        if (mBroadcastConfig == null) {
            mBroadcastConfig = onCreateBroadcastConfig();
        }
        return mBroadcastConfig;
    }

    /**
     * Subclasses override this to supply their broadcasts. It can be called more than once in the
     * fragment's life, once after each unregister.
     */
    protected BroadcastConfig onCreateBroadcastConfig() {
        return new BroadcastConfig();
    }

    @Override
    public void onBroadcast(Intent intent) {
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    public Intent getIntent() {
        return getActivity() == null ? null : getActivity().getIntent();
    }

    public ActionBar getActionBar() {
        return getActivity() == null ? null : getActivity().getActionBar();
    }

    /**
     * Goes through the application context, so it works even while the fragment is detached.
     */
    public Object getSystemService(String name) {
        return mYNote.getSystemService(name);
    }

    public YNoteActivity getYNoteActivity() {
        return (YNoteActivity) getActivity();
    }

    /**
     * Needs an attached YNoteActivity, because it calls straight into getYNoteActivity().
     * dismissDialog below does nothing when detached.
     */
    public <T extends DialogFragment> T showDialog(Class<T> clazz) {
        return getYNoteActivity().showDialog(clazz);
    }

    public <T extends DialogFragment> T showDialog(Class<T> clazz, Bundle params) {
        return getYNoteActivity().showDialog(clazz, params);
    }

    public <T extends YNoteDialogFragment> void dismissDialog(Class<T> clazz) {
        YNoteActivity activity = getYNoteActivity();
        if (activity != null) {
            activity.dismissDialog(clazz);
        }
    }
}
