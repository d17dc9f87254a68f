/*
 * Hosts a group search page in a WebView and links it to native screens. The page is a bundled
 * HTML asset loaded under the remote search base URL. Native code drives it through its JavaScript
 * functions search() and back(), and the page calls back through the object registered as "ynote"
 * to open group files, comments and chat messages or to show a group title. Queries typed in the
 * action-bar search view are kept in a recent-suggestions provider and matched into a list under
 * it. Opening a file or comment checks local metadata first and, when it is absent and the network
 * is up, asks the server in a background task and retries on success.
 */
package com.youdao.note.activity2.group;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileCommentSearchInfo;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.datasource.database.DBUtils;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.task.group.CheckGroupFileTask;
import com.youdao.note.ui.YDocSearchViewWrapper;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;
import com.youdao.note.yz.provider.GroupSearchRecentSuggestionsProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Uses mYNote (login, session, host, network state), mDataSource (group metadata) and mLogRecorder
 * (logging), which are declared outside this class.
 */
public class GroupGlobalSearchActivity extends LockableActivity{

    /**
     * Base URL for loadDataWithBaseURL, so relative references in the page resolve against it. Its
     * host is one of the two whose links stay inside the WebView.
     */
    private static final String SEARCH_URL = "http://note.example/groupsearch/";
    /**
     * Asset path read whole by getLocalSearchHtml.
     */
    private static final String LOCAL_SEARCH_URL = "group_search/index.html";
    
    /**
     * Request codes for asyncCheckGroupFileFromServer, so that onPostExecute knows whether to
     * retry a file open or a comment open.
     */
    private static final int CHECK_GROUP_FILE_REQ_FROM_FILE_CLICK = 1;
    private static final int CHECK_GROUP_FILE_REQ_FROM_COMMENT_CLICK = 2;
    
    /**
     * Width limit in ems passed to setYNoteTitle when the action bar shows a group name.
     */
    private static final int TITLE_MAX_EMS = 8;
    
    /**
     * Intent extra key, sent with value ENTER_FROM_GROUP_SEARCH on the chat-message, directory,
     * file and table intents started here. The note viewer intent gets the search keyword instead.
     */
    public static final String ENTER_FROM = "enter_from";
    public static final int ENTER_FROM_GROUP_SEARCH = 1;
    
