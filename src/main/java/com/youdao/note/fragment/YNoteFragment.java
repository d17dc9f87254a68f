/*
 * Gives its subclasses the application's data source, task manager and log recorders in onCreate,
 * and keeps the fragment registered as a data-update listener until onDestroy. A subclass supplies
 * a BroadcastConfig through onCreateBroadcastConfig. The config's register and unregister modes
 * choose the lifecycle step at which it is hooked to, or taken off, the local broadcast manager.
 * The remaining methods pass activity-style calls to the host, most of them through a cast to
 * YNoteActivity.
 */
package com.youdao.note.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.activity2.delegate.BaseDelegate;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.log.LogReporter;
import com.youdao.note.task.TaskManager;
import com.youdao.note.utils.UIUtilities;

/**
 * Base of the app's fragments: hands out the application's data source, task manager and
 * recorders, follows data updates and the local broadcasts that a subclass configures, and
 * passes dialogs, title and result calls on to the hosting YNoteActivity.
 */
public class YNoteFragment extends Fragment implements TaskManager.DataUpdateListener,
        BroadcastConfig.BroadcastCallback {

    protected YNoteApplication mYNote;
    protected DataSource mDataSource;
    protected TaskManager mTaskManager;
    protected LogRecorder mLogRecorder;
    protected LogReporter mLogReporter;

    /**
     * Built on first use by getBroadcastConfig and set back to null after unregistering, so the
     * next lookup builds a fresh one.
     */
    private BroadcastConfig mBroadcastConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mYNote = YNoteApplication.getInstance();
        mDataSource = mYNote.getDataSource();
        mTaskManager = mYNote.getTaskManager();
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        // This is paired with the unregister in onDestroy, and until then onUpdate hears each data
        // change the task manager reports.
        mTaskManager.registDataListener(this);
        // Register mode 1 hooks the config up once, here, while mode 2 waits for onResume.
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getRegisterMode() == 1) {
            getBroadcastConfig().register(LocalBroadcastManager.getInstance(getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With register mode 2 and unregister mode 4, the config is hooked up on each resume and
        // taken off on each pause. Because unRegisterBroadcast drops it, each resume works with a
        // config freshly built by onCreateBroadcastConfig.
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getRegisterMode() == 2) {
            getBroadcastConfig().register(LocalBroadcastManager.getInstance(getActivity()));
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
        if (mTaskManager != null) {
            mTaskManager.unregistDataListener(this);
        }
        // The field is read directly rather than through getBroadcastConfig, so a fragment
        // destroyed before any lookup does not build a config just to test it. It is also null
        // here after an unregister in onPause.
        if (mBroadcastConfig != null && !mBroadcastConfig.isEmpty()
                && mBroadcastConfig.getUnregisterMode() == 3) {
            unRegisterBroadcast();
        }
    }

    private void unRegisterBroadcast() {
        // LocalBroadcastManager keeps one instance per process. Fetching it through the
        // application therefore reaches the manager that register reached through the activity,
        // and it still works once the activity is gone.
        getBroadcastConfig().unregister(LocalBroadcastManager.getInstance(mYNote));
        mBroadcastConfig = null;
    }

    private BroadcastConfig getBroadcastConfig() {
        if (mBroadcastConfig == null) {
            mBroadcastConfig = onCreateBroadcastConfig();
        }
        return mBroadcastConfig;
    }

    /**
     * Subclasses override this to supply their own config. It runs again after each unregister, so
     * it should return a new object each time.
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

    /** @return true when the fragment handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** @return true when the fragment handled the action bar's home press itself. */
    public boolean onHomePressed() {
        return false;
    }

    public YNoteActivity getYNoteActivity() {
        return (YNoteActivity) getActivity();
    }

    /**
     * Looks in this fragment's own view first and then falls back to the whole activity, so an id
     * outside the fragment's layout still resolves. It returns null when neither holds the id or
     * the fragment is detached.
     */
    public View findViewById(int id) {
        View root = getView();
        if (root != null) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return getActivity() == null ? null : getActivity().findViewById(id);
    }

    public Intent getIntent() {
        return getActivity() == null ? null : getActivity().getIntent();
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public ActionBar getActionBar() {
        return getActivity() == null ? null : getActivity().getActionBar();
    }

    public void setYNoteTitle(String title) {
        getYNoteActivity().setYNoteTitle(title);
    }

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

    public void sendLocalBroadcast(String action) {
        mYNote.sendLocalBroadcast(action);
    }

    public <T extends DialogFragment> T showDialogAllowingStateLoss(Class<T> clazz) {
        return getYNoteActivity().showDialogAllowingStateLoss(clazz, null);
    }

    public <T extends BaseDelegate> T getDelegate(Class<T> clazz) {
        return getYNoteActivity().getDelegate(clazz);
    }

    public void showToast(int resId) {
        UIUtilities.showToast(mYNote, resId);
    }

    public void showToast(String text) {
        UIUtilities.showToast(mYNote, text);
    }

    /**
     * These go through the application set in onCreate, so they answer even while the fragment is
     * detached.
     */
    public Object getSystemService(String name) {
        return mYNote.getSystemService(name);
    }

    public PackageManager getPackageManager() {
        return mYNote.getPackageManager();
    }

    public Context getApplicationContext() {
        return mYNote;
    }

    public LayoutInflater getResourceLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }
}
