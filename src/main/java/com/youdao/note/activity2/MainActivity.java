/*
 * Runs the main tabbed screen on top of DockerMainActivity and turns each incoming intent action
 * into a tab or sub-tab choice plus an optional follow-up step. The follow-up opens a group, the
 * notifications, the P2P sessions or a file entry. handleAction picks the tab and
 * selectContentTabAndAction posts the follow-up, which reads the entry and owner ids stored in
 * fields. When a file entry is not in the local data, a sync is started and a one-shot listener
 * opens the entry once the sync finishes. A clipboard listener keeps the current web link in the
 * app object, and a successful login resets the note browsers and checks the VIP expiry reminder.
 */
package com.youdao.note.activity2;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.youdao.note.activity2.delegate.SyncBarNotifyRegister;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.ProgressData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.datasource.Configs;
import com.youdao.note.fragment.YDocAbsBrowserFragment;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.group.GroupEntryFragment;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.pulltorefresh.PullToRefreshLayout;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.util.List;
import java.util.regex.Matcher;

public class MainActivity extends DockerMainActivity {

    public static final String ACTION_VIEW_GROUP = "action_view_group";
    public static final String ACTION_VIEW_NOTIFICATION = "action_view_notification";
    public static final String ACTION_VIEW_PERSONAL_NOTIFICATION = "action_view_personal_notification";
    public static final String ACTION_VIEW_TASK_NOTIFICATION = "action_view_task_notification";
    public static final String ACTION_ALL_GROUPS = "all_groups";
    public static final String ACTION_VIEW_P2P_SESSIONS = "action_view_p2psessions";
    public static final String SHOW_NOTEBOOK_FROM_OFFLINE_NOTIFICATION = "show_offline_notebook";
    public static final String ACTION_VIEW_FILE = "view_file";
    public static final String ACTION_VIEW_FILE_COMMENT = "view_file_comment";
    public static final String ACTION_VIEW_FILE_EDIT = "view_file_edit";

    public static final String ACTION_VIEW_ALL_NOTE = "action_view_all_note";
    public static final String ACTION_SETTING = "action_setting";

    public static final String PARAMETER_GROUP = "parameter_group";

    /**
     * Bundle keys for the tab group and sub-tab index, written in onSaveInstanceState and read
     * back in onCreateIfNeed when no intent action picked a tab.
     */
    private static String CURRENT_FRAGMENT_GROUP = "current_fragment_group";
    private static String CURRENT_FRAGMENT_INDEX = "current_fragment_index";

    /**
     * Time of the back press that last showed the exit toast; starting at 0 means the first press
     * always shows the toast, because now minus 0 is far over 3000 ms.
     */
    private long mLastPressBackTime = 0;

