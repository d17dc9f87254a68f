/*
 * Shows the signed-in user's groups and person-to-person sessions in a pull-to-refresh list, with
 * a login prompt, an empty page, a network tip and an optional banner ad header. Data always
 * reaches the list the same way: the local store is read through a loader whose result is swapped
 * into GroupListAdapter, while remote refreshes are started through the task manager. Results then
 * come back through onUpdate or broadcasts, which either patch one group in place or reload
 * everything from local storage. onActivityCreated must run after onCreateView, because it finds
 * the views and registers the network receiver that onDestroy later unregisters.
 */
package com.youdao.note.fragment.group;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.ApplyGroupTaskActivity;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.group.CreateOrJoinGroupActivity;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupGlobalSearchActivity;
import com.youdao.note.activity2.group.GroupNotificationActivity;
import com.youdao.note.activity2.group.P2PSessionListActivity;
import com.youdao.note.ad.YouDaoBannerAd;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.broadcast.YNoteReceiver;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.OrgGroupListData;
import com.youdao.note.data.group.P2PGroup;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.loader.group.OrgGroupListDataLoader;
import com.youdao.note.log.LogType;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.PopUpWindow;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.group.GroupPhotoImageView;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.ui.pulltorefresh.PullToRefreshBase;
import com.youdao.note.ui.pulltorefresh.PullToRefreshLayout;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.ThreadUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.group.taskmgmt.GroupTaskUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

/**
 * Fragment that joins loader callbacks, app broadcasts, data-update callbacks and banner ad
 * callbacks to keep one group list current.
 */
