package com.youdao.note.logic;

import android.content.Context;
import android.content.Intent;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.fragment.YNoteFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * A piece of screen logic that lives beside an activity or fragment. It starts activities
 * through its host; the host hands their results back through onActivityResult, which passes
 * them on to onModuleResult.
 */
public abstract class AbsLogicModule {

    protected Context mContext;

    private final YNoteActivity mActivity;
    private final YNoteFragment mFragment;
    private final Set<Integer> mRequestCodes = new HashSet<Integer>();

    public AbsLogicModule(YNoteActivity activity) {
        mActivity = activity;
        mFragment = null;
        mContext = activity;
    }

    public AbsLogicModule(YNoteFragment fragment) {
        mActivity = null;
        mFragment = fragment;
        mContext = fragment.getActivity();
    }

    /** A module that lives beside another one shares its host. */
    public AbsLogicModule(AbsLogicModule parent) {
        mActivity = parent.mActivity;
        mFragment = parent.mFragment;
        mContext = parent.mContext;
    }

    public YNoteActivity getYNoteActivity() {
        return mActivity != null ? mActivity : mFragment.getYNoteActivity();
    }

    public Context getContext() {
        return mContext != null ? mContext : getYNoteActivity();
    }

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mRequestCodes.add(requestCode);
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The host calls this from its own onActivityResult.
     *
     * @return true when this module started the activity that answered
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean mine = mRequestCodes.remove(requestCode);
        onModuleResult(requestCode, resultCode, data);
        return mine;
    }

    /** Results that reach this module; subclasses pick theirs by request code. */
    protected void onModuleResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestory() {
        mRequestCodes.clear();
    }
}
