/*
 * Hosts one list fragment chosen by the launching intent's action, and routes the home button, the
 * back key and the add-note floater through it. The floater must be looked up before the content
 * fragment is built, because the two folder-opening branches set its visibility. Each dispatch
 * method turns intent extras into a fragment argument bundle. The folder-group branch may also
 * insert a notebook record and start a reading-password check, whose result can close the activity
 * in onActivityResult, as the unlock result can. An unrecognised action leaves no fragment and
 * finishes the activity.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.YDocEntrySchema;
import com.youdao.note.fragment.YDocBrowserFragment;
import com.youdao.note.fragment.YDocEncryFilterBrowserFragment;
import com.youdao.note.fragment.YDocFileMoveFragment;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.ui.AddNoteFloater;
import com.youdao.note.utils.L;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

public class NotesListActivity extends LockableActivity {

    public static final String ACTION_OPEN_FAVORITE = "action_open_favorite";

    public static final String ACTION_MOVE = "action_move";

    public static final String ACTION_MOVE_ENTRIES = "action_move_entries";

    public static final String ACTION_OPEN_TAG = "action_open_tag";

    public static final String ACTION_INNER_OPEN_FOLDER = "action_open_folder";

    public static final String ACTION_OUTER_OPEN_RESOURCE_FOLDER = "com.youdao.note.action.notebook_group";

    public static final String ACTION_OPEN_MY_SHARED = "action_open_my_shared";

    /**
     * Carries the folder id, tag id or moved entry id, depending on the action; the argument
     * bundles use the same string "directory" as a literal key.
     */
    public static final String EXTRA_DIRECTORY = "directory";

    public static final String EXTRA_TITLE = "title";

    // 是否仅仅是为了返回选中的文件夹(比如移动文件)
    public static final String EXTRA_SELECT = "justSelect";

    // 过滤掉不能选中的文件夹
    public static final String EXTRA_SELECT_FOLDER_FILTER = "select_folder_filter";

    /**
     * Fragment shown in R.id.container, or the one already there after recreation; home, back and
     * the new-note directory all defer to it. It stays null only when the action matches none of
     * the dispatch branches.
     */
    private YNoteFragment mTargetFragment;

    /**
     * Floating add-note button; hidden by default and shown only for the inner and outer
     * folder-opening actions.
     */
    private AddNoteFloater mAddNoteFloater;

    /**
     * Title of the child folder to open, or create, inside the external folder for the
     * package-qualified group action.
     */
    public static final String EXTRA_NOTEBOOK_GROUP = "noteBook_group";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.d(this, "NotesListActivity created.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_notes_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initDelegate();
        // Must run before initContentFragment, which calls setVisibility on the floater in two
        // branches and would otherwise dereference null.
        initAddNoteFloater();
        initContentFragment();
    }

    private void initContentFragment() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (ACTION_OPEN_FAVORITE.equals(action)) {
            mTargetFragment = dispatchFavorite(intent);
        } else if (ACTION_MOVE.equals(action)) {
            mTargetFragment = dispatchMove(intent);
        } else if (ACTION_MOVE_ENTRIES.equals(action)) {
            mTargetFragment = dispatchMoveEntries(intent);
        } else if (ACTION_OPEN_TAG.equals(action)) {
            mTargetFragment = dispatchOpenTag(intent);
        } else if (ACTION_INNER_OPEN_FOLDER.equals(action)) {
            mTargetFragment = dispatchInnerOpenFolder(intent);
            mAddNoteFloater.setVisibility(View.VISIBLE);
        } else if (ACTION_OUTER_OPEN_RESOURCE_FOLDER.equals(action)) {
            mTargetFragment = dispatchOuterOpenResourceFolder(intent);
            mAddNoteFloater.setVisibility(View.VISIBLE);
        } else if (ACTION_OPEN_MY_SHARED.equals(action)) {
            mTargetFragment = dispatchMyShared(intent);
        }
        
        // If a fragment already sits in the container after the activity is recreated, that one is
        // kept and the freshly built fragment is dropped, so its saved state survives; otherwise
        // the new fragment is added.
        if (mTargetFragment != null && getFragmentManager().findFragmentById(R.id.container) != null) {
            mTargetFragment = (YNoteFragment) getFragmentManager().findFragmentById(R.id.container);
        } else if (mTargetFragment != null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, mTargetFragment)
                    .commit();
        } else {
            // No action matched, so there is nothing to show.
            finish();
        }
    }

    private void initAddNoteFloater() {
        mAddNoteFloater = (AddNoteFloater) findViewById(R.id.add_note_floater);
        mAddNoteFloater.setVisibility(View.GONE);
        mAddNoteFloater.setAddNoteFloaterCallBack(
                new AddNoteFloater.AddNoteFloaterCallBack() {
                    @Override
                    public void onAddNote(YDocEntrySchema.YDocNoteType type) {
                        // Only note types that carry an action start the editor. The new note goes
                        // into the directory reported by the current fragment, or into the root.
                        if (type.getAction() != null) {
                            YdocUtils.intentNewNote(NotesListActivity.this,
                                    NotesListActivity.this, getCurFragmentNewFileDir(),
                                    28, type.getAction());
                        }
                    }
                });
    }

    /**
     * Browser fragments supply their own target directory; any other fragment, such as the move
     * picker, falls back to the root directory id.
     */
    private String getCurFragmentNewFileDir() {
        return (mTargetFragment instanceof YDocBrowserFragment) ?
                ((YDocBrowserFragment) mTargetFragment).getNewFileDir()
                : YdocUtils.getRootDirID();
    }

    /**
     * Favorites use a fixed directory key rather than an id from the intent, with sync turned off
     * and their own empty-page text and icon; the intent is not read.
     */
    private YNoteFragment dispatchFavorite(Intent intent) {
        YNoteFragment fragment = new YDocEncryFilterBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("directory", "dummy_favorite_id");
        bundle.putString("title", getString(R.string.favorite_notebook));
        bundle.putBoolean("func_sync", false);
        bundle.putString("empty_page_title", getString(R.string.ydoc_empty_favorite_hint));
        bundle.putInt("empty_page_icon", R.drawable.empty_favorite_notes);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a move fragment for a single entry: the entry id arrives in EXTRA_DIRECTORY and is
     * passed on as "moved_entry_id", together with the select-only flag, which defaults to false.
     */
    private YNoteFragment dispatchMove(Intent intent) {
        YDocFileMoveFragment fragment = new YDocFileMoveFragment();
        Bundle bundle = new Bundle();
        
        YNoteFragment mTargetFragment = new YDocFileMoveFragment();
        bundle.putString("moved_entry_id", intent.getStringExtra(EXTRA_DIRECTORY));
        bundle.putBoolean(EXTRA_SELECT, intent.getBooleanExtra(EXTRA_SELECT, false));
        mTargetFragment.setArguments(bundle);
        return mTargetFragment;
    }
    
    /**
     * Multi-entry move: only the select-only flag and the folder filter are forwarded. The filter
     * is passed through as whatever Serializable the caller put, or null if absent.
     */
    private YNoteFragment dispatchMoveEntries(Intent intent) {
        YDocFileMoveFragment fragment = new YDocFileMoveFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SELECT, intent.getBooleanExtra(EXTRA_SELECT, false));
        bundle.putSerializable(
                EXTRA_SELECT_FOLDER_FILTER, intent.getSerializableExtra(EXTRA_SELECT_FOLDER_FILTER));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The directory key and the page name are the same string, made by prefixing the tag id, so
     * tag id "42" yields "dummy_tag_42". Search is turned off for this view.
     */
    private YNoteFragment dispatchOpenTag(Intent intent) {
        YNoteFragment fragment = new YDocEncryFilterBrowserFragment();
        String tagId = intent.getStringExtra(EXTRA_DIRECTORY);
        String tagName = intent.getStringExtra(EXTRA_TITLE);
        Bundle bundle = new Bundle();
        bundle.putString("directory", "dummy_tag_" + tagId);
        bundle.putString("title", tagName);
        bundle.putBoolean("func_search", false);
        bundle.putString("empty_page_title", getString(R.string.ydoc_empty_tag_hint));
        bundle.putString("page_name", "dummy_tag_" + tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens a real folder by id with creation enabled; initContentFragment also makes the floater
     * visible for this action.
     */
    private YNoteFragment dispatchInnerOpenFolder(Intent intent) {
        YNoteFragment fragment = new YDocBrowserFragment();
        String entryId = intent.getStringExtra(EXTRA_DIRECTORY);
        String entryTitle = intent.getStringExtra(EXTRA_TITLE);
        Bundle bundle = new Bundle();
        bundle.putString("directory", entryId);
        bundle.putString("title", entryTitle);
        bundle.putBoolean("func_create", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without an external folder, the root is shown. Otherwise a child titled by
     * EXTRA_NOTEBOOK_GROUP is looked up under the external folder. If it is missing, a notebook
     * record is created there and used. If it is found and is a directory, it is used. If it is
     * found but is not a directory, the external folder itself is shown.
     */
    private YNoteFragment dispatchOuterOpenResourceFolder(Intent intent) {
        YNoteFragment fragment = new YDocBrowserFragment();
        String extra_title = intent.getStringExtra(EXTRA_NOTEBOOK_GROUP);
        NoteBook resFolderMeta = mYNote.getExternalFolder();
        String bundleId = YdocUtils.getRootDirID();
        String bundleTitle = getString(R.string.root_dir_name);
        if (resFolderMeta != null) {
            YDocEntryMeta entryMeta = mDataSource.getYDocEntryByTitle(resFolderMeta.getNoteBookId(), extra_title);
            String folderId = resFolderMeta.getNoteBookId();
            if (entryMeta == null) {
                NoteBook folder =
                        DataFactory.newNotebookMeta(resFolderMeta.getNoteBookId(), extra_title);
                mDataSource.insertOrUpdateNoteBookMeta(folder);
                folderId = folder.getNoteBookId();
            } else if (entryMeta.isDirectory()) {
                folderId = entryMeta.getEntryId();
            }
            // The entry is re-read by id so the id and name handed to the fragment come from the
            // stored record, including one inserted just above.
            YDocEntryMeta desMeta = mDataSource.getYDocEntryById(folderId);
            bundleId = desMeta.getEntryId();
            bundleTitle = desMeta.getName();
            // Starts a password check if the entry is encrypted or checkHasEncryptParentToRoot
            // reports true; the fragment is still returned and added while the check runs.
            verifyPasswordIfNeeded(desMeta);
        }
        Bundle bundle = new Bundle();
        bundle.putString("directory", bundleId);
        bundle.putString("title", bundleTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    private YNoteFragment dispatchMyShared(Intent intent) {
        YNoteFragment fragment = new YDocBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("directory", "dummy_my_shared_id");
        bundle.putString("title", getString(R.string.my_shared));
        bundle.putString("empty_page_title", getString(R.string.ydoc_my_shared_list_empty_page));
        bundle.putInt("empty_page_icon", R.drawable.empty_notes);
        bundle.putBoolean("func_mul_selection", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initDelegate() {
        SyncbarDelegate syncDelegate = new SyncbarDelegate();
        addDelegate(syncDelegate);
    }

    /**
     * The result comes back through onActivityResult under VERIFY_READING_PASSWORD; the entry's
     * name is passed on as the title extra.
     */
    private void verifyPasswordIfNeeded(YDocEntryMeta entry) {
        if (entry.isEncrypted()
                || YdocUtils.checkHasEncryptParentToRoot(mDataSource, entry)) {
            Intent verifyIntent = new Intent(this, ReadingPasswordActivity.class);
            verifyIntent.setAction("com.youdao.note.action.VERIFY_READING_PASSWORD");
            verifyIntent.putExtra(ReadingPasswordActivity.sReadPasswordTitleName, entry.getName());
            startActivityForResult(verifyIntent, ActivityConsts.REQUEST_CODE.VERIFY_READING_PASSWORD);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case ActivityConsts.REQUEST_CODE.UNLOCK:
            // A result code of 0, which is Activity.RESULT_CANCELED, from the unlock screen closes
            // this page.
            if (0 == resultCode) {
                finish();
            }
            break;
        case ActivityConsts.REQUEST_CODE.VERIFY_READING_PASSWORD:
            // Any outcome other than RESULT_OK from the password screen, including backing out of
            // it, closes the page.
            if (RESULT_OK != resultCode) {
                finish();
            }
            break;
        default:
            break;
        }
        // Super runs for every request code, after the finish decisions.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is offered to the fragment first; the short-circuit falls through to super when the
        // item is not home, there is no fragment, or the fragment returns false.
        return (((item.getItemId() == android.R.id.home)
                && (mTargetFragment != null))
                && mTargetFragment.onHomePressed())
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment can consume back, for example to step out of a nested view; otherwise the
        // default back handling runs.
        if ((mTargetFragment != null)
                && mTargetFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
