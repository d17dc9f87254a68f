/*
 * Shows one group note read-only inside a web view, along with its attachments, comment count and
 * a footer of actions. onCreate recovers the note meta, and onActivityCreated then builds the
 * views, wires the listeners and calls loadNote. That call renders the note from the local cache
 * or fetches it over the network, sending XML bodies through a hidden converter web view first.
 * Attachment downloads run through shared pull managers and are keyed by this fragment's hashCode.
 * Their progress is reported back into the page through javascript: URLs, while the page calls
 * back through a "View" bridge. mNoteMeta, mNote, mIntent, mImgSelected and mIsTop are shared
 * between these async callbacks and the UI handlers, and checkDirAuthCode gates editing and
 * sharing on the parent folder's permissions.
 */
package com.youdao.note.fragment.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.ImageGalleryActivity;
import com.youdao.note.activity2.delegate.EditNoteActionBarDelegate;
import com.youdao.note.activity2.group.GroupNoteCommentActivity;
import com.youdao.note.activity2.group.GroupNoteDiffActivity;
import com.youdao.note.activity2.group.GroupNoteEditActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Thumbnail;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.data.resource.AbstractImageResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.permission.FileAccessPermission;
import com.youdao.note.permission.GroupMembershipChecker;
import com.youdao.note.share.GroupDocSharer;
import com.youdao.note.task.IPullListener;
import com.youdao.note.task.PullResourceTaskManager;
import com.youdao.note.task.PullThumbnailTaskManager;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.task.group.GroupNoteSyncManager;
import com.youdao.note.task.group.PullGroupFilesTask;
import com.youdao.note.task.group.PullGroupResourceTaskManager;
import com.youdao.note.task.group.PullGroupThumbnailTaskManager;
import com.youdao.note.task.local.UnzipTask;
import com.youdao.note.task.network.ExportGroupNoteTask;
import com.youdao.note.task.network.GetGroupNoteTask;
import com.youdao.note.task.network.GetGroupNoteWithVersionTask;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.ui.DrawableCenterTextView;
import com.youdao.note.ui.YNotePopupWindow;
import com.youdao.note.ui.YNoteWebView;
import com.youdao.note.ui.audio.AudioPlayerBar;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.richeditor.NoteReaderHelper;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.editor.EditorUtils;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * Besides being a fragment, it listens for audio bar events, footer clicks and group note upload
 * results, and it supplies the share thumbnail for GroupDocSharer.
 */
