/*
 * Helpers for cloud document entries: root and virtual ids, note titles, favorite toggling, local
 * broadcasts and opening pages. The encryption and offline checks share ancestors, which walks a
 * notebook's parent chain upward with a guard against cycles; the child check walks downward
 * through the notebook tree. Every page opener builds an Intent and passes it to start, which
 * launches it from whichever Fragment, logic module or Activity is given.
 */
package com.youdao.note.utils.note;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.activity2.ReadingPasswordActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.TagActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.YDocCodeHighlightViewerActivity;
import com.youdao.note.activity2.YDocFileViewerActivity;
import com.youdao.note.activity2.YDocImageFileViewerActivity;
import com.youdao.note.activity2.YDocMarkdownEditAcitivity;
import com.youdao.note.activity2.YDocMarkdownViewerActivity;
import com.youdao.note.activity2.YDocPDFViewerActivity;
import com.youdao.note.activity2.YDocShorthandActivity;
import com.youdao.note.broadcast.BroadcastIntent;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.database.DataSchema;
import com.youdao.note.logic.AbsLogicModule;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.io.FileUtils;

/**
 * 云文档条目：根目录、标题、加密与离线的祖先检查、打开各类页面
 */
public class YdocUtils {

    /**
     * Suffix that every note's file name carries; formatTitle adds it and the viewing pages strip
     * it.
     */
    private static final String NOTE_SUFFIX = ".note";

    /**
     * Entry names ending in this open in the shorthand page.
     */
    private static final String SHORTHAND_SUFFIX = ".audio";

    /** 收藏、标签、最新等虚拟目录的 id 都以此开头 */
    private static final String CONSTANT_ENTRY_PREFIX = "dummy_";

    /**
     * The root id comes from the database schema, so it must agree with ids stored there.
     */
    public static String getRootDirID() {
        return DataSchema.ROOT_NOTEBOOK_TABLE.LOCAL_ROOT_ID;
    }

    public static boolean isRootDir(String dirId) {
        // A null id is compared as "", so it is root only if the root id itself is empty.
        return getRootDirID().equals(dirId == null ? "" : dirId);
    }

    /**
     * Covers the root and every virtual directory; a null id is never constant.
     */
    public static boolean isConstantEntryId(String entryId) {
        return entryId != null && (entryId.equals(getRootDirID()) || entryId.startsWith(CONSTANT_ENTRY_PREFIX));
    }

    /**
     * 笔记的文件名：空标题用当前时间，末尾加上 .note
     */
    public static String formatTitle(Context context, String title) {
        // For example, "  Plan " becomes "Plan.note" and "a.note" stays as it is; an empty or
        // blank title becomes the current time string plus ".note".
        if (title == null || title.trim().length() == 0) {
            title = StringUtils.getCurrentTimeForEmptyNoteName();
        }
        title = title.trim();
        if (!title.endsWith(NOTE_SUFFIX)) {
            title = title + NOTE_SUFFIX;
        }
        return title;
    }

    /**
     * 查看、编辑页显示的标题不带 .note
     */
    public static String getShowingNoteTitleInViewOrEditPage(String title) {
        // Strips a single suffix only, so "x.note.note" shows as "x.note"; a null title is
        // returned unchanged.
        if (title != null && title.endsWith(NOTE_SUFFIX)) {
            return title.substring(0, title.length() - NOTE_SUFFIX.length());
        }
        return title;
    }

    public static void sendYDocEntryOperateBroadcastIntent(String action) {
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(YNoteApplication.getInstance()).sendBroadcast(new Intent(action));
    }

    public static void sendYDocEntryOperateBroadcastIntent(String action, String entryId, boolean isDir) {
        Intent intent = new Intent(action);
        intent.putExtra(ActivityConsts.INTENT_EXTRA.OPERATE_ENTRY_ID, entryId);
        intent.putExtra(ActivityConsts.INTENT_EXTRA.OPERATE_ENTRY_IS_DIR, isDir);
        LocalBroadcastManager.getInstance(YNoteApplication.getInstance()).sendBroadcast(intent);
    }

