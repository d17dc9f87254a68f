/*
 * Runs the main screen with three bottom dock tabs: documents, cooperation and mine. The documents
 * group shows its two pages (headline news and all documents) in a view pager, which two custom
 * action bar tabs can also switch. The other two groups are fragments added to a plain container.
 * A nested repository keeps the current group and index and the last index used in each group, and
 * it shows or hides fragments found by tags built from group and index. Dock tab clicks go through
 * selectContentTab, which swaps pager and container visibility, treats two taps within 400 ms as
 * scroll-and-refresh, and then asks the repository to switch fragments.
 */
package com.youdao.note.activity2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.YDocEntrySchema;
import com.youdao.note.data.adapter.HidenFragmentPagerAdapter;
import com.youdao.note.fragment.MineEntryFragment;
import com.youdao.note.fragment.YDocBrowserFragment;
import com.youdao.note.fragment.YDocHeadlineFragment;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.group.GroupEntryFragment;
import com.youdao.note.loader.MainHomeIconLoader;
import com.youdao.note.log.LogType;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.AddNoteFloater;
import com.youdao.note.ui.CloseableViewPager;
import com.youdao.note.ui.DockerTabView;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

/**
 * 主界面, 底部有3个Tab
 * 
 */
public class DockerMainActivity extends BaseMainActivity {

    /**
     * Taken in initActionBar; its home indicator and custom tab view are set later by
     * onCreateOptionsMenuIfNeed and ActionbarTabs.load.
     */
    private ActionBar mActionBar;

    /**
     * Obtained in onCreateIfNeed before initViewPager runs, because the pager adapter and the
     * repository both use it.
     */
    private FragmentManager mFragMnger;

    /**
     * Created in the instance initializer so it exists before any lifecycle callback;
     * onUpdateIfNeed uses it to post the delayed home icon reload.
     */
    protected Handler mHandler;

    private ActionbarTabs mAbarTabs;

    private AddNoteFloater mAddNoteFloater;
    /**
     * Holds the cooperation and mine fragments; it is visible only while the view pager is hidden,
     * and the reverse.
     */
    private View mFragContainer;
    private CloseableViewPager mViewPager;

    /**
     * Loads the picture that onCreateOptionsMenuIfNeed sets as the home indicator.
     */
    private MainHomeIconLoader mHomeIconLoader;

    private FragmentRepository mRepository = new FragmentRepository();

    /**
     * One dock tab per group, indexed by the GROUP_ constants and filled in initDockerTabs.
     */
    private DockerTabView[] mDockerTabs = new DockerTabView[GROUP_COUNT];

    /**
     * Time of the last documents tab tap made while that group was already current. It is reset to
     * 0 after a double tap is handled, so a third quick tap starts a new pair instead of firing
     * again.
     */
    private long mDockerTabYdocLastClickTime = 0;
    private long mDockerTabCorpLastClickTime = 0;

    /**
     * Group values serve as dock tab indexes, as view tags and as the first part of fragment tags,
     * so they must stay 0 to GROUP_COUNT - 1.
     */
    public static final int GROUP_YDOC = 0;
    public static final int GROUP_CORP = 1;
    public static final int GROUP_SETTING = 2;
    public static final int GROUP_COUNT = 3;
    public static final int GROUP_YDOC_COUNT = 2;
    public static final int GROUP_INDEX_COUNT = 2;
    /**
     * Page values inside the documents group; they are both view pager positions and action bar
     * tab positions.
     */
    public static final int YDOC_NEWS = 0;
    public static final int YDOC_ALL = 1;

    // 从新建到创建新Note还有一段等待时间, 比如启动拍照抓拍等, 保存当前用户选择的类型
    private YDocEntrySchema.YDocNoteType mNewType;

    /**
     * Indexed by dock tab index: the counter key recorded for each tap, with the matching reported
     * action name in the next array.
     */
    private final String[] mTabClickParam = { "ViewNoteTabTimes", "ViewGroupTimes", "ViewMeTimes" };