    private ClipboardManager mClipboardManager;
    /**
     * Recomputes the link on every clipboard change and always calls setUrlInClipboard, so a null
     * clears any earlier link when the user is logged out, the clip is empty or the text is not a
     * link.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            String linkToSave = null;
            if (mYNote.isLogin() && mClipboardManager.hasPrimaryClip()) {
                ClipData cpData = mClipboardManager.getPrimaryClip();
                ClipData.Item cpItem = cpData.getItemAt(0);
                if (cpItem != null) {
                    CharSequence clipChars = cpItem.getText();
                    if (clipChars != null) {
                        String content = cpItem.getText().toString().trim();
                        Matcher linkMatcher = Patterns.WEB_URL.matcher(content);
                        if (linkMatcher.matches()) {
                            linkToSave = linkMatcher.group();
                        }
                    }
                }
            }

            mYNote.setUrlInClipboard(linkToSave);
        }
    };

    @Override
    public void onCreateIfNeed(Bundle bundle) {
        super.onCreateIfNeed(bundle);
        Intent intent = getIntent();
        // Runs before handleAction so the lock flag is already set when the tab for a deep-link
        // action is opened.
        checkNeedLock(intent);
        // A saved tab position is restored only when the intent carried no action that selects a
        // tab; a fresh start with no bundle falls back to group 0, index 0.
        if (!handleAction(intent)) {
            int group = 0;
            int index = 0;
            if (bundle != null) {
                group = bundle.getInt(CURRENT_FRAGMENT_GROUP);
                index = bundle.getInt(CURRENT_FRAGMENT_INDEX);
            }
            selectContentTab(group, index);
        }

        // Registered here and removed in onDestroy, so the listener lives exactly as long as this
        // activity.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.addPrimaryClipChangedListener(mClipChangeListener);
    }

    @Override
    public void onDestroy() {
        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mClipChangeListener);
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){
        YNoteFragment fragment = (YNoteFragment)getCurrentFragment();
        // The current fragment gets the first chance to handle back; the cast assumes every
        // content fragment is a YNoteFragment.
        if(fragment == null || !fragment.onBackPressed()){
            long currentTime = System.currentTimeMillis();
            // Exit needs two presses less than 3 s apart. For example, a press at 10000 ms shows
            // the toast, and a press at 12500 ms exits; a press at 13000 ms or later shows the
            // toast again and restarts the window.
            if(currentTime - mLastPressBackTime >= 3 * 1000){
                UIUtilities.showToast(getBaseContext() ,R.string.press_back_again);
                mLastPressBackTime = currentTime;
            }else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Element 0 is the tab group and element 1 the sub-tab index, matching the two keys
        // restored in onCreateIfNeed.
        int [] groupIndex = getCurrentFragmentIndex();
        outState.putInt(CURRENT_FRAGMENT_GROUP, groupIndex[0]);
        outState.putInt(CURRENT_FRAGMENT_INDEX, groupIndex[1]);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkNeedLock(intent);
        if (mYNote.mAppBundle != null) {
            mYNote.mAppBundle.reportBundleInfoIfNeed();
            mYNote.mAppBundle.installBundle(this, intent);
        }
        // The return value is ignored here, so an unknown or null action leaves the tab already on
        // screen unchanged.
        handleAction(intent);
    }

    private boolean handleAction(Intent intent) {
        // The result is true when a tab was selected. It is false for the refresh-from-local
        // action and for any unrecognised or null action, and in those cases onCreateIfNeed
        // restores the saved tab instead.
        boolean hasSelectTab = true;

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if ("com.youdao.note.action.REFRESH_GROUP_FROM_LOCAL".equals(action)) {
            Fragment fragment = getCurrentFragment();
            // Reloads the group list only if that fragment is on screen; no tab is switched.
            if (fragment != null && fragment instanceof GroupEntryFragment) {
                GroupEntryFragment gef = (GroupEntryFragment)fragment;
                gef.loadFromLocal();
            }
            hasSelectTab = false;
        } else if (ACTION_ALL_GROUPS.equals(action)) {
            selectContentTabAndAction(1, -1, null, null);
        } else if ("com.youdao.note.action.SWITCH_ACCOUNT".equals(action)) {
            selectContentTabAndAction(0, 0, null, null);
        } else if (ACTION_VIEW_GROUP.equals(action)) {
            // The group extra is passed on untyped; the posted follow-up checks that it is a Group
            // before opening it.
            Object obj = intent.getExtras().get(PARAMETER_GROUP);
            selectContentTabAndAction(1, -1, action, obj);
        } else if (ACTION_VIEW_NOTIFICATION.equals(action) ||
                ACTION_VIEW_PERSONAL_NOTIFICATION.equals(action) ||
                ACTION_VIEW_TASK_NOTIFICATION.equals(action)) {
            selectContentTabAndAction(1, -1, action, null);
        } else if (ACTION_VIEW_P2P_SESSIONS.equals(action)) {
            selectContentTabAndAction(1, -1, action, null);
        } else if (ACTION_VIEW_ALL_NOTE.equals(action)) {
            selectContentTabAndAction(0, 0, null, null);
        } else if (ACTION_SETTING.equals(action)) {
            selectContentTabAndAction(2, -1 , null, null);
        } else if (SHOW_NOTEBOOK_FROM_OFFLINE_NOTIFICATION.equals(action)) {
            selectContentTabAndAction(0, 1, null, null);
        } else if (ACTION_VIEW_FILE.equals(action) || ACTION_VIEW_FILE_COMMENT.equals(action) || ACTION_VIEW_FILE_EDIT.equals(action)) {
            // Kept in fields because the posted follow-up and the sync-finish listener read them
            // later, after this method has returned.
            mEntryId = intent.getStringExtra("entry_id");
            mOwnerId = intent.getStringExtra("ownerId");
            selectContentTabAndAction(0, 0, action, null);
        } else {
            hasSelectTab = false;
        }
        return hasSelectTab;
    }

    @Override
    protected void onResumeIfNeed() {
        super.onResumeIfNeed();
        checkHighlightForCorpTab();
    }

    private void checkHighlightForCorpTab() {
        // Tab 1 gets a red point when the app object reports the corp entry as highlighted, and
        // loses it otherwise.
        setDockerTabRedPoint(1, mYNote.getCorpEntryIsHighlighten());
    }

    public void selectContentTabAndAction(final int tabIndex, final int subTabIndex, final String afterAction,
                                          final Object arg) {
        // The tab switch happens at once. The follow-up is posted 10 ms later, so
        // getCurrentFragment in it sees the fragment of the newly selected tab.
        selectContentTab(tabIndex, subTabIndex);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null or empty follow-up means the call only switches tabs.
                if (TextUtils.isEmpty(afterAction)) {
                    return;
                }
                if (ACTION_VIEW_GROUP.equals(afterAction)) {
                    // 跳转到相应群
                    if (getCurrentFragment() instanceof GroupEntryFragment) {
                        if (arg != null && arg instanceof Group) {
                            ((GroupEntryFragment) getCurrentFragment()).openGroupFromThread((Group) arg, MainActivity.this);
                        } else {
                            L.e(this, "MainActivity handleAction(), getIntent().getExtras().get(MainActivity.PARAMETER_GROUP) should be an instance of Group");
                        }
                    } else {
                        L.e(this, "MainActivity handleAction(), getCurrentFragment() should be an instance of GroupEntryFragment");
                    }
                } else if (ACTION_VIEW_NOTIFICATION.equals(afterAction) ||
                        ACTION_VIEW_PERSONAL_NOTIFICATION.equals(afterAction) ||
                        ACTION_VIEW_TASK_NOTIFICATION.equals(afterAction)) {
                    // 查看提醒
                    if (getCurrentFragment() instanceof GroupEntryFragment) {
                        ((GroupEntryFragment) getCurrentFragment()).openNotificationFromThread(MainActivity.this, afterAction);
                    } else {
                        L.e(this, "MainActivity handleAction(), getCurrentFragment() should be an instance of GroupEntryFragment");
                    }
                } else if (ACTION_VIEW_P2P_SESSIONS.equals(afterAction)) {
                    // 查看P2P
                    if (getCurrentFragment() instanceof GroupEntryFragment) {
                        ((GroupEntryFragment) getCurrentFragment()).openP2PSessionListFromThread(MainActivity.this);
                    } else {
                        L.e(this, "MainActivity handleAction(), getCurrentFragment() should be an instance of GroupEntryFragment");
                    }
                }
                // 查看文件
                else if (ACTION_VIEW_FILE.equals(afterAction) || ACTION_VIEW_FILE_COMMENT.equals(afterAction)
                        || ACTION_VIEW_FILE_EDIT.equals(afterAction)) {
                    // Without an entry id there is nothing to look up, so the file follow-up stops
                    // here.
                    if (TextUtils.isEmpty(mEntryId)) {
                        return;
                    }
                    // A plain view keeps a null action, while the comment and co-edit variants are
                    // mapped to their own action strings for the detail screen.
                    String action = null;
                    if (ACTION_VIEW_FILE_COMMENT.equals(afterAction)) {
                        action = "com.youdao.note.action.NOTE_COMMENT";
                    } else if (ACTION_VIEW_FILE_EDIT.equals(afterAction)) {
                        action = "com.youdao.note.action.NOTE_COOP_EDIT";
                    }
                    // If the entry is found locally it opens right away. Otherwise, when logged
                    // in, pull-to-refresh is re-enabled and a sync is started; when logged out
                    // nothing happens.
                    YDocEntryMeta meta = mDataSource.getYDocEntryById(mEntryId);
                    if (meta != null) {
                        YdocUtils.intentViewEntryDetail(MainActivity.this, MainActivity.this, meta, action,
                                "dummy_headline_id", null);
                    } else {
                        // 本地metas里找不到，同步，待同步完成后再从本地metas找到，开启
                        if (mYNote.isLogin()) {
                            enableAllSyncNotifyPullToRefreshLayout();
                            syncNotesToOpenEntry();
                        }
                    }
                }
            }
        }, 10);
    }

    /**
     * One-shot listener registered by syncNotesToOpenEntry; only the sync-finish callback does any
     * work.
     */
    private SyncBarNotifyRegister.SyncDelegateNotifyListener mSyncDelegateNotifyListenerForOpenEntry = new SyncBarNotifyRegister.SyncDelegateNotifyListener() {
        @Override
        public void onNotifyRegister(SyncBarNotifyRegister register) {
        }

        @Override
        public void onNotifySyncStart() {
        }

        @Override
        public void onNotifySyncProgress(ProgressData progressData, int growingProgress) {
        }

        @Override
        public void onNotifySyncFinish(boolean succeed) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removal is posted to the handler instead of being done inline, and after it
                    // this listener gets no further sync callbacks.
                    getDelegate(SyncbarDelegate.class).unregisterNotifyListener(mSyncDelegateNotifyListenerForOpenEntry);
                }
            });
            // The local lookup is retried whatever the succeed flag says. It opens the entry with
            // a null action, so a comment or co-edit request shows the plain entry view after a
            // sync.
            YDocEntryMeta meta = mDataSource.getYDocEntryById(mEntryId);
            if (meta != null) {
                YdocUtils.intentViewEntryDetail(MainActivity.this, MainActivity.this, meta, null,
                        "dummy_headline_id", null);
            } else {
                UIUtilities.showToast(MainActivity.this, R.string.open_ydoc_error);
            }
        }
    };

    private void syncNotesToOpenEntry() {
        // All notebooks are synced when the owner is empty or is the current user. An entry owned
        // by someone else leads to startSync(true, false, true).
        boolean isSyncAllNotebooks = TextUtils.isEmpty(mOwnerId) || mOwnerId.equals(mYNote.getUserId_2());
        SyncbarDelegate delegate = getDelegate(SyncbarDelegate.class);
        delegate.registerNotifyListener(mSyncDelegateNotifyListenerForOpenEntry);
        delegate.startSync(true, isSyncAllNotebooks, !isSyncAllNotebooks);
    }

    private void checkNeedLock(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // Only deep-link actions call setNeedLock(false); any other action leaves the lock setting
        // as it was.
        if (ACTION_VIEW_GROUP.equals(action) || ACTION_VIEW_NOTIFICATION.equals(action) ||
                ACTION_VIEW_PERSONAL_NOTIFICATION.equals(action) || ACTION_VIEW_TASK_NOTIFICATION.equals(action) ||
                ACTION_VIEW_P2P_SESSIONS.equals(action)
                || ACTION_VIEW_FILE.equals(action) || ACTION_VIEW_FILE_COMMENT.equals(action)
                || ACTION_VIEW_FILE_EDIT.equals(action)) {
            setNeedLock(false);
        }
    }

    @Override
    public void onUpdateIfNeed(int type, final BaseData bd, boolean success) {
        switch (type) {
            // Each of these update types re-checks the tab 1 red point on the handler; the base
            // class always gets the update too, after the switch.
            case 49:
            case 53:
            case 54:
            case 55:
            case 69:
            case 98:
            case 100:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkHighlightForCorpTab();
                    }
                });
                break;
            case 125:
                // The VIP reminder check runs only for a successful update of this type on a
                // senior account.
                if (success && mYNote.isSeniorAccount()) {
                    checkVipExpireState();
                }
                break;
        }
        super.onUpdateIfNeed(type, bd, success);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login: clear the browser paths of both note sub-tabs, show tab 0/0,
        // re-enable pull-to-refresh and check the VIP reminder.
        if (requestCode == ActivityConsts.REQUEST_CODE.LOGIN && resultCode == Activity.RESULT_OK) {
            resetYDocGroupFragments();
            selectContentTabAndAction(0, 0, null, null);
            // 重新启用所有下拉刷新布局的刷新
            enableAllSyncNotifyPullToRefreshLayout();
            // 检查会员过期提醒
            if (mYNote.isSeniorAccount()) {
                checkVipExpireState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void resetYDocGroupFragments() {
        // Sub-tabs 0 and 1 of tab 0 are cast to YDocAbsBrowserFragment; either may be null if it
        // has not been created yet.
        YDocAbsBrowserFragment myNoteFragment = (YDocAbsBrowserFragment) getSpecificFragment(0, 0);
        if (myNoteFragment != null) {
            myNoteFragment.resetBrowserPath();
        }
        YDocAbsBrowserFragment newNoteFragment = (YDocAbsBrowserFragment) getSpecificFragment(0, 1);
        if (newNoteFragment != null) {
            newNoteFragment.resetBrowserPath();
        }
    }

    // 重新启用所有下拉刷新布局的刷新
    private void enableAllSyncNotifyPullToRefreshLayout() {
        List<SyncBarNotifyRegister.SyncDelegateNotifyListener> listenerList = getDelegate(SyncbarDelegate.class).getAllRegisterNotifyListener();
        for (SyncBarNotifyRegister.SyncDelegateNotifyListener listener : listenerList) {
            // Only registered sync listeners that are PullToRefreshLayout views are touched; other
            // listeners are skipped.
            if (listener instanceof PullToRefreshLayout) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) listener;
                pullToRefreshLayout.setEnableForRefresh(true);
            }
        }
    }

    private void checkVipExpireState() {
        // The stored flag makes the dialog show once per expiry window. It is set after showing
        // and cleared when expiry is not within seven days, so a later renewal followed by a new
        // near-expiry shows the dialog again.
        if (AccountUtils.checkVipExpireStateInSevenDays()) { // 会员即将过期
            if (!Configs.getInstance().getBoolean("show_vip_expire_remind", false)) {
                showVipExpireInSevenDaysDialog();
                Configs.getInstance().set("show_vip_expire_remind", true);
            }
        } else { // 不符合条件，将标记复位
            Configs.getInstance().set("show_vip_expire_remind", false);
        }
    }

    private void showVipExpireInSevenDaysDialog() {
        new YNoteDialogBuilder(this)
                .setMessage(R.string.dialog_vip_expire_remind)
                .setPositiveButton(R.string.btn_renew_vip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The renew button opens LearnSenior; cancel only closes the dialog.
                        Intent learnSeniorIntent = new Intent(MainActivity.this, LearnSenior.class);
                        startActivity(learnSeniorIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Set by handleAction for file actions and read later by the posted follow-up,
     * syncNotesToOpenEntry and the sync-finish listener.
     */
    private String mEntryId;
    private String mOwnerId;
}