    private WebView mSearchWebVew;
    /**
     * Built in a field initializer with this activity as context. Mode 1 is DATABASE_MODE_QUERIES,
     * so only the query text is stored, with no second line.
     */
    private SearchRecentSuggestions mSuggestions = new SearchRecentSuggestions(this, "com.youdao.note.provider.GroupSearchRecentSuggestionsProvider", 1);
    private SuggestionAdapter mSuggestionAdapter;
    private ActionBar mActionBar;
    private SearchJavascriptInterface mJSInterface;
    private YDocSearchViewWrapper mSearchWrapper;
    private SearchSuggestionBox mSuggestionBox;
    private ListView mSuggestionListView;
    /**
     * When true, onCreateOptionsMenu shows mTitle with an up arrow instead of the search view.
     */
    private boolean mShowTitleFlag;
    private String mTitle;
    /**
     * Last query run. It is put back into a rebuilt search view and passed as the keyword to the
     * note viewer.
     */
    private String mSearchQuery;
    /**
     * Set by showTitle. While true, the next Back press calls the page's back() instead of leaving
     * the activity.
     */
    private boolean shouldCallBackFromWebView = false;
    private YNoteProgressDialog mIsLoadingPd;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets the title and query state so the first menu build shows an empty search view.
        mShowTitleFlag = false;
        mTitle = null;
        mSearchQuery = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_group_global_search);
        mActionBar = getActionBar();
        initSearchWebView();
        initSuggestionViews();
        // Non-cancelable dialog, shown only while asyncCheckGroupFileFromServer waits on the
        // server.
        mIsLoadingPd = new YNoteProgressDialog(this);
        mIsLoadingPd.setMessage(getResources().getString(R.string.is_loading));
        mIsLoadingPd.setCancelable(false);
    }
    
    private void initSearchWebView(){
        // Cookies are written before anything loads, so requests from the page to the note host
        // carry the login state.
        initWebCookie();
        mSearchWebVew = (WebView)findViewById(R.id.search_webview);
        mJSInterface = new SearchJavascriptInterface(this);
        mSearchWebVew.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach SearchJavascriptInterface as window.ynote. This only works because
        // JavaScript was enabled on the line before.
        mSearchWebVew.addJavascriptInterface(mJSInterface, "ynote");
        // Installing a WebChromeClient lets the page's alert() calls go through default dialog
        // handling.
        mSearchWebVew.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mSearchWebVew.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the search host or the note host load in this WebView. Any other URL is
                // handed to an external activity with ACTION_VIEW. Returning true in both cases
                // means the WebView never navigates on its own. If no app handles the URL, the
                // click is only logged.
                if (isSearchHostUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e(GroupGlobalSearchActivity.this, "no activity to open url");
                    }
                }
                return true;
            }
        });
        mSearchWebVew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results closes the suggestion list and the keyboard. Returning
                // false lets the WebView still scroll and handle the touch.
                setSuggestionListVisibility(false);
                UIUtilities.hideSoftKeyboard(GroupGlobalSearchActivity.this);
                return false;
            }
        });
        // Appends "/YnoteAndroid/Android <app version>" to the default user agent. The middle part
        // comes from getUserAgent, the same value the page can read through the bridge.
        mSearchWebVew.getSettings().setUserAgentString(mSearchWebVew.getSettings().getUserAgentString() + "/" + mJSInterface.getUserAgent() + "/" + "Android" + " " + mYNote.getPackageVersionName());
        mSearchWebVew.loadDataWithBaseURL(SEARCH_URL,
                getLocalSearchHtml(), "text/html", "UTF-8", null);
    }

    /**
     * Only http or https URLs with a host can match. For example, "tel:123" has no host, so it
     * returns false and goes to ACTION_VIEW. Hosts are compared without regard to case.
     */
    private boolean isSearchHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(SEARCH_URL).getHost())
                || host.equalsIgnoreCase(Uri.parse("http://" + mYNote.getHost()).getHost());
    }

    private void initSuggestionViews(){
        mSuggestionBox = new SearchSuggestionBox();
        initSuggestionListView();
    }

    private void initSuggestionListView(){
        mSuggestionListView = (ListView)findViewById(R.id.suggestion_list);
        YNoteFontManager.setTypeface(mSuggestionListView);

        // The footer reuses the suggestion row layout, centered in red, as a "clear history"
        // button. It is added before setAdapter, which older platform versions require for list
        // footers.
        View footerView = getLayoutInflater().inflate(R.layout.suggestions_list_item, mSuggestionListView, false);
        YNoteFontManager.setTypeface(footerView);
        TextView textView = (TextView)footerView.findViewById(R.id.suggestion_text_view);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFF0000);
        textView.setText(R.string.menu_clear_search_history);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuggestionBox.clearHistory();
                setSuggestionListVisibility(false);
            }
        });
        mSuggestionListView.addFooterView(footerView);
        // Starts with no cursor. onQueryChange swaps in a cursor for each new query.
        mSuggestionAdapter = new SuggestionAdapter(this, null);
        mSuggestionListView.setAdapter(mSuggestionAdapter);
        mSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows built by newView carry a SuggestionHoder tag holding the query text.
                // Choosing one fills the search view and runs the query without saving it to
                // history again.
                SuggestionAdapter.SuggestionHoder holder = (SuggestionAdapter.SuggestionHoder)view.getTag();
                mSearchWrapper.setQuery(holder.query);
                setSuggestionListVisibility(false);
                mSearchQuery = holder.query;
                mSearchWrapper.clearFocusForInput();
                startSearch(mSearchQuery);
            }
        });
    }

    private void setSuggestionListVisibility(boolean visible){
        mSuggestionListView.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    
    /**
     * Reads the asset line by line and joins the lines with no line breaks between them. On any
     * exception it logs and returns null. The finally block closes the reader whether or not
     * reading succeeded.
     */
    private String getLocalSearchHtml(){
        BufferedReader bufReader = null;
        try {
            String newLine = "";
            InputStreamReader reader = new InputStreamReader(getResources()  
                    .getAssets().open(LOCAL_SEARCH_URL));  
            bufReader = new BufferedReader(reader);  
            String line = "";  
            while((newLine = bufReader.readLine())!=null){  
                line +=newLine;  
            }
            L.d(this, "index.html:\n" + line);
            return line;
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, "get local search html failed");
            return null;
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The up arrow only appears in title mode. It clears that mode and rebuilds the menu, then
        // goes through onBackPressed so the page is also told to go back.
        if (item.getItemId() == android.R.id.home){
            mShowTitleFlag = false;
            invalidateOptionsMenu();
            onBackPressed();
            handled = true;
        }else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Handles one level: after back() is sent to the page the flag is cleared, so the
        // following Back press finishes the activity.
        if(shouldCallBackFromWebView){
            mSearchWebVew.loadUrl("javascript: back()");
            shouldCallBackFromWebView = false;
            mShowTitleFlag = false;
            invalidateOptionsMenu();
        }else{
            super.onBackPressed();
        }
    }

    public class SearchJavascriptInterface {
        private final String mUserAgent = "YnoteAndroid";
        Context mContext;

        /** Instantiate the interface and set the context */
        public SearchJavascriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getUserAgent(){
            return mUserAgent;
        }

        @JavascriptInterface
        public void openFile(String groupId, String fileId){
            // Uses version -1 with specifyVersion false. The check "version <= gnm.getVersion()"
            // then passes for any local note with a non-negative version.
            Group group = mDataSource.getGroupById(Long.parseLong(groupId));
            if(group != null){
                openGroupFileOrNote(group, Long.parseLong(fileId), -1, false);
            }
        }

        @JavascriptInterface
        public void openComment(String groupId, String fileId, String commentId){
            Group group = mDataSource.getGroupById(Long.parseLong(groupId));
            if(group != null){
                // Only the file ID and comment ID are filled in, which is all openFileComment
                // reads.
                GroupFileCommentSearchInfo commentSearchInfo = new GroupFileCommentSearchInfo();
                commentSearchInfo.fileID = Long.parseLong(fileId);
                commentSearchInfo.ID = Long.parseLong(commentId);
                openFileComment(group, commentSearchInfo);
            }
        }

        @JavascriptInterface
        public void openMessage(String groupId, String msgId){
            Group group = mDataSource.getGroupById(Long.parseLong(groupId));
            // Starts the chat-message result screen with the group, the message ID and the
            // enter-from marker.
            Intent intent = new Intent(GroupGlobalSearchActivity.this, GroupChatMsgSearchResultActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("chat_msg_id", Long.parseLong(msgId));
            intent.putExtra(ENTER_FROM, GroupGlobalSearchActivity.ENTER_FROM_GROUP_SEARCH);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showTitle(final String groupName) {
            // Moved to the UI thread because it changes menu state and calls
            // invalidateOptionsMenu.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shouldCallBackFromWebView = true;
                    mShowTitleFlag = true;
                    mTitle = groupName;
                    invalidateOptionsMenu();
                }
            });
        }
        
        @JavascriptInterface
        public String getLogInfo(){
            // Gives the page the general logging parameters.
            return mLogRecorder.getGeneralParameter();
        }
    }

    @SuppressWarnings("deprecation")
    private void initWebCookie() {
        CookieSyncManager.createInstance(this);
        final String SET_COOKIE_KEY = "YNOTE_LOGIN";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String value = String.valueOf(mYNote.isLogin() ? 1 : 0);
        final String yNoteSession = mYNote.getYNoteSession();
        final String COOKIE_DOMAIN = "http://" + mYNote.getHost();
        String cookies = CookieManager.getInstance().getCookie(COOKIE_DOMAIN);
        if(cookies == null && ! TextUtils.isEmpty(yNoteSession)){
            L.d(this, "set cookie");
            cookieManager.setCookie(COOKIE_DOMAIN, SET_COOKIE_KEY + "=" + value);
            cookieManager.setCookie(COOKIE_DOMAIN, yNoteSession);
        }
    }
    
    private void clearWebCookie(){
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every WebView cookie of the app, not just the note host's. Because of this, the
        // next launch finds no cookie and initWebCookie writes them again.
        cookieManager.removeAllCookie();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Title mode inflates no items, so the search view disappears until the flag is cleared
        // and the menu is rebuilt.
        if(mShowTitleFlag) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            setYNoteTitle(mTitle, TITLE_MAX_EMS);
        } else{
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            MenuInflater inflate = getMenuInflater();
            inflate.inflate(R.menu.ydoc_search_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            // Each rebuild wraps a fresh action view. Input focus is requested automatically only
            // on the first build, when no wrapper existed.
            boolean needRequestFocus = mSearchWrapper == null;
            mSearchWrapper = new YDocSearchViewWrapper(searchItem.getActionView());
            if(needRequestFocus){
                mSearchWrapper.requestFocusForInput();
            }
            mSearchWrapper.setSearchHint(getString(R.string.group_search_hint));
            mSearchWrapper.setSearchCallback(new YDocSearchViewWrapper.SearchCallback() {
                @Override          
                public void onStartSearch(String query) {
                    mSearchWrapper.clearFocusForInput();
                    // A submitted query is saved to history before it runs. Queries picked from
                    // the list skip this step.
                    mSuggestionBox.saveRecentQuery(query);
                    setSuggestionListVisibility(false);
                    mSearchQuery = query;
                    startSearch(mSearchQuery);
                }

                @Override
                public void onQueryChange(String query) {
                    Cursor c = null;
                    // An empty query gives a null cursor. changeCursor closes the previous cursor,
                    // and the list shows only when there is at least one match.
                    if (!TextUtils.isEmpty(query)) {
                        c = mSuggestionBox.searchSuggest(query);
                    }
                    mSuggestionAdapter.changeCursor(c);
                    setSuggestionListVisibility(c != null && c.getCount() > 0);
                }
            });
            // After returning from title mode, the rebuilt view gets the previous query back. The
            // suggestion list is hidden so the changed query text does not pop it open.
            if(! TextUtils.isEmpty(mSearchQuery)){
                mSearchWrapper.setQuery(mSearchQuery);
                mSearchWrapper.justRequestFocusForInput();
                setSuggestionListVisibility(false);
            }
        }
        return true;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again. For example, it's becomes search('it\'s').
     */
    private void startSearch(String query){
        // escape the query so it stays inside the single-quoted JS string literal
        String escaped = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");
        mSearchWebVew.loadUrl("javascript: search('" + escaped + "')");
    }

    /**
     * Wraps the SearchRecentSuggestions store for saving and clearing, and queries its provider
     * directly for matches.
     */
    private class SearchSuggestionBox{
        public void saveRecentQuery(String query){
            mSuggestions.saveRecentQuery(query, null);
        }

        public void clearHistory(){
            mSuggestions.clearHistory();
        }    

        public Cursor searchSuggest(String query){
            ContentResolver cr = getContentResolver();
            Uri suggestUri = Uri.parse("content://" + GroupSearchRecentSuggestionsProvider.AUTHORITY + "/suggestions");
            // The escaped text is wrapped as '%text%' for a substring match with '!' declared as
            // the escape character. DBUtils.escape must therefore escape with '!'. For example,
            // "ab" gives "query like '%ab%' escape '!'", newest first. The caller owns the
            // returned cursor.
            query = DBUtils.escape(query);
            String keyword = "'%" + query + "%'";
            String selection = "query like " + keyword + " escape '!'";
            String orderBy = "date DESC";
            final Cursor c = cr.query(suggestUri, new String[]{"query"}
                               , selection, null, orderBy);
            return c;
        }
    }

    private static class SuggestionAdapter extends CursorAdapter{

        public SuggestionAdapter(Context context, Cursor c) {
            // Flag 0 turns off automatic requery, so cursors change only through changeCursor.
            super(context, c, 0);
        }

        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the one projected column, "query".
            CursorHelper cursorHelper = new CursorHelper(cursor);
            String query = cursorHelper.getString("query");
            SuggestionHoder holder = (SuggestionHoder)view.getTag();
            holder.setData(query);            
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The holder is attached once per row view. bindView then only updates it, with no
            // further findViewById calls.
            View view = inflater.inflate(R.layout.suggestions_list_item, parent, false);
            YNoteFontManager.setTypeface(view);
            SuggestionHoder holder = new SuggestionHoder(view);
            view.setTag(holder);
            return view;
        }

        /**
         * Keeps the displayed query so item clicks can read it back from the row's tag.
         */
        public static class SuggestionHoder{
            String query;
            TextView itemView;
            public SuggestionHoder(View view){
                itemView = (TextView)view.findViewById(R.id.suggestion_text_view);
            }

            public void setData(String query){
                this.query = query;
                itemView.setText(query);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        clearWebCookie();
        // Closes the last suggestion cursor.
        mSuggestionAdapter.changeCursor(null);
        super.onDestroy();
    }
    
    /**
     * If local metadata exists, the comment opens unless the file is marked removed. If it is
     * missing and the network is available, the server check takes over and calls this method
     * again on success. If it is missing and offline, a network toast is shown, and then the
     * not-found toast as well, since exist stays false.
     */
    private void openFileComment(Group group, GroupFileCommentSearchInfo commentSearchInfo){
        long fileId = commentSearchInfo.fileID;
        final long commentId = commentSearchInfo.ID;
        GroupFileMeta gfm = mDataSource.getGroupFileMetaById(fileId);
        boolean exist = false;
        if(gfm != null) {
            exist = !mDataSource.isRemovedGroupFile(gfm);
        } else {
            if(mYNote.isNetworkAvailable()) {
                asyncCheckGroupFileFromServer(group, fileId, -1, false, CHECK_GROUP_FILE_REQ_FROM_COMMENT_CLICK, commentSearchInfo);
                return;
            } else {
                UIUtilities.showToast(this, R.string.network_error);
            }
        }
        if(exist) {
            Intent intent = new Intent(this, GroupNoteCommentActivity.class);
            intent.putExtra("BUNDLE_GROUP_FILE_META", gfm);
            intent.putExtra("specifyId", commentId);
            startActivity(intent);
        } else {
            UIUtilities.showToast(this, R.string.groupfile_notexist);
        }
    }
    
    private void openGroupFileOrNote(Group group, long fileId, int version, boolean specifyVersion){
        // Takes the metadata at the given version only when specifyVersion is set; otherwise it
        // takes the default local record. A local record whose version is below the requested one
        // counts as missing and triggers the server check.
        GroupNoteMeta gnm = specifyVersion ? mDataSource.getGroupNoteMetaById(fileId, version) : mDataSource.getGroupNoteMetaById(fileId);
        boolean exist = false;
        if(gnm != null && version <= gnm.getVersion()) {
            exist = !mDataSource.isRemovedGroupFile(gnm);
        } else {
            if(mYNote.isNetworkAvailable()) {
                asyncCheckGroupFileFromServer(group, fileId, version, specifyVersion, CHECK_GROUP_FILE_REQ_FROM_FILE_CLICK, null);
                return;
            } else {
                UIUtilities.showToast(this, R.string.network_error);
            }
        }        
        if(exist) {
            mLogRecorder.umengEventLog(getApplicationContext(), "OpenFileFromChat");
            // Directories open in the file browser at that directory. Other items are routed by
            // domain: 1 is an image or file viewer, 2 is the table viewer, 0 is the note viewer.
            // Any other domain opens nothing.
            if(gnm.isDir()){
                Intent intent = new Intent(this, GroupFileBrowserActivity.class);
                intent.setAction("INTENT_ACTION_GO_TO_DIR");
                intent.putExtra("EXTRA_GO_TO_DIR_META", gnm);
                intent.putExtra("group", group);
                intent.putExtra("GO_TO_DIR_FULL_PATH", false);
                intent.putExtra(ENTER_FROM, GroupGlobalSearchActivity.ENTER_FROM_GROUP_SEARCH);
                startActivity(intent);
            }else{
                final int domain = gnm.getDomain();
                if(domain == 1){
                    Class<?> targetClass;
                    if(gnm.isImage()){
                        targetClass = GroupImageFileViewerActivity.class;
                    }else
                        targetClass = GroupFileViewerActivity.class;
                    Intent intent = new Intent(this, targetClass);
                    // The file viewer gets the file metadata at the note's own version. The table
                    // viewer below looks it up by file ID alone.
                    GroupFileMeta gfm = mDataSource.getGroupFileMetaById(gnm.getFileID(), gnm.getVersion());
                    intent.putExtra("BUNDLE_GROUP_FILE_META", gfm);
                    intent.putExtra(ENTER_FROM, GroupGlobalSearchActivity.ENTER_FROM_GROUP_SEARCH);
                    startActivity(intent);
                }else if(domain == 2){
                    Intent intent = new Intent(this, GroupTableFileViewerActivity.class);
                    GroupFileMeta gfm = mDataSource.getGroupFileMetaById(gnm.getFileID());
                    intent.putExtra("BUNDLE_GROUP_FILE_META", gfm);
                    intent.putExtra(ENTER_FROM, GroupGlobalSearchActivity.ENTER_FROM_GROUP_SEARCH);
                    startActivity(intent);
                }else if(domain == 0){
                    Intent intent = new Intent(this, GroupNoteViewerActivity.class);
                    intent.putExtra("BUNDLE_GROUP_NOTE_META", gnm);
                    intent.putExtra("keyword", mSearchQuery);
                    startActivity(intent);
                }
            }
        } else {
            UIUtilities.showToast(this, R.string.groupfile_notexist);
        }
        
    }
    private void asyncCheckGroupFileFromServer(final Group group, final long fileId, final int version, boolean needSpecifiedVersion, 
            final int reqFrom, final GroupFileCommentSearchInfo commentSearchInfo) {
        // -1 asks the server about the file without a specific version.
        int tempVersion = needSpecifiedVersion ? version : -1;
        CheckGroupFileTask checkGroupFileTask = new CheckGroupFileTask(group.getGroupID(), fileId, tempVersion) {
            protected void onPreExecute() {
                super.onPreExecute();
                // Showing and dismissing the dialog are posted through the WebView so they run on
                // the UI thread.
                mSearchWebVew.post(new Runnable() {
                    public void run() {
                        mIsLoadingPd.show();
                    }
                });
            }
            
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mSearchWebVew.post(new Runnable() {
                    public void run() {
                        mIsLoadingPd.dismiss();
                    }
                });
                // On success the original open is retried, and now finds local metadata. File
                // retries always pass specifyVersion false.
                if(result) {
                    switch(reqFrom) {
                    case CHECK_GROUP_FILE_REQ_FROM_FILE_CLICK:
                        openGroupFileOrNote(group, fileId, version, false);
                        break;
                    case CHECK_GROUP_FILE_REQ_FROM_COMMENT_CLICK:
                        openFileComment(group, commentSearchInfo);
                        break;
                    default:
                        break;
                    }
                } else {
                    // The task's isFileNotExist picks between a not-found message and a network
                    // error message.
                    int resId = this.isFileNotExist() ? R.string.groupfile_notexist : R.string.access_network_error;
                    UIUtilities.showToast(GroupGlobalSearchActivity.this, resId);
                }
            }
        };
        checkGroupFileTask.execute();
    }
}