public class GroupNoteViewerFragment extends YNoteFragment implements AudioPlayerBar.AudioPlayListener,
        View.OnClickListener, GroupNoteSyncManager.GroupNoteUploadListener, GroupDocSharer.IGroupSharerThumbnailMaker {

    /**
     * The two %s slots take the resource id and the formatted size text. The values are inserted
     * raw between double quotes, and loadUrl then runs the page's updateResourceDownloadProgress
     * function.
     */
    private static final String JS_UPDATE_PROGRESS_TEXT = "javascript:updateResourceDownloadProgress(\"%s\", \"%s\")";

    private static final String JS_UPDATE_RESOURCE_BUTTON = "javascript:updateResourceButtonImage(\"%s\", \"%s\")";

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment.
     * viewOrDownloadResource and the JavaScript log callback post through it, so their work leaves
     * the WebView's JavaScript bridge thread.
     */
    final private Handler handler = new Handler();

    private YNoteWebView mPlainViewer;

    private AudioPlayerBar mPlayer;

    private View mActionView;

    private View mFootBarView;

    private GroupNoteMeta mNoteMeta;

    private GroupNote mNote;
    
    private Group mGroupInfo;

    private YNotePopupWindow mPopMenu;
    
    /**
     * viewOrDownloadResource builds this ACTION_VIEW intent for the last non-image attachment
     * tapped. It is read later, possibly after a download finishes, by sendToViewResource and
     * checkIntent, and it stays null until such an attachment is tapped.
     */
    private Intent mIntent = null;
    /**
     * openResource sets this flag. It is true when the last opened attachment's path is an image
     * file, so that a finished download is opened at once instead of only having its button
     * refreshed.
     */
    private boolean mImgSelected = false;
    private PullResourceTaskManager mPullResourceTaskManager;
    private PullThumbnailTaskManager mPullThumbnailTaskManager;
    /**
     * Maps resource id to meta. It is filled from the database only when it is empty at the first
     * updateResourcesButton call, and every later page load reuses it.
     */
    private Map<String, BaseResourceMeta> mResourcesMap =
            new HashMap<String, BaseResourceMeta>();
    private NoteReaderHelper mNoteReaderHelper;
    
    /**
     * This dialog is created only for image-type attachments that still need downloading. The
     * resource listener advances it and dismisses it.
     */
    private YNoteProgressDialog mYNoteProgressDialog = null;

    /**
     * checkDirAuthCode shows this hint when the parent folder exists and does not allow user
     * writes.
     */
    private DrawableCenterTextView mAuthHintView;

    private View mEditBtn;
    private TextView mCmtCntView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            mNoteMeta = (GroupNoteMeta) savedInstanceState.getSerializable("BUNDLE_GROUP_NOTE_META");
        } else {
            mNoteMeta = (GroupNoteMeta) getIntent().getSerializableExtra("BUNDLE_GROUP_NOTE_META");
        }

        // Without a meta the host is finished, and the remaining fields stay null. That is why
        // onActivityCreated returns early in the same case.
        if (mNoteMeta == null) {
            finish();
        } else {
            mKeyword = getIntent().getStringExtra("keyword");
            mGroupInfo = mDataSource.getGroupById(mNoteMeta.getGroupId());
            updateYNoteTitle();
            // The registration here is paired with unRegisterUploadGroupNoteListener in onDestroy.
            GroupNoteSyncManager.getInstance().registerUploadGroupNoteListener(this);
            mEntrySharer = new GroupDocSharer(this, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("BUNDLE_GROUP_NOTE_META", mNoteMeta);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // framework adds the returned view itself.
        return inflater.inflate(R.layout.fragment_group_note_viewer, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mNoteMeta == null) {
            return;
        }
        // The order matters. initListeners uses mPlainViewer, mActionView and mPlayer from
        // initViews. loadNote calls checkDirAuthCode, which needs mAuthHintView, and disableEdit,
        // which needs mActionView.
        initViews();
        initListeners();
        loadNote();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // mIsTop is true only between onResume and onPause. The async callbacks check it before
        // opening viewers, unzipping or showing toasts and dialogs.
        mIsTop = true;
        L.d(this, "onResume()");
    }

    @Override
    public void onPause() {
        mIsTop = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The pending pulls registered under this fragment's hashCode are removed, and so are the
        // listeners. Without this, the singleton managers would keep calling back into a fragment
        // whose views are gone.
        super.onDestroy();
        GroupNoteSyncManager.getInstance().unRegisterUploadGroupNoteListener(this);
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (mPullThumbnailTaskManager != null) {
            mPullThumbnailTaskManager.removeGroup(hashCode());
            mPullThumbnailTaskManager.removePullListener(mPullThumbnailListener);
        }
        if (mPullResourceTaskManager != null) {
            mPullResourceTaskManager.removeGroup(hashCode());
            mPullResourceTaskManager.removePullListener(mPullResourceListener);
        }
        destroyNoteReaderHelper();
        //希望GC赶紧将无效对象回收
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is re-shown after a 100 ms delay so that the layout has settled in the new
        // configuration. The overridden show() then places it at its fixed offsets again.
        mPlainViewer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopMenu.isShowing()) {
                    mPopMenu.show();
                }
            }
        }, 100);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_webview_menu, menu);
        // The share item only exists once the menu is created, which can be after loadNote's first
        // checkDirAuthCode call. Calling the check again here applies write permission to the
        // item's visibility.
        mShareItem = menu.findItem(R.id.menu_share);
        checkDirAuthCode();
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // A dirty meta is taken to have local changes waiting to be published, so sharing is
            // refused with a toast.
            if (isWaitToBePublished(mNoteMeta)) {
                showToast(R.string.group_hint_group_note_meta_wait_to_publish_op_failed);
            } else {
                mEntrySharer.shareGroupDoc(mNoteMeta);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The note arrives by one of three paths. A clean draft is always fetched with
     * GetGroupNoteTask. Otherwise the cached note is used, unless it is missing or not marked
     * downloaded, in which case GetGroupNoteWithVersionTask fetches it. Every successful path ends
     * in onLoadNoteSucceed. On failure the edit button stays hidden behind the loading view that
     * disableEdit showed.
     */
    private void loadNote() {
        if (mNoteMeta != null) {
            checkDirAuthCode();
            disableEdit();
            if (mNoteMeta.isDraft() && !mNoteMeta.isDirty()) {
                GetGroupNoteTask task = new GetGroupNoteTask(mNoteMeta, 
                        EditorUtils.getEditorFormatType(mNoteMeta.getEditorType()), true) {
                    
                    @Override
                    protected void onFailed(Exception e) {
                        // A failure while the network is up is reported as a load failure.
                        // Otherwise the toast blames the network.
                        if (mYNote.isNetworkAvailable()) {
                            UIUtilities.showToast(getActivity(), R.string.load_failed);
                        } else {
                            UIUtilities.showToast(getActivity(), R.string.network_error);
                        }
                    }
                    
                    @Override
                    protected void onSucceed(GroupNote result) {
                        mNote = result;
                        onLoadNoteSucceed();
                    }
                };
                task.execute();
            } else {
                mNote = mDataSource.getGroupNote(mNoteMeta);
                if (mNote == null || !mNoteMeta.isDownloaded()) {
                    GetGroupNoteWithVersionTask task = new GetGroupNoteWithVersionTask(mNoteMeta, 
                            EditorUtils.getEditorFormatType(mNoteMeta.getEditorType()), true) {

                        @Override
                        protected void onFailed(Exception e) {
                            if (mYNote.isNetworkAvailable()) {
                                UIUtilities.showToast(getActivity(), R.string.load_failed);
                            } else {
                                UIUtilities.showToast(getActivity(), R.string.network_error);
                            }
                        }
                        
                        @Override
                        protected void onSucceed(GroupNote result) {
                            mNote = result;
                            onLoadNoteSucceed();
                        }
                    };
                    task.execute();
                } else {
                    onLoadNoteSucceed();
                }
            }
        }
    }

    /**
     * An XML body is converted asynchronously before display, while an HTML body is wrapped by
     * HTMLUtils.getHtml and loaded at once.
     */
    private void onLoadNoteSucceed() {
        if (EditorUtils.isXMLNote(mNote.getBody())) {
            L.d(this, "正在加载的笔记内容为XML格式");
            convertXmlToHtmlAndLoad();
        } else {
            loadHtmlNote(HTMLUtils.getHtml(mNote.getBody()));
        }
    }

    private void convertXmlToHtmlAndLoad() {
        initNoteReaderHelper();
        // The callback keeps only the first converted string. The isAdded check drops the result
        // if the fragment was detached while the conversion ran. Storing the HTML back into mNote
        // means later exports and cache writes copy HTML rather than XML.
        mNoteReaderHelper.xml2html(mNote.getBody(), new NoteReaderHelper.XMLConvertorCallback() {
                    
                    @Override
                    public void onReceive(List<String> xmlList) {
                        if (isAdded()) {
                            mNote.setBody(xmlList.get(0));
                            loadHtmlNote(HTMLUtils.getHtml(xmlList.get(0)));
                        }
                    }
                });
    }
    
    private void initNoteReaderHelper() {
        // The ViewStub is inflated only on the first call, because a stub can be inflated just
        // once. Later calls reuse the helper until destroyNoteReaderHelper clears it.
        if (mNoteReaderHelper == null) {
            mNoteReaderHelper = new NoteReaderHelper((WebView) ((ViewStub) findViewById(
                    R.id.webview_note_reader_helper_stub)).inflate());
            mNoteReaderHelper.installConvertor();
        }
    }
    
    private void destroyNoteReaderHelper() {
        if (mNoteReaderHelper != null) {
            mNoteReaderHelper.uninstallConvertor();
            mNoteReaderHelper = null;
        }
    }

    private void loadHtmlNote(String noteHtml) {
        mPlainViewer.clearCache(true);
        mPlainViewer.loadDataWithBaseURL("file:///android_asset/", noteHtml, "text/html", "utf-8", null);
        YNoteFontManager.setTypeface(getActionBar());
        // After the page is queued, the page's recover() is run, and mNoteMeta is replaced by the
        // note's own meta so that later actions use the loaded version. Editing is then re-enabled
        // and thumbnails are pulled.
        mPlainViewer.loadUrl("javascript:recover()");
        mNoteMeta = mNote.getNoteMeta();
        enableEdit();
        pullThumbnail();
    }
    
    private void updateYNoteTitle() {
        String title = mNoteMeta.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // The regex matches a literal backslash followed by a slash, so a title such as a\/b
            // is shown as a/b.
            title = title.replaceAll("\\\\/", "/");
        }
        getYNoteActivity().setYNoteTitle(title);
    }

    private void pullThumbnail() {
        if (mNoteMeta != null) {
            // Only resources stored with type 0 are pulled here. Each meta is stamped with the
            // note's group id before pull, and results arrive in mPullThumbnailListener, which
            // draws them into the web view.
            List<BaseResourceMeta> metas = mDataSource.getResourceMetasByNoteIdAndType(mNoteMeta.getNoteId(), 0);
            for (BaseResourceMeta meta : metas) {
                meta.setGroupId(mNoteMeta.getGroupId());
                mPullThumbnailTaskManager.pull(meta, null, meta.getResourceId(), hashCode());
            }
        }
    }

    private void initViews() {
        mPlainViewer = (YNoteWebView) findViewById(R.id.plain_viewer);
        mActionView = findViewById(R.id.actions);
        mPlayer = (AudioPlayerBar) findViewById(R.id.audio_player);
        mFootBarView = findViewById(R.id.viewer_footer_bar);

        // Overriding show() fixes the placement at a 10, -10 offset with right gravity. Both the
        // footer button and onConfigurationChanged therefore open it in the same spot.
        mPopMenu = new YNotePopupWindow(getActivity()) {
            @Override
            public void show() {
                show(10, -10, YNotePopupWindow.GravityType.RIGHT);
            }
        };
        mCmtCntView = (TextView) findViewById(R.id.tv_comment_count);
        mCmtCntView.setText(String.valueOf(mNoteMeta.getCommentNum()));
        mAuthHintView = (DrawableCenterTextView) findViewById(R.id.auth_hint);
        initPopUpMenu();

        UIUtilities.setNeverOverScroll(mPlainViewer);
    }

    private void initPopUpMenu() {
        class Adapter extends YNotePopupWindow.PopupWindowAdapter {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated for each position, and convertView is ignored. The
                // colour -1 is 0xFFFFFFFF, which is opaque white. Only the first row hides its
                // divider.
                restoreDefaultConfiguration();
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.pop_menu_item3, null);
                YNoteFontManager.setTypeface(view);
                TextView tv = (TextView) view.findViewById(R.id.title);
                tv.setTextColor(-1);
                tv.setText(getItem(position));
                if (position == 0) {
                    view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                }
                return view;
            }
        }

        Adapter adapter = new Adapter();
        // The click handler below maps positions 0, 1 and 2 to diff, export and delete, so the
        // order of group_note_viewer_overflow must match.
        for (String s : getResources().getStringArray(R.array.group_note_viewer_overflow)) {
            adapter.add(s);
        }

        mPopMenu.setContentWidthDip(120);
        mPopMenu.setAdapter(adapter);
        mPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // diff
                        mPopMenu.dismiss();
                        if (isWaitToBePublished(mNoteMeta)) {
                            showToast(R.string.group_hint_group_note_meta_wait_to_publish_op_failed);
                            break;
                        }
                        // This check spots a note whose negated file id equals its draft id while
                        // it is still a draft. For example, a file id of -7 with draft id 7 and
                        // isDraft true gives 7 == 7, so the action is refused.
                        if (-mNoteMeta.getFileID() == mNoteMeta.getDraftId() && mNoteMeta.isDraft()) {
                            UIUtilities.showToast(getActivity(), R.string.group_draft_is_not_supported);
                            break;
                        }
                        Intent it = new Intent(getActivity(), GroupNoteDiffActivity.class);
                        it.putExtra("BUNDLE_GROUP_NOTE_META", mNoteMeta);
                        startActivity(it);
                        break;
                    case 1:
                        // export
                        mPopMenu.dismiss();
                        if (isWaitToBePublished(mNoteMeta)) {
                            showToast(R.string.group_hint_group_note_meta_wait_to_publish_op_failed);
                            break;
                        }
                        if (-mNoteMeta.getFileID() == mNoteMeta.getDraftId() && mNoteMeta.isDraft()) {
                            UIUtilities.showToast(getActivity(), R.string.group_draft_is_not_supported);
                            break;
                        }
                        exportNoteToDefaultNoteBook();
                        break;
                    case 2:
                        // delete
                        mPopMenu.dismiss();
                        // Delete is offered only when the edit button is enabled, which means
                        // checkDirAuthCode found write permission, and the group's organisation
                        // has not expired.
                        if (mEditBtn != null && mEditBtn.isEnabled()
                                && !Group.checkOrgExpired(mGroupInfo, getActivity())) {
                            YDocDialogUtils.deleteGroupNote(getActivity(), mNoteMeta);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initListeners() {
        // Both managers are shared singletons. The listeners added here are removed in onDestroy.
        mPullResourceTaskManager = PullGroupResourceTaskManager.getInstance(mDataSource);
        mPullResourceTaskManager.addPullListener(mPullResourceListener);
        mPullThumbnailTaskManager = PullGroupThumbnailTaskManager.getInstance(mDataSource);
        mPullThumbnailTaskManager.addPullListener(mPullThumbnailListener);

        // The page reaches MyJavaScriptInteface through the global name View, for example
        // View.viewResource(id).
        mPlainViewer.addJavascriptInterface(new MyJavaScriptInteface(), "View");
        mPlainViewer.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The javascript: calls below only take effect once the page exists. Keyword
                // highlighting, scrolling to mStartId and the resource button refresh are
                // therefore run from onPageFinished.
                highligtKeyword(view);
                if (!TextUtils.isEmpty(mStartId)) {
                    view.loadUrl("javascript:scrollToElement(\"" + mStartId + "\")");
                }
                updateResourcesButton();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page tries to open is handed to the app's URL handler. Returning
                // true keeps the web view on the note.
                mYNote.sendUrl(getActivity(), url);
                return true;
            }
        });

        ViewGroup footer = (ViewGroup) mActionView;
        // Every direct child of the action bar gets the click listener. findViewById also searches
        // deeper, so the edit button is wired even if it is nested.
        for (int i = 0; i < footer.getChildCount(); i++) {
            footer.getChildAt(i).setOnClickListener(this);
        }
        mEditBtn = footer.findViewById(R.id.menu_edit);
        if (mEditBtn != null) {
            mEditBtn.setOnClickListener(this);
        }

        mPlayer.setAudioPlayListener(this);
    }

    /**
     * While the note loads, the loading view takes the edit button's place. enableEdit swaps them
     * back. The button's enabled state is set separately, by permission, in checkDirAuthCode.
     */
    private void disableEdit() {
        if (mActionView != null) {
            View loading = mActionView.findViewById(R.id.loading);
            View edit = mActionView.findViewById(R.id.menu_edit);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
            if (edit != null) {
                edit.setVisibility(View.GONE);
            }
        }
    }

    protected void enableEdit() {
        if (mActionView != null) {
            View loading = mActionView.findViewById(R.id.loading);
            View edit = mActionView.findViewById(R.id.menu_edit);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            if (edit != null) {
                edit.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The thumbnail listener only reacts to successful pulls. Failures and progress leave the
     * placeholder in place.
     */
    private IPullListener<Thumbnail> mPullThumbnailListener = new IPullListener<Thumbnail>() {

        @Override
        public void onSucceed(Thumbnail data) {
            if (data != null) {
                mPlainViewer.loadThumbnail(data);
            }
        }

        @Override
        public void onFailed(Thumbnail data, Exception e) {}

        @Override
        public void onProgress(Thumbnail data, int progress) {}
    };
    
    private boolean mIsTop = false;
    
    /**
     * The resource listener reacts to pull results while mPlainViewer is set. mImgSelected decides
     * whether a finished download is opened or only marked as downloaded.
     */
    private IPullListener<BaseResourceMeta> mPullResourceListener = new IPullListener<BaseResourceMeta>() {

        @Override
        public void onSucceed(BaseResourceMeta data) {
            //确认视图还在，未被销毁
            if (mPlainViewer != null) {
                mLogRecorder.addGetAttachTimes();
                mLogReporter.addLog(LogType.ACTION, "GetAttach");
                // For an image-file attachment, the progress dialog is closed and the file is
                // opened through mIntent, but only while the fragment is in the foreground.
                if (mImgSelected) {
                    if (mYNoteProgressDialog != null) {
                        mYNoteProgressDialog.dismiss();
                    }
                    if (mIsTop) {
                        sendToViewResource();
                    }
                } else {
                    if (!(data instanceof AbstractImageResourceMeta)) {
                        updateResourceButtonImage(data.getResourceId(), 
                            "file:///android_asset/arrow.png");
                    }
                }
                // The zip is extracted into the resource cache folder under the resource id, a
                // dash and the file name without its last four characters. For example, r1 with
                // docs.zip becomes <cache>r1-docs.
                if (mIsTop && data.getFileName().endsWith(".zip")) {
                    BaseResourceMeta meta = mDataSource.getResourceMeta(data.getResourceId(), mNoteMeta.getNoteId());
                    try {
                        upZipFile(mDataSource.getResourcePath(meta), FileUtils.getResourceCacheStorage() + meta.getResourceId() + "-" + meta.getFileName().substring(0, meta.getFileName().length() - 4));
                    } catch (ZipException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onProgress(BaseResourceMeta data, int progress) { 
            // Image-type metas are skipped because they have no download button in the page. Other
            // attachments get their size text, the juhua.gif icon and, if the dialog exists, its
            // 0–100 progress.
            if (mPlainViewer != null && !(data instanceof AbstractImageResourceMeta)) {
                updateDownloadProgress(data.getResourceId(), data.getLength(), progress, true);
                updateResourceButtonImage(data.getResourceId(), "file:///android_asset/juhua.gif");
                if (mYNoteProgressDialog != null) {
                    mYNoteProgressDialog.setProgress(progress);
                }
            }
        }

        @Override
        public void onFailed(BaseResourceMeta data, Exception e) {
            if (mPlainViewer != null) {
                mLogRecorder.addGetAttachTimes();
                mLogReporter.addLog(LogType.ACTION, "GetAttach");
                // On failure the dialog is dismissed only if it is showing, the button reverts to
                // arrow.png, and the toast appears only in the foreground.
                if (mYNoteProgressDialog != null && mYNoteProgressDialog.isShowing()) {
                    mYNoteProgressDialog.dismiss();
                }
                updateResourceButtonImage(data.getResourceId(), 
                    "file:///android_asset/arrow.png");
                if (mIsTop) {
                    showToast(R.string.failed_save_resource);
                }
            }
        }

    };
    
    /**
     * The dialog is a horizontal, determinate bar from 0 to 100, titled with the file name.
     * Cancelling it asks mTaskManager to stop GetResourceTask instances.
     */
    private void initYNoteProgressDialog(BaseResourceMeta meta) {
        mYNoteProgressDialog = new YNoteProgressDialog(getActivity());
        mYNoteProgressDialog.setMessage(meta.getFileName());
        mYNoteProgressDialog.setIndeterminate(false);
        mYNoteProgressDialog.setMax(100);
        mYNoteProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        mYNoteProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                mTaskManager.stopTask(GetResourceTask.class);
            }
        });
        mYNoteProgressDialog.show();
        
    }

    /**
     * Dirty means changed locally and not yet published. A null meta counts as not waiting.
     */
    private boolean isWaitToBePublished(GroupFileMeta meta) {
        return meta != null && meta.isDirty();
    }

    private void viewOrDownloadResource(final String resourceId) {
        // The work is posted to handler because the JavaScript bridge calls this off the main
        // thread. Any exception, including a failed URL decode, is only logged.
        handler.post(new Runnable() { 
            @Override
            public void run() {
                try {
                    L.d(this, "resourceId is " + resourceId);
                    BaseResourceMeta meta = mDataSource.getResourceMeta(resourceId, mNoteMeta.getNoteId());
                    // Attachments whose meta is an image type open in the gallery with the whole
                    // note. Other metas get an ACTION_VIEW intent with a MIME type guessed from
                    // the file extension.
                    if (meta instanceof AbstractImageResourceMeta ) {
                        if (mNoteMeta != null) {
                            Intent i = new Intent(getActivity(), ImageGalleryActivity.class);
                            i.putExtra("group_note", mNote);
                            i.putExtra("noteid", mNoteMeta.getNoteId());
                            i.putExtra("resourceid", resourceId);

                            startActivity(i);
                        } else {
                            L.e(this, "Notemeta lost");
                        }
                    } else if (meta != null) {
                        Uri uri = Uri.fromFile(new File(mDataSource.getResourcePath(meta)));
                        mIntent = new Intent();
                        mIntent.setAction(Intent.ACTION_VIEW);
                        // The URI is decoded first so that escapes such as %20 do not hide or
                        // alter the extension passed to MimeTypeMap.
                        String url = URLDecoder.decode(uri.toString(), "utf8");
                        String extension = FileUtils.getFileExtension(url);
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        mIntent.setDataAndType(uri, type);
                        openResource(meta);
                    }
                } catch (Exception e) {
                    L.e(this, "no application.", e);
                }

            }
            
            // openResource first checks whether the file exists locally. A present image-file
            // attachment is opened at once. A present zip is extracted, and any other present file
            // is opened, with its button and size text reset. A missing file shows the dialog, for
            // images, or the juhua.gif icon, for others, and then falls through to the pull.
            private void openResource(BaseResourceMeta meta) throws IOException {
                if (FileUtils.isImage(meta.genRelativePath())) {
                    mImgSelected = true;
                    if (mDataSource.existResourceIgnoreFlag(meta)) {
                        sendToViewResource();
                        return;
                    } else {
                        initYNoteProgressDialog(meta);
                    }
                } else {
                    mImgSelected = false;
                    if (mDataSource.existResourceIgnoreFlag(meta)) {
                        if (meta.getFileName().endsWith(".zip")) {
                            upZipFile(mDataSource.getResourcePath(meta), FileUtils.getResourceCacheStorage() + meta.getResourceId() + "-" + meta.getFileName().substring(0, meta.getFileName().length() - 4));
                        } else {
                            sendToViewResource();
                            updateResourceButtonImage(meta.getResourceId(), 
                                    "file:///android_asset/arrow.png");
                            updateDownloadProgress(meta.getResourceId(), meta.getLength(), 100, false);
                        }
                        return;
                    } else {
                        updateResourceButtonImage(meta.getResourceId(), 
                                "file:///android_asset/juhua.gif");
                    }
                }
                // This point is reached only when the file was missing above. The group id comes
                // from mGroupInfo, and the pull is keyed by hashCode so onDestroy can cancel it.
                if (meta.getVersion() > 0 || !mDataSource.existResourceIgnoreFlag(meta)) {
                    meta.setGroupId(mGroupInfo.getGroupID());
                    mPullResourceTaskManager.pull(meta, null, meta.getResourceId(), GroupNoteViewerFragment.this.hashCode());
                }
            }
        });
    }
    
    public void updateResourcesButton() {
        if (mNoteMeta != null) {
            if (mResourcesMap.size() == 0) {
                for (BaseResourceMeta meta : mDataSource.getResourceMetasByNoteId(mNoteMeta.getNoteId())) {
                    mResourcesMap.put(meta.getResourceId(), meta);
                }
            }
            for (BaseResourceMeta meta : mResourcesMap.values()) {
                try {
                    if (meta instanceof AbstractImageResourceMeta || meta instanceof TodoResourceMeta) {
                        continue;
                    }
                    if (mDataSource.existResourceIgnoreFlag(meta)) {
                        updateResourceButtonImage(meta.getResourceId(), 
                            "file:///android_asset/arrow.png");
                    } else {
                        updateResourceButtonImage(meta.getResourceId(), 
                            "file:///android_asset/download.png");
                    }
                    updateDownloadProgress(meta.getResourceId(), meta.getLength(), 100, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Extraction runs in an UnzipTask with the zip path and the target folder as its arguments, so
     * this returns before the files are written.
     */
    private void upZipFile(String zipFile, String folderPath) throws ZipException, IOException {
        UnzipTask task = new UnzipTask(getActivity());
        task.execute(new String[] {zipFile, folderPath});
    }
    
    /**
     * Nothing happens unless some activity can handle mIntent. A playable URI is first played in
     * the audio bar with the action bar hidden. If play throws, the bar is hidden again and the
     * file falls through to an external app.
     */
    private void sendToViewResource() {
        if (checkIntent()) {
            Uri uri = mIntent.getData();
            if (FileUtils.isPlayable(uri.toString())) {
                // Play in place.
                mFootBarView.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.VISIBLE);
                try {
                    mPlayer.stop();
                    mActionView.setVisibility(View.GONE);
                    mPlayer.play(uri);
                    return;
                } catch (Exception e) {
                    // Play failed, try another way.
                    mPlayer.setVisibility(View.GONE);
                    L.e(this, "Failed to play uri " + uri.toString(), e);
                }
            }
            // Open system app.
            startActivity(mIntent);
        }
    }
    
    private boolean checkIntent() {
        // MATCH_DEFAULT_ONLY limits the search to activities that accept implicit intents, the
        // same ones startActivity could launch.
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.isEmpty()) {
            showToast(R.string.no_application);
            return false;
        }
        return true;
    }

    private void updateDownloadProgress(String resourceId, long length, int progress, boolean updateReader) {
        // UnitUtils.getSize turns the byte length and the percent into the text the page shows
        // under the attachment.
        String subTitle = UnitUtils.getSize(length, progress);
        mPlainViewer.loadUrl(String.format(JS_UPDATE_PROGRESS_TEXT, resourceId, subTitle));
    }

    private void updateResourceButtonImage(String resourceId, String imageSrc) {
        mPlainViewer.loadUrl(String.format(JS_UPDATE_RESOURCE_BUTTON, resourceId, imageSrc));
    }
    
    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // Case 47 only stops audio playback. Case 79 re-pulls the parent folder listing when the
        // payload is a GroupFileMeta, so checkDirAuthCode re-runs with fresh permissions.
        // Everything else goes to the base class.
        switch (dataType) {
            case 47:
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                break;
            case 79:
                if (data instanceof GroupFileMeta) {
                    pullData();
                }
                break;
            default:
                super.onUpdate(dataType, data, succeed);
        }
    }

    @Override
    public void onClick(View v) {
        // An expired organisation blocks only the edit button. Comment and overflow clicks
        // continue.
        if (v.getId() == R.id.menu_edit
                && Group.checkOrgExpired(mGroupInfo, getActivity())) {
            return;
        }
        switch (v.getId()) {
            case R.id.menu_comment:
                if (isWaitToBePublished(mNoteMeta)) {
                    showToast(R.string.group_hint_group_note_meta_wait_to_publish_op_failed);
                    break;
                }
                if (-mNoteMeta.getFileID() == mNoteMeta.getDraftId() && mNoteMeta.isDraft()) {
                    UIUtilities.showToast(getActivity(), R.string.group_draft_is_not_supported);
                    break;
                }
                Intent intent = new Intent(getActivity(), GroupNoteCommentActivity.class);
                intent.putExtra("BUNDLE_GROUP_FILE_META", mNoteMeta);
                // On return, onActivityResult recounts the comments for this file from the
                // database.
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.FILE_COMMENT);
                break;
            case R.id.menu_overflow:
                if (mPopMenu.isShowing()) {
                    mPopMenu.dismiss();
                } else {
                    mPopMenu.setAnchorView(findViewById(R.id.viewer_footer_bar));
                    mPopMenu.show();
                }
                break;
            case R.id.menu_edit:
                // Editing opens directly if this meta is itself dirty or a draft, or if no dirty
                // or draft version of the note exists. Otherwise a reminder dialog receives the
                // note id and group instead.
                if (mNoteMeta.isDirty() || mNoteMeta.isDraft()
                        || !mDataSource.hasDirtyOrDraftGroupNote(mNoteMeta.getNoteId())) {
                    intent = new Intent(getActivity(), GroupNoteEditActivity.class);
                    intent.setAction(Intent.ACTION_EDIT);
                    intent.putExtra("BUNDLE_GROUP_NOTE_META", mNoteMeta);
                    intent.putExtra("group", mGroupInfo);
                    startActivityForResult(intent, ActivityConsts.REQUEST_CODE.EDIT);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("noteId", mNoteMeta.getNoteId());
                    bundle.putSerializable("group", mGroupInfo);
                    showDialog(EditNoteActionBarDelegate.HasUnPublishedGroupNoteVersionRemindDialog.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    private void exportNoteToDefaultNoteBook() {
        // A dirty note with version 0 is copied locally into the personal default notebook. Any
        // other note is exported on the server by ExportGroupNoteTask, which needs the network.
        if (mNote != null) {
            if (mNote.isDirty() && mNote.getVersion() == 0) {
                saveNoteToDefaultNoteBook();
            } else {
                if (mYNote.isNetworkAvailable()) {
                    ExportGroupNoteTask task = new ExportGroupNoteTask(
                            mNote.getNoteMeta().getGroupId(), mNote.getNoteId()) {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                        }

                        @Override
                        protected void onPostExecute(Boolean succeed) {
                            super.onPostExecute(succeed);
                            dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                        }

                        @Override
                        protected void onSucceed(Boolean result) {
                            String msg = getString(R.string.group_hint_already_saved);
                            // Both save paths broadcast the same action after success so that
                            // other screens can refresh.
                            Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
                            getActivity().sendBroadcast(intent);
                            showToast(msg);
                          
                        }

                        @Override
                        protected void onFailed(Exception e) {
                            showToast(R.string.save_failed);
                        }
                    };
                    task.execute();
                } else {
                    showToast(R.string.network_error);
                }
            }
        }
    }

    private void saveNoteToDefaultNoteBook() {
        if (mNote != null) {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                // This builds a new personal note from the group note's title and HTML body. The
                // summary comes from HTMLUtils.extractSummary with a limit of 100. The note goes
                // into the mobile default folder both locally and on the server side, and it is
                // marked dirty. Its length is the body's byte count in the platform charset. Any
                // exception yields false, which shows the save_failed toast.
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        Note note = new Note(false);
                        note.setBody(mNote.getBody());
                        note.setTitle(mNote.getTitle());
                        NoteMeta meta = note.getNoteMeta();
                        String summary = HTMLUtils.extractSummary(note.getBody(), 100);
                        meta.setSummary(summary);
                        String defaultMobileFolderId = mYNote.getMobileDefaultFolderId();
                        meta.setNoteBook(defaultMobileFolderId);
                        meta.setServerNoteBook(defaultMobileFolderId);
                        meta.setDirty(true);
                        meta.setCreateTime(System.currentTimeMillis());
                        meta.setModifyTime(System.currentTimeMillis());
                        meta.setLength(note.getBody().getBytes().length);
                        mYNote.getDataSource().insertOrUpdateNote(note, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                }

                @Override
                protected void onPostExecute(Boolean succeed) {
                    super.onPostExecute(succeed);
                    dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                    if (succeed) {
                        String msg = getString(R.string.group_hint_already_saved);
                        Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
                        getActivity().sendBroadcast(intent);
                        showToast(msg);
                    } else {
                        showToast(R.string.save_failed);
                    }
                }

            };
            task.execute();
        }
    }

    @Override
    public void onPlay(MediaPlayer mp) {
        UIUtilities.makeViewGone(mActionView);
        UIUtilities.makeViewVisiable(mPlayer);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        UIUtilities.makeViewGone(mPlayer);
        UIUtilities.makeViewVisiable(mActionView);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onClose() {
        UIUtilities.makeViewGone(mPlayer);
        UIUtilities.makeViewVisiable(mActionView);
        
    }

    /**
     * WebView calls these methods on its own background thread. log posts to handler, and
     * viewResource hands off to viewOrDownloadResource, which posts too. onBodyFetched writes
     * mNote and the cache directly on the bridge thread.
     */
    private class MyJavaScriptInteface {

        @JavascriptInterface
        public void log(final String log) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    L.d(this, log);
                }

            });
        }

        @JavascriptInterface
        public void onBodyFetched(String noteBody) {
            L.d(this, "Note content updated.");
            mNote.setBody(noteBody);
            try {
                mDataSource.updateGroupNoteCache(mNote);
            } catch (IOException e) {
                L.e(this, e);
            }
        }

        @JavascriptInterface
        public void viewResource(String resourceId) {
            viewOrDownloadResource(resourceId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sharer gets first claim on results so that share flows finish before the edit and
        // comment handling.
        if (mEntrySharer.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.EDIT:
                // A successful edit returns the saved note, which replaces both mNote and
                // mNoteMeta and is re-rendered. On cancel, the is_back_to_file_list flag finishes
                // this screen too. Any other cancel re-pulls the folder so that the latest version
                // is reloaded.
                if (Activity.RESULT_OK == resultCode) {
                    GroupNote note = (GroupNote) data.getSerializableExtra("note");
                    if (note != null) {
                        mNote = note;
                        mNoteMeta = mNote.getNoteMeta();
                        updateYNoteTitle();
                        onLoadNoteSucceed();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null && data.getBooleanExtra("is_back_to_file_list", false)) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    } else {
                        pullLastVersionNoteMetaAndNote();
                    }
                }
                break;
            case ActivityConsts.REQUEST_CODE.FILE_COMMENT:
                int commentCount = mDataSource.getGroupFileCommentCountByFileId(mNoteMeta.getFileID());
                mNoteMeta.setCommentNum(commentCount);
                mCmtCntView.setText(String.valueOf(mNoteMeta.getCommentNum()));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGroupNoteUploading(String noteId) {
    }

    @Override
    public void onGroupNoteUploadFinished(String noteId, GroupNoteMeta meta) {
        // The meta is replaced only while the shown one is dirty and the uploaded note id matches.
        // The meta from the finished upload then carries the published state, which clears
        // isWaitToBePublished.
        if (meta != null && mNoteMeta != null && mNoteMeta.isDirty() && noteId.equals(mNoteMeta.getNoteId())) {
            mNoteMeta = meta;
        }
    }

    @Override
    public Bitmap getThumbnail() {
        InputStream in = getResources().openRawResource(R.drawable.file_notes);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            FileUtils.closeQuietly(in);
        }
    };
    
    private void checkDirAuthCode() {
        // If the parent folder is not in the local database, read and write both default to true.
        // Otherwise the membership checker decides for the current user and group. An unreadable
        // folder shows a blocking dialog, while write permission sets both the edit button and the
        // share item.
        GroupFileMeta parentDir = mDataSource.getGroupFileMetaById(mNoteMeta.getParentID());
        boolean canWrite = true;
        boolean canRead = true;
        if (parentDir != null) {
            FileAccessPermission fileAccessPermission = GroupMembershipChecker.getInstance()
                    .getFileAccessPermission(parentDir, mYNote.getUserId_2(), mGroupInfo.getGroupID(), mDataSource);
            canWrite = fileAccessPermission.canWrite;
            canRead = fileAccessPermission.canRead;
        }
        if (!canRead) {
            showCannotReadDialog();
        }
        mAuthHintView.setVisibility(parentDir == null || parentDir.allowUserWrite() ? View.GONE : View.VISIBLE);
        if (mEditBtn != null) {
            mEditBtn.setEnabled(canWrite);
        }
        if (mShareItem != null) {
            mShareItem.setVisible(canWrite);
        }
    }

    private void pullLastVersionNoteMetaAndNote() {
        if (mYNote.isNetworkAvailable()) {
            // The parent folder's file list is pulled first. The meta is then re-read by file id,
            // and loadNote re-renders whatever version is now stored.
            PullGroupFilesTask pullTask = new PullGroupFilesTask(mGroupInfo.getGroupID(), mNoteMeta.getParentID()) {
                @Override
                protected void onSucceed(Boolean result) {
                    mNoteMeta = mDataSource.getGroupNoteMetaById(mNoteMeta.getFileID());
                    loadNote();
                };
            };
            pullTask.execute();
        }
    }
    
    private void pullData() {
        if (mYNote.isNetworkAvailable()) {
            PullGroupFilesTask pullTask = new PullGroupFilesTask(mGroupInfo.getGroupID(), mNoteMeta.getParentID()) {
                @Override
                protected void onSucceed(Boolean result) {
                    checkDirAuthCode();
                };
            };
            pullTask.execute();
        }
    }

    private void showCannotReadDialog() {
        // The dialog appears only in the foreground and cannot be cancelled. OK returns
        // RESULT_CANCELED with is_goto_root_dir and closes the screen.
        if (mIsTop) {
            YNoteDialogBuilder builder = new YNoteDialogBuilder(getYNoteActivity());
            builder.setMessage(YNoteFontManager.getSpannableString(getString(R.string.file_has_been_hide_and_cannot_edit)));
            builder.setPositiveButton(YNoteFontManager.getSpannableString(getString(R.string.ok)),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("is_goto_root_dir", true);
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();

        }
    }

    /**
     * This is read from the launching intent's keyword extra in onCreate and may be null, in which
     * case nothing is highlighted.
     */
    private String mKeyword;

    /**
     * 高亮关键字
     */
    private void highligtKeyword(WebView view) {
        // Backslashes must be doubled before quotes are escaped, or the backslash added for each
        // quote would be doubled as well. For example, the keyword a"b reaches the page as the
        // literal "a\"b".
        if (!TextUtils.isEmpty(mKeyword) && view != null) {
            // Escape the keyword so it stays inside the JS string literal
            String escaped = mKeyword.replace("\\", "\\\\").replace("\"", "\\\"");
            view.loadUrl("javascript: highlightKeyword(\"" + escaped + "\")");
        }
    }
    
    /**
     * The share item is null until onCreateOptionsMenu runs. checkDirAuthCode skips it until then.
     */
    private MenuItem mShareItem;

    /**
     * When this is non-empty, onPageFinished scrolls the page to the element with this id.
     */
    private String mStartId;

    /**
     * The sharer is created in onCreate only when a meta exists. It handles the share menu item
     * and gets first claim on activity results.
     */
    private GroupDocSharer mEntrySharer;

    
}