    private final String[] mTabReportParam = { "ViewNoteTab", "ViewGroup", "ViewMe" };

    {
        mHandler = new Handler();
    }

    /**
     * Hides the title and up arrow until onCreateOptionsMenuIfNeed sets them for the current
     * group, starts the home icon load and builds the action bar tabs. Those tabs' click handler
     * uses mViewPager, so initViewPager has to run first.
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        YNoteFontManager.setTypeface(mActionBar);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        mHomeIconLoader = new MainHomeIconLoader(this);
        mHomeIconLoader.load();

        mAbarTabs = new ActionbarTabs();
    }

    /**
     * The pager starts hidden and selectContentTab shows it when the documents group is chosen.
     * Page changes update the repository through selectGroupAndIndex and not selecteFragment,
     * because the pager adapter, not the repository, adds these fragments.
     */
    private void initViewPager() {
        mViewPager = (CloseableViewPager) findViewById(R.id.view_pager);
        YNoteFontManager.setTypeface(mViewPager);

        mViewPager.setVisibility(View.GONE);
        mViewPager.setAdapter(new MainFragmentPagerAdapter(mFragMnger));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Set on the first page selection only, so that selection is not counted as a user
            // view of either page.
            private boolean mFirst = true;

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Records the new page before getCurrentFragment is called below; otherwise that
                // call would return the page being left.
                mRepository.selectGroupAndIndex(GROUP_YDOC, position);
                mAbarTabs.selectTab(position);
                if (position == YDOC_NEWS) {
                    if (!mFirst) {
                        mLogRecorder.addViewLatestTimes();
                        mLogReporter.addLog(LogType.ACTION, "ViewLatest");
                    }
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof YDocHeadlineFragment) {
                        ((YDocHeadlineFragment) getCurrentFragment()).checkBannerAd();
                        ((YDocHeadlineFragment) getCurrentFragment()).loadInfoAd();
                    }
                } else if (position == YDOC_ALL && !mFirst) {
                    mLogRecorder.addViewTotalTimes();
                    mLogReporter.addLog(LogType.ACTION, "ViewTotal");
                }
                mFirst = false;
            }
        });
    }

    /**
     * Each tab's tag is its group index, so one shared listener maps a tap to a group and to the
     * log key arrays. Passing -1 lets selectContentTab reuse the pager's page for documents or
     * index 0 for the other groups.
     */
    private void initDockerTabs() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                selectContentTab(index, -1);
                mLogRecorder.addTime(mTabClickParam[index]);
                mLogReporter.addLog(LogType.ACTION, mTabReportParam[index]);
            }
        };

        int index = 0;
        mDockerTabs[index] = (DockerTabView) findViewById(R.id.tab_doc);
        mDockerTabs[index].initTab(R.drawable.docker_tab_doc_selector, R.string.cloud_note);
        mDockerTabs[index].setTag(index);
        mDockerTabs[index].setOnClickListener(listener);

        ++index;
        mDockerTabs[index] = (DockerTabView) findViewById(R.id.tab_corp);
        mDockerTabs[index].initTab(R.drawable.docker_tab_corp_selector, R.string.cooperation);
        mDockerTabs[index].setTag(index);
        mDockerTabs[index].setOnClickListener(listener);

        ++index;
        mDockerTabs[index] = (DockerTabView) findViewById(R.id.tab_setting);
        mDockerTabs[index].initTab(R.drawable.docker_tab_setting_selector, R.string.mine);
        mDockerTabs[index].setTag(index);
        mDockerTabs[index].setOnClickListener(listener);

        // 初始化首页我的tab状态
        mDockerTabs[GROUP_SETTING]
                .setRedPoint(mYNote.getMineTabRedPointIsShow() && mYNote.getHasNewNotification());
    }

    /**
     * A note type whose action is null is ignored. Otherwise the type is kept in mNewType so that
     * onActivityResult, when the new note screen returns, knows which kind to log.
     */
    private void initAddNoteFloater() {
        mAddNoteFloater = (AddNoteFloater) findViewById(R.id.add_note_floater);
        YNoteFontManager.setTypeface(mAddNoteFloater);
        final Activity activity = this;
        mAddNoteFloater.setAddNoteFloaterCallBack(new AddNoteFloater.AddNoteFloaterCallBack() {
            @Override
            public void onAddNote(YDocEntrySchema.YDocNoteType type) {
                if (type.getAction() != null) {
                    YdocUtils.intentNewNote(DockerMainActivity.this, activity,
                            getCurFragmentNewFileDir(), 28, type.getAction());
                    mNewType = type;
                }
            }
        });
    }

    /**
     * The shorthand action opens a new shorthand note in the current directory and remembers its
     * type for logging. Every other action is left to the base class.
     */
    @Override
    protected void handleActionForFirstIntro(String action) {
        if ("com.youdao.note.action.CREATE_SHORTHAND_FILE".equals(action)) {
            YdocUtils.intentNewNote(this, this, getCurFragmentNewFileDir(), 28, action);
            mNewType = YDocEntrySchema.YDocNoteType.SHORTHAND_FILE;
        } else {
            super.handleActionForFirstIntro(action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For NEW_NOTE, an OK result is logged by where it was created and by its type. mNewType
        // is cleared for any result code, including cancel, so an old type is never counted for a
        // later note. The base class still receives every request code.
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.NEW_NOTE:
                if (Activity.RESULT_OK == resultCode) {
                    final int[] indexes = getCurrentFragmentIndex();

                    final Fragment fragment = getCurrentFragment();

                    // Example: current indexes {0, 0} with the browser in its entry directory log
                    // LatestTextNote; {0, 1}, or news outside the entry directory, log
                    // TotalTextNote. Other groups log neither.
                    if (indexes[0] == GROUP_YDOC && fragment != null) {
                        final YDocBrowserFragment bFragment = (YDocBrowserFragment) fragment;
                        if (indexes[1] == YDOC_NEWS && bFragment.isInEntryDirectory()) {
                            mLogRecorder.addLatestTextNoteTimes();
                            mLogReporter.addLog(LogType.ACTION, "LatestTextNote");
                        } else {
                            mLogRecorder.addTotalTextNoteTimes();
                            mLogReporter.addLog(LogType.ACTION, "TotalTextNote");
                        }
                    }

                    // Per-type counters; a markdown note records both its own counter and the
                    // generic AddFile one.
                    if (mNewType == YDocEntrySchema.YDocNoteType.SCAN_TEXT) {
                        mLogRecorder.addTime("ScanPicTimes");
                        mLogReporter.addLog(LogType.ACTION, "ScanPic");
                    } else if (mNewType == YDocEntrySchema.YDocNoteType.HANDWRITE) {
                        mLogRecorder.addTime("HandWriteTimes");
                        mLogReporter.addLog(LogType.ACTION, "HandWrite");
                    } else if (mNewType == YDocEntrySchema.YDocNoteType.RECORD) {
                        mLogRecorder.addTime("AudioNoteTimes");
                        mLogReporter.addLog(LogType.ACTION, "AudioNoteTimes");
                    } else if (mNewType == YDocEntrySchema.YDocNoteType.MARKDOWN_FILE) {
                        mLogRecorder.addTime("MarkdownTimes");
                        mLogReporter.addLog(LogType.ACTION, "Markdown");
                        mLogRecorder.addTime("AddFileTimes");
                        mLogReporter.addLog(LogType.ACTION, "AddFile");
                    } else if (mNewType == YDocEntrySchema.YDocNoteType.SHORTHAND_FILE) {
                    }
                }
                mNewType = null;
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes tabIndex the selected dock tab and shows the fragment at subTabIndex, where -1 means
     * the default. Example: tabIndex 0, subTabIndex -1 with the pager on page 1 gives subTabIndex
     * 1, pager visible and container gone. tabIndex 2 with -1 gives index 0 in the container. The
     * old tab is deselected through mCurGroup before the repository updates it.
     */
    protected void selectContentTab(int tabIndex, int subTabIndex) {
        mDockerTabs[mRepository.mCurGroup].setSelected(false);
        mDockerTabs[tabIndex].setSelected(true);

        int pageState = View.GONE;
        int containerState = View.VISIBLE;

        switch (tabIndex) {
            case GROUP_YDOC:
                pageState = View.VISIBLE;
                containerState = View.GONE;
                if (subTabIndex < 0) {
                    subTabIndex = mViewPager.getCurrentItem();
                }
                YNoteFontManager.setTypeface(mAbarTabs.mTabsView);
                mAddNoteFloater.setVisibility(View.VISIBLE);
                break;
            case GROUP_CORP:
                mAddNoteFloater.setVisibility(View.GONE);
                break;
            case GROUP_SETTING:
                mYNote.setMineTabRedPointIsShown(false);
                mDockerTabs[GROUP_SETTING].setRedPoint(false);
                mAddNoteFloater.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Cooperation and mine have no remembered page here, so any negative index becomes their
        // first and only index.
        if (subTabIndex < 0) {
            subTabIndex = 0;
        }

        // 双击当前Tab时滚动到顶部并刷新
        long currentTime = System.currentTimeMillis();
        // A double tap counts only when the tapped group was already current. Example: taps at
        // 1000 ms and 1300 ms differ by 300, under 400, so the list scrolls and refreshes and the
        // time resets to 0. Taps 500 ms apart only store the newer time.
        if (mRepository.mCurGroup == GROUP_YDOC) {
            if (tabIndex == GROUP_YDOC) {
                if (currentTime - mDockerTabYdocLastClickTime < 400L) {
                    srollToTopAndSync(GROUP_YDOC);
                    mDockerTabYdocLastClickTime = 0;
                } else {
                    mDockerTabYdocLastClickTime = currentTime;
                }
            }
        } else if (mRepository.mCurGroup == GROUP_CORP) {
            if (tabIndex == GROUP_CORP) {
                if (currentTime - mDockerTabCorpLastClickTime < 400L) {
                    srollToTopAndSync(GROUP_CORP);
                    mDockerTabCorpLastClickTime = 0;
                } else {
                    mDockerTabCorpLastClickTime = currentTime;
                }
            }
        }

        // Runs after the double-tap check because that check needs mCurGroup to still hold the
        // previous group.
        mRepository.selecteFragment(tabIndex, subTabIndex);
        // Only the documents group uses the pager. Changing its page fires onPageSelected, which
        // records the same group and index again.
        if (tabIndex == 0) {
            mViewPager.setCurrentItem(subTabIndex);
        }

        mViewPager.setVisibility(pageState);
        mFragContainer.setVisibility(containerState);

        // Runs after the switch so the ad checks reach the fragment now showing.
        checkAd();
    }

    /**
     * Headline fragments check their banner and load info ads; group entry fragments check only
     * their banner. Other fragments and null are ignored.
     */
    private void checkAd() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof YDocHeadlineFragment) {
            ((YDocHeadlineFragment) fragment).checkBannerAd();
            ((YDocHeadlineFragment) fragment).loadInfoAd();
        } else if (fragment instanceof GroupEntryFragment) {
            ((GroupEntryFragment) fragment).checkBannerAd();
        }

    }

    /**
     * Reached only from a double tap on the group already shown, so the current fragment belongs
     * to currentTabIndex. Nothing refreshes when logged out or before any fragment is selected.
     */
    private void srollToTopAndSync(int currentTabIndex) {
        final Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            switch (currentTabIndex) {
                case GROUP_YDOC:
                    if (mYNote.isLogin()) {
                        ((YDocBrowserFragment) fragment).scrollToRefresh();
                    }
                    break;
                case GROUP_CORP:
                    if (mYNote.isLogin()) {
                        ((GroupEntryFragment) fragment).scrollToRefresh();
                    }
                    break;
            }
        }
    }

    protected void setDockerTabRedPoint(int tabIndex, boolean show) {
        mDockerTabs[tabIndex].setRedPoint(show);
    }

    /**
     * Sets the action bar for the current group: documents shows the custom page tabs with home
     * enabled, cooperation clears the title, and mine sets an empty title and hides home. It
     * always reports the menu as handled.
     */
    @Override
    public boolean onCreateOptionsMenuIfNeed(Menu menu) {
        mActionBar.setHomeAsUpIndicator(mHomeIconLoader.getStoredHomeIcon());
        switch (mRepository.mCurGroup) {
            case GROUP_YDOC:
                mAbarTabs.load();
                getActionBar().setDisplayHomeAsUpEnabled(true);
                break;
            case GROUP_CORP:
                setYNoteTitle(null);
                getActionBar().setDisplayHomeAsUpEnabled(true);
                break;
            case GROUP_SETTING:
                setYNoteTitle("");
                getActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Null until the repository has made its first selection.
     */
    public Fragment getCurrentFragment() {
        return mRepository.getCurFragment();
    }

    protected Fragment getSpecificFragment(int tabIndex, int subTabIndex) {
        return mRepository.getSpecificFragment(tabIndex, subTabIndex);
    }

    /**
     * Type 62 loads the icon at once and then falls through to the 61 case. On success, both types
     * load it again 20 ms later through mHandler. Other types do nothing.
     */
    public void onUpdateIfNeed(int dataType, BaseData data, boolean succeed) {
        switch (dataType) {
            case 62:
                mHomeIconLoader.load();
            case 61:
                if (succeed) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mHomeIconLoader.load();
                        }
                    }, 20L);
                }
            default:
                break;
        }
    }

    /**
     * A new array each call, {group, index}, so callers may keep it without seeing later switches.
     */
    protected int[] getCurrentFragmentIndex() {
        return new int[] { mRepository.mCurGroup, mRepository.mCurIndex };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                final YNoteFragment fragment = (YNoteFragment) getCurrentFragment();
                if (fragment != null && fragment.onHomePressed()) {
                    ret = true;
                } else {
                    ret = onHomeIconClick();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private boolean onHomeIconClick() {
        if (mYNote.isLogin()) {
            Intent intent = new Intent(this, YDocAccountInfoActivity.class);
            startActivity(intent);
            mLogRecorder.addViewAccountTimes();
            mLogReporter.addLog(LogType.ACTION, "ViewAccount");
        } else {
            sendLogin(null);
        }
        return true;
    }

    /**
     * Locking turns off swiping between the two document pages; isViewPagerLocked reads the same
     * flag back.
     */
    public void setViewPagerLocked(boolean lock) {
        mViewPager.enableScroll(!lock);
    }

    public boolean isViewPagerLocked() {
        return !mViewPager.isScrollEnable();
    }

    /**
     * Two custom action bar tabs mirroring the pager's pages. Taps move the pager, and
     * onPageSelected calls selectTab back, so both stay on the same page.
     */
    private class ActionbarTabs implements View.OnClickListener {

        private View[] mTabs;

        /**
         * Kept across load calls so the selected tab is restored each time the custom view is
         * installed again.
         */
        private int mCurPos;
        private View mTabsView;
        private long mLastClickTime = 0;

        {
            mTabs = new View[2];
            mCurPos = 0;
        }

        public ActionbarTabs() {
            LayoutInflater inflater = getLayoutInflater();
            mTabsView = inflater.inflate(R.layout.main_activity_action_bar_tabs, null);
            YNoteFontManager.setTypeface(mTabsView);

            int index = 0;
            mTabs[index] = mTabsView.findViewById(R.id.doc_news);
            mTabs[index].setOnClickListener(this);
            mTabs[index].setTag(index);

            ++index;
            mTabs[index] = mTabsView.findViewById(R.id.doc_all);
            mTabs[index].setOnClickListener(this);
            mTabs[index].setTag(index);
        }

        /**
         * Puts the tabs view in the center of the action bar. It is called from
         * onCreateOptionsMenuIfNeed whenever the documents group builds its menu.
         */
        public void load() {

            mActionBar.setDisplayShowCustomEnabled(true);

            ActionBar.LayoutParams lParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            mActionBar.setCustomView(mTabsView, lParams);

            selectTab(mCurPos);
        }

        /**
         * pos must be 0 or 1, the only indexes mTabs holds.
         */
        private void selectTab(int pos) {
            mTabs[mCurPos].setSelected(false);
            mCurPos = pos;
            mTabs[mCurPos].setSelected(true);
        }

        /**
         * Tapping the other tab changes page and resets the double-tap timer. Two taps on the
         * current tab within 400 ms reset a browser fragment's selection; a slower tap only stores
         * its time.
         */
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(index);
                mLastClickTime = 0;
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime < 400L) {
                    final Fragment fragment = getCurrentFragment();
                    if (fragment instanceof YDocBrowserFragment) {
                        ((YDocBrowserFragment) fragment).resetSelection();
                    }
                    mLastClickTime = 0;
                } else {
                    mLastClickTime = currentTime;
                }
            }
        }
    }

    /**
     * Sets the layout and fragment manager first, then the pager before the action bar tabs that
     * use it, then the dock tabs and the floater.
     */
    @Override
    protected void onCreateIfNeed(Bundle savedInstanceState) {
        setContentView(R.layout.ybox_main_activity);
        mFragMnger = getFragmentManager();

        mFragContainer = findViewById(R.id.container);

        initViewPager();
        initActionBar();
        initDockerTabs();
        initAddNoteFloater();
    }

    /**
     * A browser fragment supplies its own target directory. Anything else, including no fragment
     * yet, falls back to the root directory.
     */
    public String getCurFragmentNewFileDir() {
        Fragment fragment = getCurrentFragment();
        return fragment instanceof YDocBrowserFragment ? ((YDocBrowserFragment) fragment)
                .getNewFileDir() : YdocUtils.getRootDirID();
    }

    /**
     * Supplies the two document pages. It names each page with the repository's tag, the same tag
     * the repository looks up with findFragmentByTag.
     */
    private class MainFragmentPagerAdapter extends HidenFragmentPagerAdapter {

        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mRepository.newFragment(GROUP_YDOC, position);
        }

        @Override
        public int getCount() {
            return GROUP_YDOC_COUNT;
        }

        @Override
        protected String makeFragmentName(int containId, int position) {
            return mRepository.getFragmentTag(GROUP_YDOC, position);
        }
    }

    /**
     * Tracks the current group and index. Fragments are found only by their tag, never by a stored
     * reference.
     */
    private class FragmentRepository {
        public int mCurGroup = 0;
        public int mCurIndex = 0;
        /**
         * Last index chosen in each group, or -1 when the group was never shown.
         */
        private int[] mLastIndexInGroup = new int[GROUP_COUNT];
        /**
         * True until the first selection. It forces the first selecteFragment to run even for the
         * default (0, 0) and stops it from hiding a fragment that does not exist yet.
         */
        public boolean mFirst = true;

        private static final int DEFAULT = -1;

        public FragmentRepository() {
            for (int i = 0; i < mLastIndexInGroup.length; i++) {
                mLastIndexInGroup[i] = DEFAULT;
            }
        }

        /**
         * Example: first move from documents (0, 1) to cooperation (1, 0). Its last index is -1,
         * so nothing is re-shown. 0 differs from -1, and tag "DockerMainActivity#1_0" is not
         * found, so a new GroupEntryFragment is added to the container. Then
         * "DockerMainActivity#0_1" is hidden. The commit allows state loss, so it can run after
         * state is saved.
         */
        public void selecteFragment(int group, int index) {
            if (mFirst || group != mCurGroup || index != mCurIndex) {
                FragmentTransaction transaction = mFragMnger.beginTransaction();
                // Coming back to a group shows again the fragment last used in it.
                if (mCurGroup != group) {
                    if (mLastIndexInGroup[group] != DEFAULT) {
                        final String lastTag = getFragmentTag(group, mLastIndexInGroup[group]);
                        final Fragment lastFrag = mFragMnger.findFragmentByTag(lastTag);
                        if (lastFrag != null) {
                            transaction.show(lastFrag);
                        }
                    }
                }

                if (index != mLastIndexInGroup[group]) {
                    final String nextTag = getFragmentTag(group, index);
                    final Fragment nextFrag = mFragMnger.findFragmentByTag(nextTag);
                    if (nextFrag != null) {
                        transaction.show(nextFrag);
                    } else {
                        // Document pages are only shown here; when missing they are left for the
                        // pager adapter to create.
                        if (group != GROUP_YDOC) { // YDOC use viewpager
                            transaction.add(R.id.container, newFragment(group, index), nextTag);
                        }
                    }
                }

                if (!mFirst && mCurGroup != group) {
                    final String curTag = getFragmentTag(mCurGroup, mCurIndex);
                    final Fragment curFrag = mFragMnger.findFragmentByTag(curTag);
                    transaction.hide(curFrag);
                }
                transaction.commitAllowingStateLoss();

                // Recorded after the commit, since the steps above compare against the previous
                // group and index.
                selectGroupAndIndex(group, index);
            }
        }

        /**
         * Also called by the pager listener to record a page change without any transaction.
         */
        public void selectGroupAndIndex(int group, int index) {
            mCurGroup = group;
            mCurIndex = index;
            mLastIndexInGroup[mCurGroup] = mCurIndex;
            mFirst = false;
        }

        public Fragment getCurFragment() {
            return mFirst ? null : mFragMnger.findFragmentByTag(getFragmentTag(mCurGroup,
                    mCurIndex));
        }

        public Fragment getSpecificFragment(int group, int index) {
            return mFragMnger.findFragmentByTag(getFragmentTag(group, index));
        }

        /**
         * Example: group 1, index 0 gives "DockerMainActivity#1_0".
         */
        public String getFragmentTag(int group, int index) {
            return "DockerMainActivity#" + group + "_" + index;
        }

        /**
         * The documents group gets a headline fragment for page 0 and a browser with create
         * enabled for any other index, both with arguments. Cooperation and mine take none, and
         * any other group value yields null.
         */
        public Fragment newFragment(int group, int index) {
            Fragment fragment = null;
            switch (group) {
                case GROUP_YDOC:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("func_common_overflow", true);
                    bundle.putString("empty_page_title",
                            getString(R.string.ydoc_empty_list_hint));
                    if (index == YDOC_NEWS) {
                        fragment = new YDocHeadlineFragment();
                        bundle.putString("page_name", "dummy_headline_id");
                    } else {
                        fragment = new YDocBrowserFragment();
                        bundle.putBoolean("func_create", true);
                        bundle.putString("page_name", "dummy_all_id");
                    }
                    fragment.setArguments(bundle);
                    break;
                case GROUP_CORP:
                    fragment = new GroupEntryFragment();
                    break;
                case GROUP_SETTING:
                    fragment = new MineEntryFragment();
                    break;
            }

            return fragment;
        }
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
        if ("com.youdao.note.action.NEW_NOTIFICATION".equals(intent.getAction())) {
            mDockerTabs[GROUP_SETTING]
                    .setRedPoint(mYNote.getMineTabRedPointIsShow() && mYNote
                            .getHasNewNotification());
        }
    }
}