    public static void changeYDocFavoriteState(Context context, NoteMeta meta) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // Flips the current favorite flag, then announces the entry as updated with isDir false.
        dataSource.markFavoriteNoteBook(meta, !meta.getIsFavorite());
        sendYDocEntryOperateBroadcastIntent(BroadcastIntent.YDOC_ENTRY_UPDATED, meta.getNoteId(), false);
    }

    // ---------------------------------------------------------------- ancestors and children

    /**
     * 从 parentId 往上走到根（或 stopId）为止，经过的笔记本
     */
    private static List<NoteBook> ancestors(DataSource dataSource, String parentId, String stopId) {
        // Returns notebooks nearest first, starting with parentId itself. The walk stops at an
        // empty id, the root, stopId (which is not included), a notebook missing from the data
        // source, or an id already seen. That last check stops a parent loop from running forever.
        // A null stopId never matches, so the walk goes up to the root.
        List<NoteBook> result = new ArrayList<NoteBook>();
        Set<String> visited = new HashSet<String>();
        String id = parentId;
        while (!TextUtils.isEmpty(id) && !isRootDir(id) && !id.equals(stopId) && visited.add(id)) {
            NoteBook noteBook = dataSource.getNoteBookById(id);
            if (noteBook == null) {
                break;
            }
            result.add(noteBook);
            id = noteBook.getParentID();
        }
        return result;
    }

    private static boolean hasEncrypted(List<NoteBook> noteBooks) {
        for (NoteBook noteBook : noteBooks) {
            if (noteBook.isEncrypted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 条目与正在操作的目录 opEntryId 之间是否有加密的目录
     */
    public static boolean checkHasEncryptParent(DataSource dataSource, YDocEntryMeta meta, String opEntryId) {
        // The opEntryId directory itself is not examined, only the directories strictly between it
        // and the entry.
        return hasEncrypted(ancestors(dataSource, meta.getParentId(), opEntryId));
    }

    public static boolean checkHasEncryptParentToRoot(DataSource dataSource, YDocEntryMeta meta) {
        // A null meta gives false instead of walking.
        return meta != null && hasEncrypted(ancestors(dataSource, meta.getParentId(), null));
    }

    public static boolean checkHasOfflineParent(DataSource dataSource, NoteBook noteBook) {
        // Starts from the notebook's parent, so the notebook's own offline flag is not considered.
        for (NoteBook parent : ancestors(dataSource, noteBook.getParentID(), null)) {
            if (parent.isOffline()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 目录下（各层）是否有加密的目录或笔记
     */
    public static boolean checkHasEncryptedChild(DataSource dataSource, String entryId) {
        // Walks down depth-first, using the list as a stack, and collects every reachable
        // directory id; the set keeps a directory from being queued twice. entryId's own
        // encryption is not checked, but it is in the set, so encrypted notes directly inside it
        // count.
        Set<String> dirs = new HashSet<String>();
        List<String> queue = new ArrayList<String>();
        queue.add(entryId);
        dirs.add(entryId);
        while (!queue.isEmpty()) {
            String dirId = queue.remove(queue.size() - 1);
            for (NoteBook child : dataSource.getNoteBooksByParentID(dirId)) {
                if (child.isEncrypted()) {
                    return true;
                }
                if (dirs.add(child.getNoteBookId())) {
                    queue.add(child.getNoteBookId());
                }
            }
        }
        // Scans the full list of encrypted notes once, instead of listing notes per directory, and
        // checks whether any belongs to a collected directory.
        for (NoteMeta note : dataSource.listAllEncryptedNotesAsArray()) {
            if (dirs.contains(note.getNoteBook())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- pages

    /**
     * starter 是发起的 Activity、Fragment 或逻辑模块，结果回到它那里；requestCode 为 -1 时不要结果
     */
    private static void start(Object starter, Intent intent, int requestCode) {
        // A requestCode of -1 is passed through; a negative code makes startActivityForResult
        // deliver no result, which the openers rely on. Any other starter type is logged and
        // nothing is started.
        if (starter instanceof Fragment) {
            ((Fragment) starter).startActivityForResult(intent, requestCode);
        } else if (starter instanceof AbsLogicModule) {
            ((AbsLogicModule) starter).startActivityForResult(intent, requestCode);
        } else if (starter instanceof Activity) {
            ((Activity) starter).startActivityForResult(intent, requestCode);
        } else {
            L.e(YdocUtils.class, "can not start from " + starter);
        }
    }

    private static void putExtras(Intent intent, Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    /**
     * 在 dirId 下新建 action 对应的笔记
     */
    public static void intentNewNote(Object starter, Context context, String dirId, int requestCode,
            String action) {
        // Only shorthand and markdown actions get their own editor; every other action opens the
        // text editor.
        Intent intent;
        if (ActivityConsts.ACTION.CREATE_SHORTHAND_FILE.equals(action)) {
            intent = new Intent(context, YDocShorthandActivity.class);
        } else if (ActivityConsts.ACTION.CREATE_MARKDOWN_FILE.equals(action)) {
            intent = new Intent(context, YDocMarkdownEditAcitivity.class);
        } else {
            intent = new Intent(context, TextNoteActivity.class);
        }
        // The action stays on the intent, so the editor can tell which kind of note to create.
        intent.setAction(action);
        intent.putExtra("noteBook", dirId);
        start(starter, intent, requestCode);
    }

    public static void intentOpenFolder(Object starter, Context context, String folderId, String title,
            Bundle extras) {
        Intent intent = new Intent(context, NotesListActivity.class);
        intent.setAction(NotesListActivity.ACTION_INNER_OPEN_FOLDER);
        intent.putExtra(NotesListActivity.EXTRA_DIRECTORY, folderId);
        intent.putExtra(NotesListActivity.EXTRA_TITLE, title);
        // Extras are added after the directory and title, so a caller's bundle can override them.
        putExtras(intent, extras);
        start(starter, intent, -1);
    }

    public static void intentFavorite(Object starter, Context context, Bundle extras) {
        Intent intent = new Intent(context, NotesListActivity.class);
        intent.setAction(NotesListActivity.ACTION_OPEN_FAVORITE);
        putExtras(intent, extras);
        start(starter, intent, -1);
    }

    /**
     * 标签页；noteId 不为空时编辑该笔记的标签
     */
    public static void intentTag(Object starter, Context context, String noteId) {
        Intent intent = new Intent(context, TagActivity.class);
        // Without a note id, the tag page opens without a note to edit.
        if (noteId != null) {
            intent.putExtra("noteid", noteId);
        }
        start(starter, intent, -1);
    }

    public static void intentVerifyReadingPassword(Object starter, Context context, YDocEntryMeta meta,
            int requestCode, boolean shouldPutOnTop) {
        Intent intent = new Intent(context, ReadingPasswordActivity.class);
        intent.setAction("com.youdao.note.action.VERIFY_READING_PASSWORD");
        // Only the entry's name is passed; the result returns to the starter under requestCode.
        intent.putExtra(ReadingPasswordActivity.sReadPasswordTitleName, meta.getName());
        intent.putExtra("shouldPutOnTop", shouldPutOnTop);
        start(starter, intent, requestCode);
    }

    /**
     * 打开条目：目录进入列表，笔记与各类文件进入对应的查看页。
     * parentId 是打开它的目录，action 为空时用默认的查看。
     */
    public static void intentViewEntryDetail(Object starter, Context context, YDocEntryMeta meta, String action,
            String parentId, Bundle extras) {
        // Directories go to the note list, and no viewer intent is built for them.
        if (meta.isDirectory()) {
            intentOpenFolder(starter, context, meta.getEntryId(), meta.getName(), extras);
            return;
        }
        String name = meta.getName();
        Intent intent;
        // The branches are tried in order: domain 0 (a note) wins over any name test, so a note
        // named "x.png" still opens in the note page. The ".audio" suffix is checked before the
        // extension tests. Anything unmatched falls back to the generic file viewer.
        if (meta.getDomain() == 0) {
            intent = new Intent(context, SingleNoteActivity.class);
        } else if (name != null && name.endsWith(SHORTHAND_SUFFIX)) {
            intent = new Intent(context, YDocShorthandActivity.class);
        } else if (FileUtils.isImage(name)) {
            intent = new Intent(context, YDocImageFileViewerActivity.class);
        } else if (FileUtils.isPDFFile(name)) {
            intent = new Intent(context, YDocPDFViewerActivity.class);
        } else if (FileUtils.isMarkDownFile(name)) {
            intent = new Intent(context, YDocMarkdownViewerActivity.class);
        } else if (FileUtils.isCodeHighlightingFile(name)) {
            intent = new Intent(context, YDocCodeHighlightViewerActivity.class);
        } else {
            intent = new Intent(context, YDocFileViewerActivity.class);
        }
        // A null action leaves the intent with none, so the viewer uses its default mode.
        if (action != null) {
            intent.setAction(action);
        }
        intent.putExtra("noteid", meta.getEntryId());
        intent.putExtra("noteBook", parentId);
        // Added last, so a caller's "noteid" or "noteBook" in extras replaces the values set just
        // above.
        putExtras(intent, extras);
        start(starter, intent, -1);
    }
}
