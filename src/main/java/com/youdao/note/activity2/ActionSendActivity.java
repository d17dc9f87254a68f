/*
 * Turns content that other apps share in, or that internal shortcuts send, into notes or uploaded
 * files, then closes this transparent screen. Entry comes through initActivityAfterCheck or
 * onNewIntent: a user who has logged in before but is now logged out is sent to login first, and
 * onResume resumes handling once login returns OK. handleAction launches pickers, saves web
 * content, or calls getData and then handleIntent, which tries server clipping when logged in and
 * otherwise lets deliverIntent choose file upload, opening the app, a direct save or
 * TextNoteActivity. File paths fill mFileUris, which the loader reads; onLoadFinished logs, shows
 * toasts, clears state and finishes.
 */
package com.youdao.note.activity2;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.CreateYDocLoaderResult;
import com.youdao.note.data.WebClippingData;
import com.youdao.note.fragment.TextNoteFragment;
import com.youdao.note.loader.CreateYDocFileLoader;
import com.youdao.note.log.LogType;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.NoteSaver;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActionSendActivity extends YNoteActivity implements LoaderManager.LoaderCallbacks<CreateYDocLoaderResult> {
    /**
     * Upper bound on a title cut from the shared text when neither a title nor a subject extra
     * gives one.
     */
    private static final int MAX_TITLE_LEN = 100;

    /**
     * deliverIntent treats any intent carrying this extra as a file upload, whatever its action.
     */
    private static final String FILE_EXTRA = Intent.EXTRA_STREAM;

    /**
     * These suffixes are joined to mThirdPartyFrom by addThirdPartyParameter, so the statistics
     * tell apart which operation a caller triggered.
     */
    private static final String NAME_PARAMETER_ACTION_SAVE_NOTE = "saveNote";
    private static final String NAME_PARAMETER_ACTION_SAVE_FILE = "saveFile";
    private static final String NAME_PARAMETER_ACTION_OPEN_YNOTE = "openYnote";

    /**
     * The caller tags itself with this extra; getData falls back to the default constant when it
     * is missing or empty.
     */
    private static final String KEY_THIRD_PARTY_FROM = "from";
    private static final String DEFAULE_THIRD_PARTY_FROM = "ThirdPartyFromUnknown";

    private String mThirdPartyFrom;

    /**
     * Set by getData; after it runs on a non-null intent, both strings are non-null (possibly
     * empty).
     */
    String mTitle = null;
    String mContent = null;
    /**
     * Set when login returns OK and cleared in onResume, so the original intent is handled once
     * after login.
     */
    boolean mNeedHandleIntent = false;

    /**
     * The same id is used for initLoader and destroyLoader.
     */
    private static final int LOADER_STORE_AS_FILE = 1000;

    /**
     * Read by onCreateLoader when the loader is created, so it must be filled before initLoader is
     * called; onLoadFinished and onDestroy reset it to null.
     */
    private Uri[] mFileUris;

    /**
     * Target notebook from the "noteBook" extra, set only in handleAction and passed to the file
     * loader.
     */
    private String mParentId = null;

    /**
     * The result arrives in onActivityResult under the LOGIN request code.
     */
    private void sendLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.LOGIN);
    }

    /**
     * Only file-scheme or scheme-less URIs with a path can count as private; content URIs return
     * false. Canonical paths resolve ".." and symlinks before comparing. Adding the separator
     * stops a sibling folder whose name merely begins with the data directory name from matching.
     * If resolution throws, the file is treated as private and rejected.
     */
    private boolean isAppPrivateFile(Uri uri) {
        String scheme = uri.getScheme();
        if ((scheme != null && !"file".equalsIgnoreCase(scheme)) || uri.getPath() == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns orig when it is a found index (not -1) smaller than idx, else idx. Examples:
     * checkIdx(5, 100) gives 5; checkIdx(-1, 5) gives 5.
     */
    private int checkIdx(int orig, int idx){
        if(orig < idx && orig != -1){
            return orig;
        }
        return idx;
    }

    private void getData(Intent intent){
        if(intent != null){
            // EXTRA_SUBJECT is used only when EXTRA_TITLE is missing or empty.
            mTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
            if(TextUtils.isEmpty(mTitle)){
               mTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            }

            if(mTitle == null){
                mTitle = "";
            }
            mContent = intent.getStringExtra(Intent.EXTRA_TEXT);
            if(mContent == null){
                mContent = "";
            }
            if(TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent)){
                // Title ends at the first line break, space or sentence punctuation, at most MAX_TITLE_LEN chars
                int idx = checkIdx(mContent.length(), MAX_TITLE_LEN);
                idx = checkIdx(mContent.indexOf("\n"), idx);
                idx = checkIdx(mContent.indexOf("。"), idx);
                idx = checkIdx(mContent.indexOf(" "), idx);
                idx = checkIdx(mContent.indexOf("！"), idx);
                idx = checkIdx(mContent.indexOf("!"), idx);
                idx = checkIdx(mContent.indexOf("?"), idx);
                idx = checkIdx(mContent.indexOf("？"), idx);
                // Example: for "Hello world!", the length gives 12, the space at 5 lowers it to 5,
                // and "!" at 11 leaves 5, so the title is "Hello". Content that starts with a
                // delimiter yields an empty title.
                mTitle = mContent.substring(0, idx);
            }

            mThirdPartyFrom = intent.getStringExtra(KEY_THIRD_PARTY_FROM);

            if (TextUtils.isEmpty(mThirdPartyFrom)) {
                mThirdPartyFrom = DEFAULE_THIRD_PARTY_FROM;
            }
        }
    }

    /**
     * Server-side clipping runs only for a logged-in user with content NoteSaver recognises as a
     * browse share. Its result comes back asynchronously in onUpdate while the loading dialog is
     * shown. The fallback passes the activity's current intent, including any action rewritten by
     * handleAction.
     */
    private void handleIntent(Intent intent){
        boolean webClipping = NoteSaver.isBrowseIntent(mContent);
        if (mYNote.isLogin() && webClipping) {
            showDialog(TextNoteFragment.LoadingDialog.class);
            mTaskManager.webClippig(mTitle.trim(), mContent.trim());
        } else{
            deliverIntent(getIntent(), webClipping);
        }
    }

    /**
     * The order of checks matters: a stream extra wins over every action, and anything unmatched
     * becomes an editable note in TextNoteActivity.
     */
    private void deliverIntent(Intent intent, boolean isBrowseIntent) {
        String action = intent.getAction();

        if (intent.hasExtra(FILE_EXTRA)
                || "com.youdao.note.action.SAVE_FILE_AS_NOTE".equals(action)) { // 存储文件作为笔记
            storeAsFile(intent);
        } else if ("com.youdao.note.action.OPEN_NOTE_APP".equals(action)) {
            openApplication();
        } else if ("com.youdao.note.action.CREATE_PLAIN_NOTE".equals(action)) {
            storeAsNoteDirectly();
        }  else if("com.youdao.note.yz.PLAIN_TEXT_NOTE".equals(intent.getAction())){
            storeAsPlainTextNoteForZx();
        }else {
            storeAsNote(intent, isBrowseIntent);
        }
    }

    /**
     * Logs the open-app event, then starts the main screen.
     */
    private void openApplication() {
        addThirdPartyParameter(NAME_PARAMETER_ACTION_OPEN_YNOTE);
        mYNote.sendMainActivity(this, null);
    }

    /**
     * Saves locally without opening an editor; the event is logged only on success, and the
     * activity finishes in both outcomes.
     */
    private void storeAsNoteDirectly() {
        NoteSaver.localSave(mTitle, mContent, true, new NoteSaver.NoteSaverCallback() {
            @Override
            public void onSuccess() {
                addThirdPartyParameter(NAME_PARAMETER_ACTION_SAVE_NOTE);
                finish();
            }

            @Override
            public void onFailed() {
                finish();
            }
        });
    }

    /**
     * For single-file actions, a missing stream URI falls back to a note and a private file is
     * refused. For multiple files, private entries are dropped and the activity stops with a toast
     * only if the list was non-empty and none remained. Other actions reach initLoader without
     * setting mFileUris here.
     */
    private void storeAsFile(Intent intent){
        String action = intent.getAction();
        if(Intent.ACTION_SEND.equals(action) ||
                "com.youdao.note.action.SAVE_FILE_AS_NOTE".equals(action)){//单文件
            Uri uri = intent.getParcelableExtra(FILE_EXTRA);
            if(uri == null){
                storeAsNote(intent, NoteSaver.isBrowseIntent(mContent));
                return;
            }
            L.d(this, "uri is " + uri);
            if (isAppPrivateFile(uri)) {
                UIUtilities.showToast(this, R.string.not_upload_file);
                finish();
                return;
            }
            mFileUris = new Uri[] { uri };
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Copies the extras into an array so each URI can be checked individually.
            ArrayList<Parcelable> parcelableUris = intent.getExtras().getParcelableArrayList(FILE_EXTRA);
            Uri[] uris = parcelableUris.toArray(new Uri[0]);
            List<Uri> accepted = new ArrayList<Uri>();
            for (Uri u : uris) {
                if (u == null || !isAppPrivateFile(u)) {
                    accepted.add(u);
                }
            }
            if (accepted.isEmpty() && uris.length > 0) {
                UIUtilities.showToast(this, R.string.not_upload_file);
                finish();
                return;
            }
            mFileUris = accepted.toArray(new Uri[0]);
        }

        // Starts the upload; the result arrives in onLoadFinished.
        getLoaderManager().initLoader(LOADER_STORE_AS_FILE, null, this);
    }

    /**
     * Same local save as storeAsNoteDirectly, but logs nothing.
     */
    private void storeAsPlainTextNoteForZx(){
        NoteSaver.localSave(mTitle, mContent, true, new NoteSaver.NoteSaverCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailed() {
                finish();
            }
        });
    }

    /**
     * Forwards the action, extras and data to TextNoteActivity and adds the browse flag. It
     * finishes so this transparent screen does not stay in the back stack.
     */
    private void storeAsNote(Intent intent, boolean isFullPageCapture) {
        Intent it = new Intent();
        it.setClass(this, TextNoteActivity.class);

        if (intent.getAction() != null) {
            it.setAction(intent.getAction());
        }
        if (intent.getExtras() != null) {
            it.putExtras(intent.getExtras());
        }
        if (intent.getData() != null) {
            it.setData(intent.getData());
        }

        it.putExtra("IS_BROWSE_INTENT", isFullPageCapture);
        startActivity(it);
        finish();
    }

    /**
     * A logged-in user gets smartSaveBasedOnContent; otherwise the web content is saved locally.
     * Only the title is trimmed, and the content is kept as given.
     */
    private void saveWeb(){
        NoteSaver.NoteSaverCallback callback = new NoteSaver.NoteSaverCallback() {
            @Override
            public void onSuccess() {
                onSaveWebSucceed();
            }

            @Override
            public void onFailed() {
                finish();
            }
        };
        if (mYNote.isLogin()) {
            NoteSaver.smartSaveBasedOnContent(mTitle.trim(), mContent, callback);
        } else {
            NoteSaver.localSave(mTitle.trim(), mContent, true, callback);
        }
    }

    private void onSaveWebSucceed() {
        addThirdPartyParameter(null);
        finish();
    }

    /**
     * A blank action logs the bare source; otherwise it logs "source-action", for example
     * "ThirdPartyFromUnknown-saveNote".
     */
    private void addThirdPartyParameter(String action) {
        if (StringUtils.isBlank(action)) {
            mLogRecorder.addThirdPartyFromTimes(mThirdPartyFrom);
            mLogReporter.addLog(LogType.ACTION, mThirdPartyFrom);
        } else {
            mLogRecorder.addThirdPartyFromTimes(mThirdPartyFrom + "-" + action);
            mLogReporter.addLog(LogType.ACTION, mThirdPartyFrom + "-" + action);
        }
    }

    /**
     * Only sets up the transparent layout; intent handling waits for initActivityAfterCheck.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        getActionBar().hide();
    }

    @Override
    protected void initActivityAfterCheck(){
        super.initActivityAfterCheck();
        // Pending unsaved notes are handled before the new content is processed.
        mYNote.handleUnSavedNotes();
        // Users who have never logged in skip login and go straight to handling.
        if (mYNote.isEverLogin() && !mYNote.isLogin()) {
            sendLogin();
        } else {
            handleAction(getIntent());
        }
    }

    /**
     * The notebook id is read for every action. The shortcut actions are rewritten in place on the
     * activity's own intent before getData, so deliverIntent, which re-reads getIntent(), routes
     * on the standard action.
     */
    private void handleAction(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            mParentId = intent.getStringExtra("noteBook");
            if ("com.youdao.note.action.CREATE_THIRD_PARTY".equals(action)) { // select a file
                Intent newIntent = new Intent(Intent.ACTION_GET_CONTENT);
                newIntent.setType("*/*");
                startActivityForResult(newIntent, ActivityConsts.REQUEST_CODE.REQ_UPLOAD_FROM_THIRD_PARTY);
            } else if ("com.youdao.note.action.CREATE_MULTI_IMAGE".equals(action)) {
                Intent newIntent = new Intent(this, AlbumListActivity.class);
                startActivityForResult(newIntent, ActivityConsts.REQUEST_CODE.PICKPHOTO);
            } else if ("com.youdao.note.action.SAVE_WEB".equals(action)) {
                getData(intent);
                saveWeb();
            } else {
                if ("com.youdao.note.yz.NEW_NOTE".equals(action)) {
                    intent.setAction(Intent.ACTION_SEND);
                } else if ("com.youdao.note.yz.CREATE_CAMERA".equals(action)) {
                    intent.setAction("com.youdao.note.action.CREATE_SNAPSHOT");
                } else if ("com.youdao.note.yz.CREATE_RECORD_TO_TEXT".equals(action)) {
                    intent.setAction("com.youdao.note.action.CREATE_RECORD");
                }
                getData(intent);
                handleIntent(intent);
            }
        }
    }

    /**
     * onActivityResult runs before onResume, so the flag set after a successful login is seen
     * here.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(mNeedHandleIntent){
            mNeedHandleIntent = false;
            handleAction(getIntent());
        }
    }

    /**
     * setIntent makes later getIntent() calls, in deliverIntent and onLoadFinished, see the new
     * intent. This path skips handleAction, so pickers, SAVE_WEB and action rewriting do not apply
     * here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mYNote.isEverLogin() && !mYNote.isLogin()) {
            sendLogin();
        } else {
            getData(getIntent());
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case ActivityConsts.REQUEST_CODE.LOGIN:
                // This only flags the intent for onResume; a cancelled login finishes the
                // activity.
                if (resultCode == RESULT_OK){
                    mNeedHandleIntent = true;
                }else{
                    finish();
                }
                break;
            case ActivityConsts.REQUEST_CODE.PICKPHOTO:
                // The picker's result code is not checked; any non-empty path list is uploaded as
                // file URIs.
                if (data != null && data.getSerializableExtra("com.youdao.note.key.ImageList") != null) {
                    @SuppressWarnings("unchecked")
                    List<String> imagePaths = (List<String>) data.getSerializableExtra("com.youdao.note.key.ImageList");
                    if (!imagePaths.isEmpty()) {
                        mFileUris = new Uri[imagePaths.size()];
                        for (int i = 0; i < imagePaths.size(); i++) {
                            mFileUris[i] = Uri.fromFile(new File(imagePaths.get(i)));
                        }
                        getLoaderManager().initLoader(LOADER_STORE_AS_FILE, null, this);
                    }else{
                        UIUtilities.showToast(this, R.string.no_image_selected);
                        finish();
                    }
                } else {
                    UIUtilities.showToast(this, R.string.no_image_selected);
                    finish();
                }
                break;
            case ActivityConsts.REQUEST_CODE.REQ_UPLOAD_FROM_THIRD_PARTY:
                // Private files are refused, and a missing URI finishes silently.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null && isAppPrivateFile(uri)) {
                        UIUtilities.showToast(this, R.string.not_upload_file);
                        finish();
                    } else if(uri != null){
                        mFileUris = new Uri[] { uri };
                        getLoaderManager().initLoader(LOADER_STORE_AS_FILE, null, this);
                    }else{
                        finish();
                    }
                } else {
                    UIUtilities.showToast(this, R.string.not_upload_file);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only action 19 is handled, and its result is cast to WebClippingData. Clipping counts as a
     * success only when succeed is true and the type string equals "true". Otherwise the current
     * intent is delivered locally, marked as a browse share.
     */
    @Override
    public void onUpdate(int action, BaseData result, boolean succeed) {
        switch (action) {
            case 19:
                if (succeed && ((WebClippingData) result).getType().equals("true")) {
                    L.d(this, "Webclipping in server succeed.");
                    dismissDialog(TextNoteFragment.LoadingDialog.class);
                    UIUtilities.showToast(ActionSendActivity.this, R.string.webclipping_save_succeed);
                    mLogRecorder.addTime("SendNoteToAddTimes");
                    mLogRecorder.addTime("SendToAddTimes");
                    mLogRecorder.addWebClipNoteTimes();

                    List<String[]> customEventList = new ArrayList<String[]>();
                    customEventList.add(new String[] {"SendNoteToAdd"});
                    customEventList.add(new String[] {"SendToAdd"});
                    customEventList.add(new String[] {"WebClipNote"});
                    mLogReporter.addMultLogs(LogType.ACTION, customEventList);

                    finish();
                } else {
                    L.d(this, "Webclipping in server failed.");
                    deliverIntent(getIntent(), true);
                    dismissDialog(TextNoteFragment.LoadingDialog.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the URI array so it does not outlive the activity.
        mFileUris = null;
    }

    /* Start to save files */
    @Override
    public Loader<CreateYDocLoaderResult> onCreateLoader(int id, Bundle args) {
        // The loader receives mFileUris as it stands at creation time.
        return new CreateYDocFileLoader(this, mFileUris, mParentId);
    }

    @Override
    public void onLoadFinished(Loader<CreateYDocLoaderResult> loader, CreateYDocLoaderResult result) {
        String action = getIntent().getAction();

        if (result.hasUploadFiles) {
            if (TextUtils.isEmpty(result.error)) {
                UIUtilities.showToast(ActionSendActivity.this, R.string.save_succeed);
            }

            List<String[]> customEventList = new ArrayList<String[]>();
            if ("com.youdao.note.action.SAVE_FILE_AS_NOTE".equals(action)) {
                addThirdPartyParameter(NAME_PARAMETER_ACTION_SAVE_FILE);

            } else if ("com.youdao.note.action.CREATE_THIRD_PARTY".equals(action)) {
                mLogRecorder.addTime("AddUploadFileTimes");
                customEventList.add(new String[] {"AddUploadFile"});

            } else if ("com.youdao.note.action.CREATE_MULTI_IMAGE".equals(action)) {
                mLogRecorder.addTime("UploadPhotoTimes");
                customEventList.add(new String[] {"UploadPhoto"});

            } else {
                mLogRecorder.addTime("SendFileToAddTimes");
                mLogRecorder.addTime("SendToAddTimes");

                customEventList.add(new String[] {"SendFileToAdd"});
                customEventList.add(new String[] {"SendToAdd"});
            }
            // Tells other components that a new entry was saved.
            YdocUtils.sendYDocEntryOperateBroadcastIntent("com.youdao.note.action.NEW_ENTRY_SAVED");
            mLogRecorder.addTime("AddFileTimes");

            customEventList.add(new String[] {"AddFile"});
            mLogReporter.addMultLogs(LogType.ACTION, customEventList);
        }

        if (!TextUtils.isEmpty(result.error)) {
            if ("err_too_big_error".equals(result.error)) {
                if ("com.youdao.note.action.CREATE_THIRD_PARTY".equals(action)) {
                    UIUtilities.showToast(this, mYNote.isSeniorAccount() ? R.string.too_big_file_senior_warning : R.string.too_big_file_warning);
                } else if ("com.youdao.note.action.CREATE_MULTI_IMAGE".equals(action)) {
                    UIUtilities.showToast(this, mYNote.isSeniorAccount() ? R.string.too_big_image_senior_warning : R.string.too_big_image_warning);
                }
            } else if ("err_invaid_type".equals(result.error)) {
                UIUtilities.showToast(this, R.string.add_third_party_not_invalid_type);
            }
        }

        getLoaderManager().destroyLoader(LOADER_STORE_AS_FILE);
        mFileUris = null;
        finish();
    }

    @Override
    public void onLoaderReset(Loader<CreateYDocLoaderResult> loader) {
    }

    @Override
    protected void onPermissionRequestGrantedFailed(boolean needShowSettingsRemindDialog) {
        // The activity finishes only when no settings reminder is to be shown.
        if (!needShowSettingsRemindDialog) {
            finish();
        }
    }
}
