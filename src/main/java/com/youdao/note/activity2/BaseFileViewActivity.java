/*
 * Shows a single file entry on a screen whose content subclasses supply, and manages everything
 * around that content: reading-password checks, the action-bar move, favorite and comment buttons,
 * an overflow popup menu, and keeping the note metadata current. Startup runs through
 * initActivityAfterCheck. It loads the note id and metadata, may launch password verification,
 * then calls the subclass hooks initContentView, loadDataIfNeed and onCreateIfNeed before it
 * creates the sharer and operator and starts the remote refreshes. Metadata changes arrive through
 * onUpdate and through broadcasts, and both paths end in the subclass's updateMeta. onResume,
 * onPause and onDestroy are final, so subclasses extend them through the IfNeed hooks, which pause
 * and destroy call only when initialisation succeeded.
 */
package com.youdao.note.activity2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.StatePopMenuItem;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.logic.YDocEntryOperator;
import com.youdao.note.share.ISharerThumbnailMaker;
import com.youdao.note.share.YDocEntrySharer;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.YNotePopupWindow;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract base for the file viewer. Subclasses supply the action-bar and footer views, the share
 * icon and the content, and receive password, resume, pause and destroy events through the hooks.
 * The activity also acts as its own click, touch, broadcast and thumbnail listener.
 */