public class GroupEntryFragment extends YNoteFragment implements BroadcastConfig.BroadcastCallback, ActivityConsts,
        Consts.VIDEO_CONSTS, LoaderManager.LoaderCallbacks<OrgGroupListData>, YouDaoBannerAd.CheckBannerAdListener {

    /**
     * Only loader id that onCreateLoader answers; loadFromLocal reuses it so restarts replace the
     * same query.
     */
    private static final int GROUPS_LOADER = 1;

    private GroupListAdapter mAdapter;
    /**
     * Built lazily on the first join-menu click and kept for later toggles; cleared in
     * onCreateView so a recreated view gets a new window.
     */
    private GroupPopUpWindow mGroupPopUpWindow;

    private NetworkChangeReceiver mNetworkReceiver;
    /**
     * Bound to the looper of the thread that builds the fragment; every posted UI update and every
     * open-from-thread call runs there.
     */
    private Handler mHandler = new Handler();

    private View mRootView;
    private View mNetworkTip;
    private View mEmtpyPage;
    private View mRequireLoginView;
    private View mLoadView;
    private PullToRefreshLayout mRefreshLayout;
    private ListView mListView;

    /**
     * Inflated in onCreateView but added to the list only when showAd receives a bitmap;
     * mIsShowingAd keeps it from being added twice.
     */
    private View mAdHeadView;
    private boolean mIsShowingAd = false;

    private MenuItem mMsgItem;

    private YNoteProgressDialog mIsLoadingPd;

    /**
     * Last orientation seen; starts at 0, so the first configuration change is compared against
     * that value.
     */
    private int mOrientation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any popup from a previous view so onJoinIconClicked builds one against the new
        // list and action bar.
        initPopupWindow();
        mRootView = inflater.inflate(R.layout.fragment_group_entry, container, false);
        //ad
        mAdHeadView = inflater.inflate(R.layout.headline_ad_list_header, null);
        // Closing the ad stores the next allowed show time under the group ad key, removes the
        // header and logs the close.
        mAdHeadView.findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouDaoBannerAd.setNextShowTime("group_ad_next_show_time");
                mListView.removeHeaderView(mAdHeadView);
                mLogRecorder.addTime("co_banner_ad_close_times");
                mLogReporter.addLog(LogType.ACTION, "CoBannerAdClose");
            }
        });
        return mRootView;
    }

    /**
     * Builds the login view first, because whetherShowLoginView toggles it, then the list and the
     * receiver; the loader starts only if the user is already logged in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        initRequiredLoginView();
        initListView();
        initReceiver();
        if (!whetherShowLoginView()) {
            doInitLoader();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a group screen reloads the local list after a two-second delay instead of
        // at once.
        if (ActivityConsts.REQUEST_CODE.OPEN_GROUP == requestCode) {
            ThreadUtils.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    loadFromLocal();
                }
            }, 2000);
        } else if (ActivityConsts.REQUEST_CODE.CREATE_GROUP == requestCode) {
            // A successful create result carries the new Group under "group", which is handed to
            // the invite-members dialog.
            if (Activity.RESULT_OK == resultCode && data != null) {
                Group group = (Group) data.getSerializableExtra("group");
                YDocDialogUtils.showInvitMemDialog(getActivity(), group);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change re-shows an open popup; after 300 ms it is dismissed and
        // shown again so it is placed anew for the new screen size.
        if (mOrientation != newConfig.orientation) {
            if (null != mGroupPopUpWindow) {
                if (mGroupPopUpWindow.isShowing()) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mGroupPopUpWindow.dismiss();
                            mGroupPopUpWindow.show();
                        }
                    }, 300);
                }
            }
        }
        mOrientation = newConfig.orientation;
    }

    /**
     * Each resume refreshes the network tip and the notification icon, since either may have
     * changed while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNetwork();
        updateMenuMsgItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad listener is cleared so later ad results no longer reach this fragment.
        YouDaoBannerAd.setCheckBannerAdListener(null);
        // unregisterReceiver throws if the receiver is not registered; the catch logs that, and
        // any dialog error, instead of failing destruction.
        try {
            if (mNetworkReceiver != null) {
                getActivity().unregisterReceiver(mNetworkReceiver);
            }
            setLoadingDialog(false);
        } catch (Exception e) {
            L.e(this, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets any refresh animation left running when the fragment was stopped.
        mRefreshLayout.stopRefresh();
        if (this.isVisible()) {
            checkBannerAd();
        }
    }

    /**
     * Asks for a banner only when ads are enabled, the network is up and the ad helper says one is
     * due; the bitmap arrives later through showAd.
     */
    public void checkBannerAd() {
        L.d(this, "start check group banner ad");
        if (mYNote.isAdEnable() &&
                mYNote.isNetworkAvailable() && YouDaoBannerAd.shouldAdNeedShow(1)) {
            YouDaoBannerAd.setCheckBannerAdListener(this);
            YouDaoBannerAd.showBannerAd(getActivity(), mAdHeadView, 1, true);
        }
    }

    /**
     * With no groups stored yet a blocking loading dialog is shown instead of an empty list;
     * otherwise cached groups appear at once. A remote refresh starts in both cases, and the
     * dialog is closed by onLoadFinished or by a failed type 72 update.
     */
    private void doInitLoader() {
        if (mDataSource.getAllGroupCount() <= 0) {
            setLoadingDialog(true);
        } else {
            loadFromLocal();
        }
        refreshFromRemote();
    }

    @Override
    public Loader<OrgGroupListData> onCreateLoader(int id, Bundle args) {
        Loader<OrgGroupListData> ret = null;
        if (id == GROUPS_LOADER) {
            ret = new OrgGroupListDataLoader(getActivity());
        }
        return ret;
    }

    @Override
    public void onLoaderReset(Loader<OrgGroupListData> loader) {
    }

    @Override
    public void onLoadFinished(Loader<OrgGroupListData> loader, OrgGroupListData data) {
        mAdapter.swap(data);
        checkEmptyPage();
        setLoadingDialog(false);
    }

    /**
     * Showing always builds a new dialog that cannot be cancelled by the user; hiding is a no-op
     * unless a dialog is currently showing.
     */
    private void setLoadingDialog(boolean show) {
        if (show) {
            mIsLoadingPd = new YNoteProgressDialog(getActivity());
            mIsLoadingPd.setMessage(getResources().getString(R.string.is_loading));
            mIsLoadingPd.setCancelable(false);
            mIsLoadingPd.show();
        } else {
            if (mIsLoadingPd != null && mIsLoadingPd.isShowing()) {
                mIsLoadingPd.dismiss();
                mIsLoadingPd = null;
            }
        }
    }

    private void initPopupWindow() {
        mGroupPopUpWindow = null;
    }

    private void initRequiredLoginView() {
        // Reuses the shared empty-page layout with a group icon and login text; its button starts
        // login for a result.
        mRequireLoginView = findViewById(R.id.require_login_layout);
        ((ImageView) (mRequireLoginView.findViewById(R.id.icon))).setImageResource(R.drawable.group_entry_empty_page);
        ((TextView) (mRequireLoginView.findViewById(R.id.title))).setText(R.string.group_require_login);
        mRequireLoginView.findViewById(R.id.LoginActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(intent, ActivityConsts.REQUEST_CODE.LOGIN);
            }
        });
    }

    /**
     * Two non-selectable headers are added before the adapter, the loading view and then the
     * search box, so list positions include them.
     */
    private void initListView() {
        mEmtpyPage = findViewById(R.id.empty_page);
        mListView = (ListView) findViewById(android.R.id.list);
        //add loading view
        View loadView = getResourceLayoutInflater().inflate(R.layout.loading_view, null);
        mListView.addHeaderView(loadView, null, false);

        //add search view
        View groupSearchLayout = getResourceLayoutInflater().inflate(R.layout.group_entry_search_kit, null);
        mListView.addHeaderView(groupSearchLayout, null, false);
        // 点击搜索
        groupSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupGlobalSearchActivity.class);
                startActivity(intent);
            }
        });

        mLoadView = loadView.findViewById(R.id.load_progress);
        // The progress spinner in the loading header starts hidden.
        mLoadView.setVisibility(View.GONE);
        mAdapter = new GroupListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from parent.getAdapter(), the header-wrapping adapter, so the
                // position already counts the two headers; using mAdapter here would be shifted by
                // two.
                Group group = (Group) parent.getAdapter().getItem(position);
                if (P2PGroup.isP2PGroup(group)) {
                    openP2P(getActivity());
                    P2PGroup.update(mDataSource, false);
                } else {
                    // Unread count is cleared and saved locally before opening, so the badge is
                    // gone when the list reloads on return.
                    if (group.getUnReadMsg() != 0) {
                        group.setUnReadMsg(0);
                        mDataSource.insertOrUpdateGroup(group);
                    }
                    openGroup(group, getActivity());
                }
            }
        });

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        // A pull triggers only a remote refresh; the animation stops when the type 72 update
        // arrives in onUpdate.
        mRefreshLayout.setPullToRefreshListerner(new PullToRefreshBase.PullToRefreshListerner() {
            @Override
            public boolean onRefresh() {
                refreshFromRemote();
                return true;
            }
        });

        UIUtilities.setNeverOverScroll(mListView);

        mNetworkTip = findViewById(R.id.network_tip);
    }

    public void resetSelection() {
        if (isAdded()) {
            mListView.setSelection(0);
        }
    }

    /**
     * Scrolls to the top first so the refresh header is visible when it is forced to hover.
     */
    public void scrollToRefresh() {
        resetSelection();
        mRefreshLayout.forceToRefreshAndHover();
    }

    /**
     * The receiver instance is reused if it exists, but is registered again on every call.
     */
    private void initReceiver() {
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkChangeReceiver();
        }
        getActivity().registerReceiver(mNetworkReceiver, NetworkUtils.getNetworkChangeFilter());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Logged-out users get no menu, so mMsgItem stays null and updateMenuMsgItem changes
        // nothing; the LOGIN broadcast invalidates the menu to build it.
        if (!mYNote.isLogin()) {
            return;
        }
        inflater.inflate(R.menu.group_entry_menu, menu);
        mMsgItem = menu.findItem(R.id.menu_group_msg);
        updateMenuMsgItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_group_task:
                onOpenMyGtasksClicked();
                break;
            case R.id.menu_group_msg:
                onNotificationMsgIconClicked();
                break;
            case R.id.menu_join_group:
                onJoinIconClicked();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void onNotificationMsgIconClicked() {
        Intent intent = new Intent(getActivity(), GroupNotificationActivity.class);
        startActivity(intent);
        mLogRecorder.addTime("ClickGroupNotificationTimes");
        mLogReporter.addLog(LogType.ACTION, "ClickGroupNotification");
    }

    private void onJoinIconClicked() {
        // The popup is anchored to the list, offset from the action bar, and each click toggles it
        // open or closed.
        if (mGroupPopUpWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupMenuView = inflater.inflate(R.layout.create_group_menu, null);
            YNoteFontManager.setTypeface(popupMenuView);
            mGroupPopUpWindow = new GroupPopUpWindow(popupMenuView, mListView, getActionBar(), mNetworkTip);
        }
        if (mGroupPopUpWindow.isShowing()) {
            mGroupPopUpWindow.dismiss();
        } else {
            mGroupPopUpWindow.show();
        }
        mLogRecorder.addTime("ClickNewGroupTimes");
        mLogReporter.addLog(LogType.ACTION, "ClickNewGrou");
    }

    private void onOpenMyGtasksClicked() {
        // Organisation users open their task list directly; other users see the apply screen
        // titled as my tasks.
        if (mYNote.isOrgUser()) {
            GroupTaskUtils.intentOpenMyGTasks(this, getActivity(), null);
        } else {
            Intent intent = new Intent(getYNoteActivity(), ApplyGroupTaskActivity.class);
            intent.putExtra("title", getString(R.string.my_tasks));
            startActivity(intent);
        }
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        // Adds the three actions onBroadcast handles to the base fragment's configuration.
        return super.onCreateBroadcastConfig()
                .addConfig("com.youdao.note.action.LOGIN", this)
                .addConfig("com.youdao.note.action.GROUP_JOINED", this)
                .addConfig("com.youdao.note.action.P2P_GROUP_CREATED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        String action = intent.getAction();
        // After login the view is switched away from the prompt, the menu is rebuilt and the first
        // load starts; if the user is still logged out nothing else happens.
        if ("com.youdao.note.action.LOGIN".equals(action)) {
            if (!whetherShowLoginView()) {
                getActivity().invalidateOptionsMenu();
                doInitLoader();
            }
        } else if ("com.youdao.note.action.GROUP_JOINED".equals(action)) {
            refreshFromRemote();
        } else if ("com.youdao.note.action.P2P_GROUP_CREATED".equals(action)) {
            loadFromLocal();
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData bd, boolean succeed) {
        // Updates that arrive after the fragment is detached are dropped before the base class
        // sees them.
        if (!isAdded()) {
            return;
        }
        super.onUpdate(dataType, bd, succeed);
        // Numeric data types are grouped by reaction: refresh the notification icon, reload the
        // whole local list, patch one group in place, or start a remote refresh.
        switch (dataType) {
            case 53:
            case 54:
            case 55:
                updateMenuMsgItem();
                break;

            case 57:
            case 58:
            case 59:
            case 60:
            case 98:
                // These types reload the local list only when the update succeeded.
                if (succeed) {
                    loadFromLocal();
                }
                break;

            case 63:
            case 64:
                onMyStateInGroupRefresh(bd, succeed);
                break;

            case 65:
                loadFromLocal();
                break;

            case 69:
            case 70:
                onGroupUnreadMsgReceived(bd, succeed);
                break;

            // Stops the pull animation with the result; success reloads the local list, failure
            // only closes any loading dialog.
            case 72:
                mRefreshLayout.stopRefresh(succeed);
                if (succeed) {
                    loadFromLocal();
                } else {
                    setLoadingDialog(false);
                }
                break;

            case 85:
            case 86:
            case 87:
            case 88:
            case 90:
                onEventMsg(bd, succeed);
                break;

            case 89:
                onEventMsgMemberAdd(bd, succeed);
                break;

            case 94:
                onMyStateInGroupRefresh(bd, succeed);
                break;

            case 99:
                // Tries an in-place reload of the entry with id 0 on the handler thread, falling
                // back to a full local reload if the adapter cannot patch it.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mAdapter != null) {
                            if (!mAdapter.reLoadSingleGroupById(0)) {
                                loadFromLocal();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Reads whether any group, personal or task notification is unread and sets the icon to match.
     */
    public void updateMenuMsgItem() {
        boolean isHaveNewMsg = mYNote.hasUnreadGroupNotificationIncludePersonalAndTask();
        updateMenuMsgItem(isHaveNewMsg);
    }

    private void updateMenuMsgItem(final boolean isHaveNewMsg) {
        // Posted so the icon can be changed by callers on other threads; if the menu is not built
        // yet the post does nothing.
        mHandler.post(new Runnable() {
            public void run() {
                if (mMsgItem != null) {
                    if (isHaveNewMsg) {
                        mMsgItem.setIcon(R.drawable.menu_group_with_msg);
                    } else {
                        mMsgItem.setIcon(R.drawable.menu_group_without_msg);
                    }
                }
            }
        });
    }

    /**
     * Entry points for callers off the handler thread; each one posts the open action to mHandler.
     */
    public void openGroupFromThread(final Group group, final Context context) {
        mHandler.post(new Runnable() {
            public void run() {
                openGroup(group, context);
            }
        });
    }

    public void openP2PSessionListFromThread(final Context context) {
        mHandler.post(new Runnable() {
            public void run() {
                openP2P(context);
            }
        });
    }

    public void openNotificationFromThread(final Context context, final String viewNotification) {
        mHandler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, GroupNotificationActivity.class);
                // The view-notification action is copied onto the intent only when the caller
                // passes exactly that action string.
                if (GroupNotificationActivity.ACTION_VIEW_NOTIFICATION.equals(viewNotification)) {
                    intent.setAction(GroupNotificationActivity.ACTION_VIEW_NOTIFICATION);
                }
                startActivity(intent);
            }
        });
    }

    private void openP2P(Context context) {
        Intent intent = new Intent(context, P2PSessionListActivity.class);
        startActivity(intent);
    }

    /**
     * Opened for a result so onActivityResult schedules a local reload when the group screen
     * closes.
     */
    private void openGroup(Group group, Context context) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("param", group);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.OPEN_GROUP);
        mLogRecorder.addTime("ClickGroupTimes");
        mLogReporter.addLog(LogType.ACTION, "ClickGroup");
    }

    /**
     * restartLoader is used when the loader already exists because initLoader would just return
     * its previous result; initLoader covers the first call.
     */
    public void loadFromLocal() {
        Loader<OrgGroupListData> l = getLoaderManager().getLoader(GROUPS_LOADER);
        if (l != null) {
            getLoaderManager().restartLoader(GROUPS_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(GROUPS_LOADER, null, this);
        }
    }

    /**
     * Starts a remote refresh of all organisation group info; the list changes only when its
     * update later reloads local data.
     */
    public void refreshFromRemote() {
        mTaskManager.refreshAllOrgGroupInfo(true);
    }

    /**
     * Patches the reported group in the adapter when possible, otherwise reloads the whole list;
     * failed updates or other data types are ignored.
     */
    private void onGroupUnreadMsgReceived(BaseData bd, boolean succeed) {
        if (succeed && bd instanceof Group) {
            if (mAdapter != null) {
                if (!mAdapter.reLoadSingleGroupById(((Group) bd).getGroupID())) {
                    loadFromLocal();
                }
            }
        }
    }

    /**
     * Reloads on the handler thread, logging any exception instead of letting it escape the posted
     * runnable.
     */
    private void onEventMsg(BaseData bd, boolean succeed) {
        if (succeed) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadFromLocal();
                    } catch (Exception e) {
                        L.e(this, e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Member-added events start a remote refresh rather than a local reload.
     */
    private void onEventMsgMemberAdd(BaseData bd, boolean succeed) {
        if (succeed) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        refreshFromRemote();
                    } catch (Exception e) {
                        L.e(this, e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uses the group id of the reported member to patch that group's row, with a full reload as
     * fallback.
     */
    private void onMyStateInGroupRefresh(BaseData bd, boolean succeed) {
        if (succeed && bd instanceof GroupMember) {
            if (mAdapter != null) {
                if (!mAdapter.reLoadSingleGroupById(((GroupMember) bd).getGroupID())) {
                    loadFromLocal();
                }
            }
        }
    }

    /**
     * Re-evaluates the network tip on every connectivity broadcast.
     */
    private class NetworkChangeReceiver extends YNoteReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    }

    /**
     * check net work is available or not
     */
    private boolean checkNetwork() {
        // The tip shows only for logged-in users without network; logged-out users always get
        // false and the tip is left as it was.
        if (mYNote.isLogin()) {
            if (!mYNote.isNetworkAvailable()) {
                mNetworkTip.setVisibility(View.VISIBLE);
                return false;
            }
            mNetworkTip.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows the list when the adapter has rows; a null or empty adapter shows the
     * empty page and hides the list.
     */
    private boolean checkEmptyPage() {
        if (mAdapter != null && !mAdapter.isEmpty()) {
            mEmtpyPage.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            return true;
        }

        mEmtpyPage.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * With View.GONE as 8 and View.VISIBLE as 0, XOR with GONE flips one into the other: logged in
     * gives 8 for the prompt and 0 for the rest, logged out the reverse.
     */
    private boolean whetherShowLoginView() {
        boolean isLogin = mYNote.isLogin();
        int visiblity = isLogin ? View.GONE : View.VISIBLE;
        int otherVis = visiblity ^ View.GONE;
        ViewGroup groupView = (ViewGroup) mRootView;
        // The loop also sets the login view itself, so the line after it must override that; the
        // empty page is hidden in both cases until data decides.
        for (int i = 0; i < groupView.getChildCount(); i++) {
            groupView.getChildAt(i).setVisibility(otherVis);
        }
        mRequireLoginView.setVisibility(visiblity);
        mEmtpyPage.setVisibility(View.GONE);
        return !isLogin;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible while logged in reloads local data and, only with network, also asks
        // the server.
        if (!hidden) {
            if(!mYNote.isLogin()){
                return;
            }
            loadFromLocal();
            if (checkNetwork()) {
                refreshFromRemote();
            }
        }
    }

    /**
     * Popup for creating or joining a group, placed at the top right below the action bar.
     */
    private class GroupPopUpWindow extends PopUpWindow<GroupPopUpWindowOffsetContext> {

        public GroupPopUpWindow(View popupView, View anchor, ActionBar actionBar, View networkTipsView) {
            super(popupView, anchor, new GroupPopUpWindowOffsetContext(actionBar), Gravity.TOP | Gravity.RIGHT);
        }

        @Override
        protected void initListener(View popupMenuView) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the network check, so it disappears even when no
                    // screen is opened.
                    dismiss();
                    if (mYNote.checkNetworkAvailable()) {
                        Intent intent = new Intent(getActivity(), CreateOrJoinGroupActivity.class);
                        // The clicked id picks the action passed to the create-or-join screen; the
                        // result comes back as CREATE_GROUP.
                        switch (v.getId()) {
                            case R.id.menu_create_group:
                                intent.setAction("action_create_group");
                                break;

                            case R.id.menu_search_group:
                                intent.setAction("action_join_group");
                                break;

                            default:
                                break;
                        }
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.CREATE_GROUP);
                    }
                }
            };

            View createGroup = popupMenuView.findViewById(R.id.menu_create_group);
            createGroup.setOnClickListener(l);
            View searchGroup = popupMenuView.findViewById(R.id.menu_search_group);
            searchGroup.setOnClickListener(l);
        }

        @Override
        protected int xOffset(GroupPopUpWindowOffsetContext offsetContext) {
            return ScreenUtils.dip2px(getActivity(), 5);
        }

        @Override
        protected int yOffset(GroupPopUpWindowOffsetContext offsetContext) {
            // The popup sits 5 dp below the status bar and action bar; for example 10 px of
            // buffer, a 50 px status bar and a 112 px action bar give 172 px.
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
            int buffer = ScreenUtils.dip2px(getActivity(), 5);
            return buffer + statusBarHeight + offsetContext.mActionBar.getHeight();
        }
    }

    private class GroupPopUpWindowOffsetContext {
        public final ActionBar mActionBar;

        public GroupPopUpWindowOffsetContext(ActionBar actionBar) {
            mActionBar = actionBar;
        }
    }

    /**
     * Adapter with two row layouts, ordinary groups and the P2P entry, whose data object is
     * replaced whole by swap or patched one group at a time.
     */
    private class GroupListAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_GROUP = 0;
        private static final int VIEW_TYPE_P2P = 1;
        private static final int TYPE_COUNT = 2;

        private OrgGroupListData mData = null;

        public void swap(OrgGroupListData data) {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Returns false when no data is loaded or the data cannot reload that group; callers then
         * fall back to a full reload.
         */
        public boolean reLoadSingleGroupById(long groupId) {
            boolean res = false;
            if (mData != null) {
                if (mData.reLoadSingleGroupById(groupId)) {
                    notifyDataSetChanged();
                    res = true;
                }
            }
            return res;
        }

        @Override
        public int getCount() {
            // No data means zero rows, so getItem is never asked for a row while mData is null.
            return mData == null ? 0 : mData.getGroupCount();
        }

        @Override
        public int getItemViewType(int position) {
            Group group = getItem(position);
            if (P2PGroup.isP2PGroup(group)) {
                return VIEW_TYPE_P2P;
            } else{
                return VIEW_TYPE_GROUP;
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public Group getItem(int position) {
            return mData.getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions and do not identify a group.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getYNoteActivity());
                switch (type) {
                    case VIEW_TYPE_GROUP:
                        convertView = inflater.inflate(R.layout.fragment_group_entry_tips_arrow_item, parent, false);
                        convertView.setTag(new Holder(convertView));
                        break;
                    case VIEW_TYPE_P2P:
                        convertView = inflater.inflate(R.layout.fragment_group_p2p_entry_item, parent, false);
                        convertView.setTag(new P2PHolder(convertView));
                        break;
                    default:
                        break;
                }
            }

            final Group group = getItem(position);
            // The last row hides its divider; for a list of 3 rows only position 2 gets
            // isLastChild true.
            boolean isLastChild = ((position + 1) == getCount());
            switch (type) {
                case VIEW_TYPE_GROUP:
                    Holder holder = (Holder) convertView.getTag();
                    holder.setGroupData(group, isLastChild);
                    break;
                case VIEW_TYPE_P2P:
                    P2PHolder p2pHolder = (P2PHolder) convertView.getTag();
                    p2pHolder.setP2PData(group, isLastChild);
                    break;
            }
            //设置字体
            YNoteFontManager.setTypeface(convertView);
            return convertView;
        }

        private class Holder {
            public TextView mGroupName;
            public TextView mTips;
            public TextView mUpdateTime;
            public TextView mMessage;
            public ImageView mSlientImg;
            public GroupPhotoImageView mGroupImg;
            public ImageView mOrgGroupFlagImg;
            public View mLastDivider;

            /**
             * False only when the holder was built from a null view, in which case setGroupData
             * does nothing.
             */
            private boolean mIsValid = false;

            public Holder(View root) {
                if (root != null) {
                    mIsValid = true;
                    mGroupName = (TextView) root.findViewById(R.id.group_name);
                    mTips = (TextView) root.findViewById(R.id.tips);
                    mUpdateTime = (TextView) root.findViewById(R.id.update_time);
                    mMessage = (TextView) root.findViewById(R.id.message);
                    mSlientImg = (ImageView) root.findViewById(R.id.slientImg);
                    mGroupImg = (GroupPhotoImageView) root.findViewById(R.id.head_image);
                    mOrgGroupFlagImg = (ImageView) root.findViewById(R.id.flag_org);
                    mLastDivider = root.findViewById(R.id.last_divider);
                }
            }

            public void setGroupData(Group group, boolean bottom) {
                if (mIsValid && group != null) {
                    mGroupName.setText(group.getGroupName());
                    mUpdateTime.setText(StringUtils.getReadableTime(group.getUpdateTime(),
                            getYNoteActivity().getApplicationContext()));

                    // A message setting of 2 shows the silent icon and hides the unread badge
                    // regardless of count.
                    if (group.getMessageSetting() == 2) {
                        mSlientImg.setImageResource(R.drawable.group_slient_img);
                        mSlientImg.setVisibility(View.VISIBLE);
                        mTips.setVisibility(View.INVISIBLE);
                    } else {
                        mSlientImg.setVisibility(View.INVISIBLE);
                        // Badge rules: 0 or less hides it, 1 to 99 shows the number, and anything
                        // larger, say 150, shows "99+".
                        if (group.getUnReadMsg() <= 0) {
                            mTips.setVisibility(View.INVISIBLE);
                        } else if (group.getUnReadMsg() <= 99) {
                            mTips.setVisibility(View.VISIBLE);
                            mTips.setText(String.valueOf(group.getUnReadMsg()));
                        } else {
                            mTips.setVisibility(View.VISIBLE);
                            mTips.setText("99+");
                        }
                    }
                    if (group.getLastMsg() == null) {
                        mMessage.setText("");
                    } else {
                        String msg = GroupChatMsg.getReadbleMsg(group.getLastMsg());
                        mMessage.setText(msg);
                    }
                    // The ordinary group row keeps the divider's space with INVISIBLE, while the
                    // P2P row removes it with GONE.
                    if (bottom) {
                        mLastDivider.setVisibility(View.INVISIBLE);
                    } else {
                        mLastDivider.setVisibility(View.VISIBLE);
                    }
                    mGroupImg.load(group, true);
                    // The organisation flag appears only for organisation groups.
                    mOrgGroupFlagImg.setVisibility(group.isOrgGroup() ? View.VISIBLE : View.GONE);
                }
            }
        }

        private class P2PHolder {
            public ImageView mNewMsgView;
            public TextView mUserName;
            public TextView mUpdateTime; //lastUpdateTime
            public TextView mMessage;
            public UserPhotoImageView mUserImg;
            public View mLastDivider;

            private boolean mIsValid = false;

            public P2PHolder(View root) {
                if (root != null) {
                    mIsValid = true;
                    mNewMsgView = (ImageView) root.findViewById(R.id.new_msg_view);
                    mUserName = (TextView) root.findViewById(R.id.group_name);
                    mUpdateTime = (TextView) root.findViewById(R.id.update_time);
                    mMessage = (TextView) root.findViewById(R.id.message);
                    mUserImg = (UserPhotoImageView) root.findViewById(R.id.head_image);
                    mLastDivider = root.findViewById(R.id.last_divider);
                }
            }

            public void setP2PData(Group group, boolean bottom) {
                if (mIsValid && group != null) {
                    mUserName.setText(group.getGroupName());
                    mUpdateTime.setText(StringUtils.getReadableTime(group.getUpdateTime(),
                            getYNoteActivity().getApplicationContext()));

                    // P2P rows show a dot for any unread message instead of a count.
                    mNewMsgView.setVisibility(group.getUnReadMsg() > 0 ? View.VISIBLE : View.GONE);

                    GroupChatMsg msg = group.getLastMsg();
                    if (msg == null) {
                        mMessage.setText("");
                    } else {
                        // The avatar is that of the last message's sender and is loaded only when
                        // a last message exists.
                        mUserImg.load(msg.getUser());
                        mMessage.setText(GroupChatMsg.getReadbleMsg(group.getLastMsg()));
                    }
                    if (bottom) {
                        mLastDivider.setVisibility(View.GONE);
                    } else {
                        mLastDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void showAd(Bitmap bitmap) {
        if (bitmap != null) {
            ((ImageView) mAdHeadView.findViewById(R.id.ad_area)).setImageBitmap(bitmap);
            if (!mIsShowingAd) {
                mListView.addHeaderView(mAdHeadView);
                mIsShowingAd = true;
            }
        }
    }
}