public abstract class BaseFileViewActivity extends LockableActivity implements View.OnClickListener, BroadcastConfig.BroadcastCallback,
                                                                            View.OnTouchListener, ISharerThumbnailMaker, ActivityConsts.INTENT_EXTRA {

    /**
     * Menu ids for the overflow popup. The item click listener switches on these, and any id it
     * does not know goes to onPopupMenuItemClick.
     */
    private static final int ID_POP_MENU_READING_PASSWORD = 1000;
    
    private static final int ID_POP_MENU_SHORTCUT = 1001;

    private static final int ID_POP_MENU_REFRESH = 1002;
    
    private static final int ID_POP_MENU_TAG = 1003;
    
    private static final int ID_POP_MENU_DELETE = 1004;
    
    private static final int ID_POP_MENU_INFO = 1005;

    private static final int ID_POP_MENU_SAVE_TO_MY_NOTE = 1006;
    
    protected static final int ID_POP_MENU_MOVE = 1007;
    
    /**
     * Id of the comment entry, kept outside the 1000 to 1007 block. The entry is only added when
     * comments are turned off but some already exist.
     */
    private static final int ID_POP_MENU_COMMENT = 999;
    
    /**
     * First id free for subclass items. The base ids span 999 to 1007, so items added in
     * addNotePopMenuItemsIfNeed from this value up cannot collide with the base cases of the click
     * switch.
     */
    protected static final int ID_POP_MENU_CHILD_BEGIN = 1008;
    
	/**
	 * Both objects are created late in initActivityAfterCheck, on the successful path only.
	 * onActivityResult offers every result to them first.
	 */
	protected YDocEntryOperator mEntryOperator;

	protected YDocEntrySharer mEntrySharer;
	
	/**
	 * False while the popup is open. It is reset to true 100 ms after dismissal and read by
	 * onTouch for the overflow button.
	 */
	private boolean mIsPopupMenuClosed = true;
    
    /**
     * Bound to the looper of the thread that constructs the activity. It is used for the delayed
     * popup re-show and for the delayed flag reset.
     */
    private Handler mHander = new Handler();
    
    /**
     * Taken from saved state first, then from the intent extra if it is still empty.
     */
    protected String mNoteId;
    /**
     * True once this session knows the note is protected. It is set after a successful
     * verification, after the encrypt callback, or from an encrypted ancestor in getNoteInfo.
     * verifyReadingPasswordAgainIfNeeded skips verification while it is true.
     */
    protected boolean mHasPassword = false;
    /**
     * Set from outside through checkPasswordWhenResume. The next handleOnResume consumes it, and
     * any logged-in verification check clears it.
     */
    protected boolean mCheckPasswordWhenResume = false;

    /**
     * Replaced wholesale on updates. The popup items and the action-bar state read whichever
     * instance is current.
     */
    protected NoteMeta mNoteMeta;
    
    // 记录按Home键的时间，以判断是否该验证密码
    private long mPressHomeTime = 0;
    
    /**
     * These view getters are called once, from initActionBarButtonListener, after initContentView.
     * The views must therefore exist by then, and each returned view needs to be non-null because
     * a listener is set on it directly.
     */
    protected abstract View getActionBarMoreButton();

    protected abstract View getActionBarMoveButton();
    
    protected abstract View getFooterView();
    
    /**
     * Returned through getThumbnail to the sharer, which is created with this activity as its
     * thumbnail maker.
     */
    protected abstract Bitmap getIconForShare();
    
    /**
     * Runs after the password check has been started and before the action-bar buttons are looked
     * up.
     */
    protected abstract void initContentView();
    
    /**
     * Set when the launch intent carries the shortcut action. It makes back bring the top activity
     * forward instead of finishing, and it adds an extra to the password screen's intent.
     */
    private boolean mFromShortCut = false;
    
    /**
     * Guards handleOnResume, onPause and onDestroy, so none of their work runs on a screen that
     * failed to load.
     */
    private boolean mInitSucceed = false;//是否加载NoteId和NoteMeta成功 ，失败就finish
    
    //这个默认值不应该改成true
    private boolean mNeedVerifyPasswordWhenStart = false;
    
    /**
     * True between a handled resume and the next pause. It lets handleOnResume run only once per
     * visible period even if it is called twice.
     */
    private boolean mIsVisible = false;
    
    /**
     * Holds -1 until the first read, so the first updateCommentCount writes the view unless the
     * data source also returns -1.
     */
    private int mCommentCount = -1;
    /**
     * Set by updateCommentEnableState so that the next overflow click rebuilds the popup with the
     * current comment item.
     */
    private boolean mIsNeedResetPopMenu = false;
    
    private View mFooterView;
    protected View mActionBarMoveButton;
    protected View mActionBarMoreButton;
    protected View mActionBarFavoriteButton;
    protected View mActionBarCommentButton;
    /**
     * Raw resume state, kept separately because onResume can run before initialisation completes.
     */
    private boolean mIsResumed = false;
    protected TextView mCommentCountView;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sharer gets the first chance to consume the result, then the entry operator. Only
        // results neither claims reach the switch below.
        super.onActivityResult(requestCode, resultCode, data);
        
        if(mEntrySharer.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        
        if (mEntryOperator.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.LOGIN:
                if (RESULT_OK == resultCode) {
                    L.d(this, "login succeed.");
                    // A successful login starts a sync unless one is already running or no
                    // sync-bar delegate is registered.
                    SyncbarDelegate synBarDelegate = getDelegate(SyncbarDelegate.class);
                    if (synBarDelegate != null && !synBarDelegate.isSyncing()) {
                        synBarDelegate.startSync(false);
                    }
                }
                break;
            case ActivityConsts.REQUEST_CODE.VERIFY_READING_PASSWORD:
                // Declining or cancelling the password screen closes the viewer rather than
                // leaving its content shown.
                if (RESULT_OK != resultCode) {
                    finish();
                    return;
                }
                // On success the note counts as protected for the rest of the session, and the
                // screen lock is re-enabled before the subclass is told.
                mHasPassword = true;
                setNeedLock(true);
                onPasswordVerified();
                break;
            case ActivityConsts.REQUEST_CODE.FILE_COMMENT:
                // Returning from the comment screen rereads the local count, which may have
                // changed there.
                updateCommentCount();
                break;
            default:
                // All other request codes go to the subclass hook, which does nothing by default.
                handleActivityResultIfNeed(requestCode, resultCode, data);
                break;
        }
    }

    protected abstract void onPasswordVerified();
    
    protected void handleActivityResultIfNeed(int requestCode, int resultCode, Intent data) {
        
    }
    
    @Override
    protected void initActivityAfterCheck() {
        // Outcome by case: an empty id finishes the activity, and an id with no stored metadata
        // shows a toast and finishes. Otherwise mInitSucceed becomes true and the setup steps run
        // in the order below.
        super.initActivityAfterCheck();
        getNoteInfo();
        
        if (TextUtils.isEmpty(mNoteId)) {
            finish();
        } else if (mNoteMeta == null) {
            // mInitSucceed stays false, so the lifecycle methods skip their work while the screen
            // closes.
            mInitSucceed = false;
            onNoteAlreadyDeleted();//其中会finish掉界面
            finish();
        } else {
            mInitSucceed = true;
            Intent intent = getIntent();

            // When the caller asks, the check also walks up the folder chain for an encrypted
            // ancestor instead of looking only at the note's own flag.
            boolean isCheckParentStatus = intent.getBooleanExtra(
                    "is_check_parent_status", false);
            verifyReadingPasswordIfNeeded(isCheckParentStatus);

            initContentView();

            initActionBarButtonListener();

            // Registered so that onActivityResult can find it and start a sync after a login.
            SyncbarDelegate searchDelegate = new SyncbarDelegate();
            addDelegate(searchDelegate);
            if (mYNote.isLogin()) {
                AccountUtils.getAndUpdateSeniorStat(mDataSource, true);
            }

            String action = intent.getAction();
            if (action != null
                    && action
                            .equals("com.youdao.shortcut.action")) {
                mFromShortCut = true;
                setFinishOnCancelLock(true);
            }

            loadDataIfNeed();

            onCreateIfNeed();

            // Created only after loadDataIfNeed and onCreateIfNeed, so those hooks must not use
            // the sharer or the operator.
            mEntrySharer = new YDocEntrySharer(this, this);
            mEntryOperator = new YDocEntryOperator(this);

            // Asks the task manager to refresh the metadata and the comments for the current note.
            refreshFromRemote();
            refreshFileComment();
            handleAction();
            
            // onResume在初始化之前执行了，这里要去把该做的事做了
            if (mIsResumed && mInitSucceed && !isVisible()) {
                // If the activity was resumed before setup finished, the mInitSucceed guard made
                // handleOnResume skip its work, so it is run here once.
                handleOnResume();
            }
        }
    }

    /**
     * An intent with the comment action opens the comments at once, with the screen lock turned
     * off before the comment screen starts.
     */
    private void handleAction() {
        String action = getIntent().getAction();
        if ("com.youdao.note.action.NOTE_COMMENT".equals(action)) {
            setNeedLock(false);
            onMenuCommentClick();
        }
    }
    
    /**
     * Wires all four action-bar buttons to onClick. The move button is hidden for entries that are
     * not the user's own data, and the favorite button starts in the stored favorite state.
     */
    private void initActionBarButtonListener() {
        mFooterView = getFooterView();

        mActionBarMoveButton = getActionBarMoveButton();
        mActionBarMoveButton.setOnClickListener(this);

        mActionBarMoreButton = getActionBarMoreButton();
        mActionBarMoreButton.setOnClickListener(this);

        mActionBarFavoriteButton = getActionBarFavoriteButton();
        mActionBarFavoriteButton.setOnClickListener(this);
        mActionBarFavoriteButton.setSelected(mNoteMeta.getIsFavorite());

        mActionBarCommentButton = getActionBarCommentButton();
        mActionBarCommentButton.setOnClickListener(this);

        mCommentCountView = (TextView) mActionBarCommentButton
                .findViewById(R.id.tv_comment_count);
        if (!mNoteMeta.isMyData()) {
            mActionBarMoveButton.setVisibility(View.GONE);
        }
        updateCommentCount();
        updateCommentEnableState();
    }

    /**
     * Reads the count from the local data source and touches the view only when it differs from
     * the cached value. For example, a cached 3 and a read of 3 leave the text unchanged.
     */
    private void updateCommentCount() {
        int commentCount = mDataSource.getFileCommentCountByFileId(mNoteId);
        if (commentCount != mCommentCount) {
            mCommentCount = commentCount;
            setCommentCount(mCommentCount);
        }
    }

    /**
     * Hides the comment button when comments are off and always flags the popup for a rebuild,
     * since the comment menu item depends on the same setting.
     */
    protected void updateCommentEnableState() {
        
        if (!mNoteMeta.isCommentEnable()) {
            mActionBarCommentButton.setVisibility(View.GONE);
        } else {
            mActionBarCommentButton.setVisibility(View.VISIBLE);            
        }
        mIsNeedResetPopMenu = true;
    }
    
    protected abstract View getActionBarFavoriteButton();

    protected abstract View getActionBarCommentButton();

    /**
     * 屏幕旋转后刷新菜单页状态
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change, an open popup is shown again 100 ms later so it is placed
        // against the new screen; a closed popup is left alone.
        super.onConfigurationChanged(newConfig);
        mHander.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (popMenu != null && popMenu.isShowing()) {
                    popMenu.show();   
                }
            }
        }, 100);
    }
    
    /**
     * True when the YdocUtils check reports an encrypted folder anywhere between the entry and the
     * root.
     */
    private boolean isInsideEncryptedDir() {
        YDocEntryMeta meta = mDataSource.getYDocEntryById(mNoteMeta.getNoteId());
        return  YdocUtils.checkHasEncryptParentToRoot(mDataSource, meta);
    }
    
    /**
     * Works only while logged in. Verification is needed if the note itself is encrypted, or, when
     * checkNoteBookStatus is true, if an ancestor folder is. The decision is stored for
     * needVerifyPasswordWhenStart, and the password screen's result lands in onActivityResult. The
     * resume flag is cleared even when no check was needed.
     */
    protected void verifyReadingPasswordIfNeeded(boolean checkNoteBookStatus) {
        if (mYNote.isLogin()) {
            if (mNoteMeta != null) {
                boolean needVerify = false;
                if(mNoteMeta.isEncrypted()) {
                    needVerify = true;
                } else if (checkNoteBookStatus) {
                    needVerify = isInsideEncryptedDir();
                }
                mNeedVerifyPasswordWhenStart = needVerify;
                if (needVerify) {
                    // The lock is turned off before the password screen starts; onActivityResult
                    // turns it back on after success.
                    setNeedLock(false);
                    Intent intent = new Intent(this, ReadingPasswordActivity.class);
                    intent.setAction("com.youdao.note.action.VERIFY_READING_PASSWORD");
                    intent.putExtra(ReadingPasswordActivity.sReadPasswordTitleName,
                            mNoteMeta.getTitle());
                    intent.putExtra("shouldPutOnTop",
                            shouldPutOnTop());
                    if (mFromShortCut) {
                        intent.putExtra("ignore_start_home_intent", true);
                    }
                    startActivityForResult(intent, ActivityConsts.REQUEST_CODE.VERIFY_READING_PASSWORD);
                }
            }
            this.mCheckPasswordWhenResume = false;
        }
    }
    
    /**
     * Reports the last decision of verifyReadingPasswordIfNeeded. It stays false until that method
     * has run while logged in.
     */
    public final boolean needVerifyPasswordWhenStart() {
        return mNeedVerifyPasswordWhenStart;
    }
    
    @Override
    protected void restoreFromSavedInstanceIfNeed(Bundle savedInstanceState) {
        super.restoreFromSavedInstanceIfNeed(savedInstanceState);
        // A restored id takes priority over the intent extra in getNoteInfo.
        mNoteId = savedInstanceState.getString("noteid");
    }

    /**
     * When the metadata is missing, mHasPassword is left untouched. When the intent names a
     * notebook, mHasPassword is taken from the encrypted-ancestor check.
     */
    protected void getNoteInfo() {
        Intent intent = getIntent();
        
        if (TextUtils.isEmpty(mNoteId)) {
            mNoteId = intent.getStringExtra("noteid");
        }
        mNoteMeta = mDataSource.getNoteMetaById(mNoteId);
        if (mNoteMeta != null) {
            String notebookId = intent.getStringExtra("noteBook");
            if (!TextUtils.isEmpty(notebookId)) {
                mHasPassword = isInsideEncryptedDir();
            }
        }
    }
    
    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        
        // Subscribes to the entry-updated and sync-succeeded actions on top of the parent's
        // config; both arrive in onBroadcast.
        return super.onCreateBroadcastConfig().addConfig("com.youdao.note.action.YDOC_ENTRY_UPDATED", BaseFileViewActivity.this).addConfig("com.youdao.note.action.SYNC_SUCCEED", BaseFileViewActivity.this);
    }
    
    @Override
    final public void onResume() {
        // Only records the resumed state. The resume work itself is in handleOnResume, which is
        // overridden below and also called from initActivityAfterCheck.
        super.onResume();
        mIsResumed = true;
    }
    
    @Override
    protected void handleOnResume() {
        // Does nothing until initialisation has succeeded, or while the screen is already visible,
        // so a second call in the same visible period is ignored.
        if (mInitSucceed && !isVisible()) {
            super.handleOnResume();
            mIsVisible = true;
            if (shouldPutOnTop()) {
                mYNote.setCurrentNoteId(toString(), mNoteId);
            }

            // Example: backgrounded at time t and resumed at t plus 200000 ms exceeds the 180000
            // ms limit and forces a full check that includes ancestor folders. A zero timestamp
            // means no background time was recorded.
            if (mPressHomeTime > 0
                    && System.currentTimeMillis() - mPressHomeTime > 3 * 60 * 1000) {
                // 按Home键，超过3分钟则验证密码
                verifyReadingPasswordIfNeeded(true);
            } else if (mCheckPasswordWhenResume) {
                verifyReadingPasswordAgainIfNeeded();
                mCheckPasswordWhenResume = false;
            }
            // Cleared every time so that an old background time cannot trigger a later check.
            mPressHomeTime = 0;
            onResumeIfNeed();
        }
    }

    /**
     * Skipped when the note is already known to be protected in this session.
     */
    protected void verifyReadingPasswordAgainIfNeeded() {
        if (!mHasPassword) {
            verifyReadingPasswordIfNeeded(true);
        }
    }
    
    protected void onResumeIfNeed() {};
    
    @Override
    final public void onPause() {
        // Clears visibility so the next handleOnResume runs, and records the current note id again
        // when the subclass asks to be put on top.
        super.onPause();
        mIsResumed = false;
        if (mInitSucceed) {
            mIsVisible = false;
            if (shouldPutOnTop()) {
                mYNote.setCurrentNoteId(toString(), mNoteId);
            }
            onPauseIfNeed();
        }
    }
    
    protected void onPauseIfNeed() {}

    @Override
    public final void onDestroy() {
        // Releases the app-wide current note only if this instance still owns it, matched by its
        // toString. It then stores the favorite state, read from the view with id menu_favorite,
        // against freshly loaded metadata.
        super.onDestroy();
        if (mInitSucceed) {
            if (shouldPutOnTop()
                    && toString().equals(mYNote.getCurrentNoteObject())) {
                mYNote.clearCurrentNoteId();
            }
            View imageView = findViewById(R.id.menu_favorite);
            NoteMeta meta = mDataSource.getNoteMetaById(mNoteId);
            if (meta != null && imageView != null) {
                mDataSource.markFavoriteNoteBook(meta, imageView.isSelected());
            }
            onDestroyIfNeed();
        }
    }
    
    protected void onDestroyIfNeed() {
		
    }
    
    protected abstract void onCreateIfNeed();
    protected abstract void loadDataIfNeed();
    protected abstract void updateMeta();
    
	/**
	 * Set by createNotePopMenuItems and applied as the popup content width. Owned and shared
	 * entries use different dimensions.
	 */
	private int mPopupMenuWidth = 0;
	
    /**
     * Owned entries get an optional comment item plus password, shortcut, refresh, tag, delete and
     * detail items. Entries that are not the user's get refresh, save and delete. Subclass items
     * are appended last.
     */
    private List<StatePopMenuItem> createNotePopMenuItems() {
        List<StatePopMenuItem> menuList = new ArrayList<StatePopMenuItem>();

        if (mNoteMeta.isMyData()) {

            // Shown only when comments are off, which hides the action-bar comment button, yet
            // comments already exist, so those comments stay reachable.
            if (!mNoteMeta.isCommentEnable() && mCommentCount > 0) {
                menuList.add(new StatePopMenuItem(ID_POP_MENU_COMMENT,
                        R.string.note_comment,
                        R.drawable.single_note_overflow_unlock));
            }

            // 加密/取消加密
            menuList.add(new StatePopMenuItem(ID_POP_MENU_READING_PASSWORD,
                    R.string.pop_menu_viewer_reading_password,
                    R.drawable.single_note_overflow_unlock,
                    R.string.pop_menu_viewer_reading_password,
                    R.drawable.single_note_overflow_lock, new StatePopMenuItem.StateChecker() {

                        @Override
                        public boolean getStateOn() {
                            // The checker reports the on state while the note is not encrypted,
                            // letting the item choose between its two text and icon pairs.
                            return !mNoteMeta.isEncrypted();
                        }
                    }));

            menuList.add(new StatePopMenuItem(ID_POP_MENU_SHORTCUT,
                    R.string.pop_menu_viewer_shortcut,
                    R.drawable.single_note_overflow_shortcut));

            menuList.add(new StatePopMenuItem(ID_POP_MENU_REFRESH,
                    R.string.pop_menu_viewer_refresh,
                    R.drawable.single_note_overflow_refresh));

            menuList.add(new StatePopMenuItem(ID_POP_MENU_TAG,
                    R.string.pop_menu_viewer_tag,
                    R.drawable.single_note_overflow_tag));

            menuList.add(new StatePopMenuItem(ID_POP_MENU_DELETE,
                    R.string.pop_menu_viewer_del,
                    R.drawable.single_note_overflow_delete));

            menuList.add(new StatePopMenuItem(ID_POP_MENU_INFO,
                    R.string.pop_menu_viewer_detail,
                    R.drawable.single_note_overflow_detail));
            mPopupMenuWidth = getResources().getDimensionPixelOffset(R.dimen.note_overflow_item_width);
        } else {
            menuList.add(new StatePopMenuItem(ID_POP_MENU_REFRESH, R.string.pop_menu_viewer_refresh, R.drawable.single_note_overflow_refresh));
            menuList.add(new StatePopMenuItem(ID_POP_MENU_SAVE_TO_MY_NOTE, R.string.ydoc_save_from_share, R.drawable.menu_save_shared));
            menuList.add(new StatePopMenuItem(ID_POP_MENU_DELETE, R.string.pop_menu_viewer_del, R.drawable.single_note_overflow_delete));
			mPopupMenuWidth = getResources().getDimensionPixelOffset(R.dimen.sharednote_overflow_item_width);
        }

        addNotePopMenuItemsIfNeed(menuList);

        return menuList;
    }
    
	protected void onPopupMenuItemClick(final int menuId) {
	}

    protected void addNotePopMenuItemsIfNeed(List<StatePopMenuItem> menuList) {

    }

    private YNotePopupWindow popMenu;
    
    private void initOverflowMenuIfNeed() {
        // Builds the popup on first use and again whenever updateCommentEnableState has flagged
        // it, so the item list reflects the current metadata. Otherwise the existing popup and its
        // items are reused.
        if (popMenu == null || mIsNeedResetPopMenu) {
            mIsNeedResetPopMenu = false;            
            popMenu = new YNotePopupWindow(this) {
                @Override
                public void show() {
                    // Every show, including the re-show after rotation, uses offsets 10 and -10
                    // with right gravity.
                    show(10, -10, GravityType.RIGHT);
                }
            };
            popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                // The flag flips back only 100 ms after dismissal. A touch on the overflow button
                // that itself dismissed the popup therefore still finds it open in onTouch, and
                // that touch is consumed instead of reopening the menu.
                @Override
                public void onDismiss() {
                    // 当按住overflow menu按钮时，mIsPopupMenuClosed才有效
                    mHander.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mIsPopupMenuClosed = true;
                        }
                    }, 100);
                }
            });
            
            OverFlowAdapter adapter = new OverFlowAdapter(createNotePopMenuItems());
            
            popMenu.setAdapter(adapter);
            popMenu.setContentWidth(mPopupMenuWidth);
            popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The popup is dismissed before any action runs, including actions that start
                    // other screens.
                    popMenu.dismiss();
                    StatePopMenuItem menuItem = (StatePopMenuItem) parent
                            .getItemAtPosition(position);
                    switch (menuItem.menuId) {
                        case ID_POP_MENU_COMMENT:
                            onMenuCommentClick();
                            break;                        
                        case ID_POP_MENU_READING_PASSWORD:
                            // Runs operation code 3 on the stored entry. The callback copies the
                            // encrypted flag of the entry it receives into mNoteMeta and
                            // mHasPassword, so a later resume check sees that state.
                            YDocEntryMeta meta = mDataSource
                                    .getYDocEntryById(mNoteId);
                            if (meta != null) {
                                mEntryOperator.performOperation(
                                        "", meta,
                                        3,
                                        new YDocEntryOperator.OperateCallback() {

                                            @Override
                                            public void operateEntry(
                                                    YDocEntryMeta meta) {
                                                boolean isEncrypted = meta
                                                        .isEncrypted();
                                                mNoteMeta.setEncrypted(isEncrypted);
                                                mHasPassword = isEncrypted;

                                                UIUtilities
                                                        .showToast(
                                                                getApplicationContext(),
                                                                isEncrypted ? R.string.set_succeed
                                                                        : R.string.cancel_succeed);
                                            }
                                        });
                            }
                            break;
                        case ID_POP_MENU_TAG:
                            Intent it = new Intent();
                            it.putExtra("noteid", mNoteMeta.getNoteId());
                            it.setClass(BaseFileViewActivity.this, TagActivity.class);
                            startActivity(it);
                            break;
                        case ID_POP_MENU_DELETE:
                            onDeleteMenuClick();
                            break;
                        case ID_POP_MENU_INFO:
                            // Details open only for a non-null id, which is passed to the dialog
                            // in its arguments.
                            if (mNoteId != null) {
                                Bundle args = new Bundle();
                                args.putString("noteid", mNoteId);
                                showDialog(NoteDetailsDialog.class, args);
                                mLogRecorder.addTime("NoteDetailTimes");
                                mLogReporter.addLog(LogType.ACTION, "NoteDetail");
                            }
                            break;
                        case ID_POP_MENU_REFRESH:
                            // Refresh needs the network; while offline it only shows an error
                            // toast.
                            if (mYNote.isNetworkAvailable()) {
                                refreshFromRemote();
                                refreshFileComment();
                                mLogRecorder.addTime("RefreshFileFile");
                                mLogReporter.addLog(LogType.ACTION, "RefreshFile");
                            } else {
                                UIUtilities.showToast(BaseFileViewActivity.this, R.string.network_error);
                            }
                            break;
                        case ID_POP_MENU_SHORTCUT:
                            // On system version 16 and above a sending toast appears first.
                            // Logging and the success toast follow only when addShortcut returns
                            // true.
                            if (LaunchUtils.getSystemVersion() >= 16) {
                                UIUtilities.showToast(mYNote, R.string.sending, false);
                            }
                           
                            if (LaunchUtils.addShortcut(mYNote, mNoteMeta.getTitle(), "VIEW_NOTE_SHORTCUT", 
                                    R.drawable.ic_launcher_shortcut, 0, mNoteMeta.getNoteId())) {
                                mLogRecorder.addSendToHomepageTimes();
                                mLogReporter.addLog(LogType.ACTION, "SendToHomepage");
                                UIUtilities.showToast(mYNote, R.string.note_create_shortcut_success, false);
                            }
                            break;
                        case ID_POP_MENU_SAVE_TO_MY_NOTE:
                            onSaveMenuClick();
                            break;                            
                        default:
                            // Ids outside the base set, such as subclass items, go to the subclass
                            // hook.
                            onPopupMenuItemClick(menuItem.menuId);
                    }
                }
            });
        }        
    }

    @Override
    public void onClick(View v) {
        // The more button builds or reuses the popup, anchors it to the footer view and marks it
        // open. Setting the list view id is best-effort, and any exception there is ignored.
        if (v == mActionBarMoreButton) {
            initOverflowMenuIfNeed();
            popMenu.setAnchorView(mFooterView);
            popMenu.show();
            try {
                popMenu.getListView().setId(R.string.more);
            } catch (Exception e) {

            }
            mIsPopupMenuClosed = false;
        } else if (v == mActionBarMoveButton) {

            onMenuMoveClick();

        } else if (v == mActionBarFavoriteButton) {
            changeFavorite();
        } else if (v == mActionBarCommentButton) {
            onMenuCommentClick();
        }
    }
    
    /**
     * Runs operation code 5 through the entry operator. On completion the metadata is reloaded
     * from the data source and passed on through updateMeta. Nothing happens if the entry is not
     * stored.
     */
    protected void onMenuMoveClick() {
        YDocEntryMeta meta = mDataSource.getYDocEntryById(mNoteId);
        if (meta != null) {
            mEntryOperator.performOperation("", meta,
                    5, new YDocEntryOperator.OperateCallback() {

                        @Override
                        public void operateEntry(YDocEntryMeta meta) {
                            mNoteMeta = mDataSource.getNoteMetaById(mNoteId);
                            updateMeta();
                        }
                    });
        }
    }    

    /**
     * The button state is read back from mNoteMeta after YdocUtils has changed it, so the view
     * follows whatever state the helper left.
     */
    private void changeFavorite() {
        YdocUtils.changeYDocFavoriteState(this, mNoteMeta);
        mActionBarFavoriteButton.setSelected(mNoteMeta.getIsFavorite());
    }

    /**
     * Logs under separate names for own and other entries, then opens the comment screen only when
     * the network is up. Its result refreshes the count in onActivityResult.
     */
    private void onMenuCommentClick() {

        if (mNoteMeta.isMyData()) {
            mLogRecorder.addTime("OpenCommentsTimes");
            mLogReporter.addLog(LogType.ACTION, "OpenComments");
        } else {
            mLogRecorder.addTime("MyShareOpenCommentsTimes");
            mLogReporter.addLog(LogType.ACTION, "MyShareOpenComments");
        }

        if (!mYNote.isNetworkAvailable()) {
            UIUtilities.showToast(this, R.string.network_error);
        } else {
            Intent intent = new Intent(this, NoteCommentActivity.class);
            intent.putExtra("bundle_note_meta", mNoteMeta);
            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.FILE_COMMENT);
        }

    }

    /**
     * Does nothing when the comment button layout has no count view.
     */
    private void setCommentCount(int count) {
        if(mCommentCountView != null) {
            mCommentCountView.setText(String.valueOf(count));
        }
    }
    
    private void refreshFileComment() {
        // Asks the task manager to pull comments for the current metadata.
        mTaskManager.pullFileComment(this.mNoteMeta, true);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // While the popup is open, a touch on the activity only closes it and is consumed.
        if (popMenu != null && popMenu.isShowing()) {
            handled = true;
            popMenu.dismiss();
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The action-bar home button behaves like back, including the shortcut and popup
            // handling.
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it consumed back: a shortcut launch brings the top activity forward, and
     * an open popup is closed. Otherwise the default back runs.
     */
    protected boolean handleBackPressed() {
        boolean handled = true;
        if (mFromShortCut) {
            LaunchUtils.bringTopActivityToFront(this);
        } else if (popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        // For the view with id menu_overflow, the decision is made on ACTION_DOWN and stored in
        // the view's tag. If the popup was closed, the down event is passed on so a click can open
        // it. If it was open, the tag is true, so every later event of that gesture returns true
        // and no click results.
        switch (v.getId()) {
            case R.id.menu_overflow:
                boolean isClosed = mIsPopupMenuClosed;
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN){
	                v.setTag(!isClosed);
	                if(isClosed) {
	                    handled = false;
	                }
	            }else{
	                handled = (Boolean) v.getTag();
	            }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    protected void onStopWhenAppOnBackground() {
        // Records when the app went to the background; handleOnResume compares this with the
        // resume time.
        mPressHomeTime = System.currentTimeMillis();
    }
    
    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // Types 14 and 126 deliver metadata. Updates for another note are ignored, and type 14
        // also broadcasts an entry update. A deleted note closes the screen; otherwise the new
        // metadata replaces mNoteMeta and the comment button and the subclass are refreshed.
        switch (dataType) {
            case 14:
            case 126:
                if (succeed && data != null) {
                    NoteMeta noteMeta = (NoteMeta) data;
                    // When mNoteMeta is null the id check is skipped and the incoming data is
                    // accepted.
                    if (mNoteMeta != null
                            && !mNoteMeta.getNoteId()
                                    .equals(noteMeta.getNoteId())) {
                        break;
                    }
                    if (dataType != 126) {
                        YdocUtils.sendYDocEntryOperateBroadcastIntent(
                                "com.youdao.note.action.YDOC_ENTRY_UPDATED", mNoteId,
                                false);

                    }
                    if (noteMeta.isDeleted()) {
                        onNoteAlreadyDeleted();
                        break;
                    }
                    this.mNoteMeta = noteMeta;
                    updateCommentEnableState();
                    updateMeta();
                }
                break;
            case 120:
                // Type 120 only rereads the comment count, and only for this note.
                if (succeed && data != null && data instanceof NoteMeta) {
                    if(((NoteMeta)data).getNoteId().equals(mNoteId)) {
                        updateCommentCount();
                    }
                }
                break;
        }
    }

    protected void refreshFromRemote() {
        mTaskManager.refreshYDocMeta(this.mNoteMeta, true);
    }

    /**
     * Shows the conflict notice and closes the screen. It is used both at startup and when an
     * update reports a deletion.
     */
    private void onNoteAlreadyDeleted() {
        UIUtilities.showToast(this, R.string.ydoc_dir_conflict_notice);
        finish();
    }
    
    public void onSaveMenuClick() {
        // Runs operation code 6 with no callback; nothing happens if the entry is not stored.
        YDocEntryMeta meta = mDataSource.getYDocEntryById(mNoteId);
        if (meta != null) {
            mEntryOperator.performOperation("", meta,
                    6, null);
        }
    }

    public void onDeleteMenuClick() {
        // Operation code 2 finishes the viewer from its callback; without a stored entry nothing
        // happens.
        YDocEntryMeta meta = mDataSource.getYDocEntryById(mNoteId);
        if (meta != null) {
            mEntryOperator.performOperation("", meta,
                    2,
                    new YDocEntryOperator.OperateCallback() {

                        @Override
                        public void operateEntry(YDocEntryMeta meta) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public final Bitmap getThumbnail() {
        return getIconForShare();
    }
    
    @Override
    public void onBroadcast(Intent intent) {
        // A finished sync reloads the metadata unconditionally. An entry update reloads it only
        // when its operate_entry_id extra matches this note. Either way updateMeta sees the
        // reloaded object, which is null if the store no longer has the note.
        String action = intent.getAction();
        if (action.equals("com.youdao.note.action.SYNC_SUCCEED")) {
            mNoteMeta = mDataSource.getNoteMetaById(mNoteId);
            updateMeta();
        } else if (action.equals("com.youdao.note.action.YDOC_ENTRY_UPDATED")) {
            if (intent.hasExtra("operate_entry_id")) {
                String operateId = intent
                        .getStringExtra("operate_entry_id");
                if (operateId != null && operateId.equals(mNoteId)) {
                    mNoteMeta = mDataSource.getNoteMetaById(mNoteId);
                    updateMeta();
                }
            }
        }
    }
    
    protected boolean isVisible() {
        return mIsVisible;
    }
    
    /**
     * Only sets the flag. The check happens on the next handleOnResume, and only if the note is
     * not already known to be protected.
     */
    public void checkPasswordWhenResume() {
        mCheckPasswordWhenResume = true;
    }
    
    /**
     * Adapts a fixed menu list to the popup. Each item id equals its position, and the click
     * listener reads the StatePopMenuItem back through getItemAtPosition.
     */
    private class OverFlowAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater
                .from(BaseFileViewActivity.this);
        private List<StatePopMenuItem> mMenuList;

        public OverFlowAdapter(List<StatePopMenuItem> menuList) {
            mMenuList = menuList;
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Rows are inflated once and then recycled. Text, icon and divider are reset on every
            // bind, and the divider is hidden on the first row only.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pop_menu_item4, parent, false);
            }
            TextView textView = (TextView) convertView
                    .findViewById(org.xwalk.core.R.id.title);
            StatePopMenuItem menuItem = mMenuList.get(position);
            textView.setText(menuItem.getTextRes());
            textView.setCompoundDrawablesWithIntrinsicBounds(menuItem.getIconRes(), 0,
                    0, 0);
            convertView.findViewById(R.id.divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            YNoteFontManager.setTypeface(convertView);
            return convertView;
        }
    }
    
    /**
     * Shows details of the note whose id arrives in the fragment arguments under NOTEID; the info
     * menu item passes it through showDialog.
     */
    public static class NoteDetailsDialog extends YNoteDialogFragment {

        public static final String NOTEID = "noteid";
        private String noteId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments must be present, as the activity's info item supplies them.
            noteId = getArguments().getString(NOTEID);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            YNoteDialogBuilder builder = new YNoteDialogBuilder(
                    getYNoteActivity());
            builder.setTitle(getString(R.string.dialog_note_details_title));
            // Before dismissing, sets the mShowing field declared in the dialog's superclass to
            // true by reflection. A failure is printed and the dismissal still happens.
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 允许dialog关闭
                    try {
                        Field field = dialog
                                .getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });

            // The note is loaded again by id. Its times are read as epoch milliseconds through
            // Date and shown to the minute.
            NoteMeta meta = mDataSource.getNoteMetaById(noteId);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String modifyTimeStr = String.format(
                    getString(R.string.dialog_note_details_modify_time),
                    df.format(new Date(meta.getModifyTime())));
            String createTimeStr = String.format(
                    getString(R.string.dialog_note_details_create_time),
                    df.format(new Date(meta.getCreateTime())));
            String noteFormatSize = String.format(
                    getString(R.string.dialog_note_details_size),
                    meta.getFormatSize());

            String dirId = meta.getNoteBook();
            String strNoteBook = null;

            ArrayList<String> itemList = new ArrayList<String>();
            // For the root folder the root title is shown. For any other folder the line is left
            // out when the notebook is not in the database.
            if (!YdocUtils.isRootDir(dirId)) {
                // 数据库中可能查不到目录
                NoteBook noteBook = YNoteApplication.getInstance()
                        .getDataSource().getNoteBookById(dirId);
                if (noteBook != null) {
                    strNoteBook = String.format(getString(R.string.dialog_note_details_note_book), noteBook.getTitle());
                }
            } else {
                strNoteBook = String.format(getString(R.string.dialog_note_details_note_book),
                                            getString(R.string.root_title));
            }
            if (!TextUtils.isEmpty(strNoteBook)) {
                itemList.add(strNoteBook);
            }

            itemList.add(modifyTimeStr);
            itemList.add(createTimeStr);
            itemList.add(noteFormatSize);

            final String srcUrl;
            final int srcUrlPos;
            // Without a source URL the rows get no click listener.
            if (TextUtils.isEmpty(meta.getSourceUrl())) {
                builder.setItems(itemList.toArray(new String[itemList.size()]), null);
            } else {
                srcUrl = String.format(getString(R.string.dialog_note_details_source_url), meta.getSourceUrl());
                itemList.add(srcUrl);
                // The URL row is always last. For example, with the notebook line present it is at
                // index 4, and without it at index 3.
                srcUrlPos = itemList.size() - 1;
                builder.setItems(itemList.toArray(new String[itemList.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (which == srcUrlPos) {
                            // 允许dialog关闭
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String srcUrltoOpen = srcUrl.substring(srcUrl.indexOf(":") + 2);
                            if (!srcUrltoOpen.startsWith("http://") && !srcUrltoOpen.startsWith("https://")) {
                                srcUrltoOpen = "http://" + srcUrltoOpen;
                            }

                            // Opens the URL in whatever app handles ACTION_VIEW.
                            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(srcUrltoOpen));
                            startActivity(i);
                        } else {
                            // 不允许dialog关闭
                            try {
                                // For every other row the same field is set to false instead.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            return builder.create();
        }
    }
}
