/*
 * Stores shared text or HTML as a new note in the mobile default folder. Content that is a bare
 * link goes to a web clipping task when the network is up. Everything else goes straight to the
 * local data source through saveNote. The clipping task's failure and success paths also end in
 * saveNote. The smart-save pairs differ only in whether the clipping task runs asynchronously and
 * whether a save-completed broadcast may follow. Callbacks run after the matching toast has been
 * shown.
 */
package com.youdao.note.utils.note;

import android.content.Intent;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.WebClippingData;
import com.youdao.note.task.network.WebClippingTask;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.yz.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteSaver {

    /**
     * Markers matched by plain substring against shared text, and any single hit is enough for
     * isBrowseIntent.
     */
    private static final String[] BROWSER_TEXTS = {"UC浏览器","手机QQ浏览器","360安全浏览器手机版","百度手机浏览器","傲游手机浏览器","sc.qq.com"};

    public interface NoteSaverCallback {
        void onSuccess();

        /** Nothing was stored; the error has already been shown. */
        default void onFailed() {
        }
    }
    /**
     * A reluctant match that captures the text of the first h4 element that gets closed;
     * getTitleFromHtmlData trims any opening h4 left inside the capture.
     */
    private static Pattern pattern = Pattern.compile("<h4>(.+?)</h4>");

    /**
     * Returns true only when the text contains a browser marker and its first "http" starts at
     * index 80 or earlier. A text with no "http" gives indexOf -1, which also passes. Null or
     * empty text returns false.
     */
    public static boolean isBrowseIntent(String text) {
        if (!TextUtils.isEmpty(text)) {
            boolean result = false;
            for (int i = 0; i < BROWSER_TEXTS.length; i++) {
                if (text.contains(BROWSER_TEXTS[i])) {
                    result = true;
                    break;
                }
            }
            //链接在一定范围内认为是链接分享内容，不是网页文章内容
            if (result && text.indexOf("http") <=80) {
                return true;
            }
        }
       return false;
    }

    /**
     * Derives the title from the data itself, then saves asynchronously with no callback.
     */
    public static void smartSaveBasedOnContent(String htmlData) {
        smartSaveBasedOnContent(getTitleFromHtmlData(htmlData), htmlData, null);
    }
    
    /**
     * Server clipping is chosen only for a bare link while the network is available; any other
     * content is saved locally.
     */
    public static void smartSaveBasedOnContent(String title, String content, NoteSaverCallback callback) {
        if (isLink(content) && YNoteApplication.getInstance().isNetworkAvailable()) {
            serverSave(title, content, true, callback);
        } else {
            localSave(title, content, true, callback);
        }
    }

    /**
     * Same routing, but the clipping task runs through syncExecute and asyncExecute is false, so
     * no save-completed broadcast is sent.
     */
    public static void syncSmartSaveBasedOnContent(String htmlData) {
        syncSmartSaveBasedOnContent(getTitleFromHtmlData(htmlData), htmlData, null);
    }

    public static void syncSmartSaveBasedOnContent(String title, String content, NoteSaverCallback callback) {
        if (isLink(content) && YNoteApplication.getInstance().isNetworkAvailable()) {
            serverSave(title, content, false, callback);
        } else {
            localSave(title, content, false, callback);
        }
    }

    /**
     * The saving toast appears before the task starts. On failure the content is stored locally
     * under the given title. On success, a type of "true" means the clip already exists and
     * nothing is stored; otherwise the content is stored under a freshly formatted default title.
     */
    public static void serverSave(final String title, final String content, final boolean asyncExecute, final NoteSaverCallback callback) {
        WebClippingTask task = new WebClippingTask(title, content) {
            @Override
            protected void onFailed(Exception exception) {
                super.onFailed(exception);
                L.d(this, "process server, onFailed");
                if (!NoteSaver.saveNote(title, content)) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return;
                }
                UIUtilities.showToastInService(YNoteApplication.getInstance(),R.string.save_note_to_default_notebook_failed);
                if (callback != null) {
                    callback.onSuccess();
                }
                
            }
            
            @Override
            protected void onSucceed(WebClippingData webClippingData) {
                super.onSucceed(webClippingData);
                L.d(this, "process server, onSucceed");
                if (webClippingData.getType().equals("true")) {
                    UIUtilities.showToastInService(YNoteApplication.getInstance(), R.string.webclip_already_saved);
                } else {
                    String titleGot = YdocUtils.formatTitle(YNoteApplication.getInstance(), null);
                    if (!NoteSaver.saveNote(titleGot, content)) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                        return;
                    }
                    UIUtilities.showToastInService(YNoteApplication.getInstance(),R.string.save_note_to_default_notebook_succeed);
                }
                
                // The completion broadcast needs both an asynchronous run and auto sync being
                // allowed.
                if (NoteSaver.isAutoSyncAvailable() && asyncExecute) {
                    Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
                    YNoteApplication.getInstance().sendBroadcast(intent);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
        UIUtilities.showToastInService(YNoteApplication.getInstance(), R.string.is_saving);
        if (asyncExecute) {
            task.execute();
        } else {
            task.syncExecute();
        }
    }
    
    /**
     * Example: auto sync on, Wi-Fi-only set, and no Wi-Fi gives false; the same settings with
     * Wi-Fi up give true.
     */
    private static boolean isAutoSyncAvailable() {
        YNoteApplication ynote = YNoteApplication.getInstance();
        return ynote.isAutoSyncEnable() && (!ynote.syncOnlyUnderWifi() || ynote.isWifiAvailable());
    }
    
    /**
     * The title goes through formatTitle first. Here asyncExecute only gates the completion
     * broadcast, because the save itself always runs on the calling thread.
     */
    public static void localSave(String title, String content, boolean asyncExecute, NoteSaverCallback callback) {
        if (!saveNote(YdocUtils.formatTitle(YNoteApplication.getInstance(), title), content)) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        UIUtilities.showToastInService(YNoteApplication.getInstance(),R.string.save_note_to_default_notebook_succeed);
        if (isAutoSyncAvailable() && asyncExecute) {
            Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
            YNoteApplication.getInstance().sendBroadcast(intent);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static boolean isLink(String content) {
        content = content.trim();
        return (content.startsWith("http") && !content.contains(" "));
    }

    /**
     * A bare link becomes its own title; otherwise the text of the first matched h4 is used; if
     * there is none, a default formatted title is used.
     */
    private static String getTitleFromHtmlData(String htmlData) {
        String title;
        htmlData = htmlData.trim();
        if (isLink(htmlData)) {
            title = htmlData;
        } else {
            Matcher m = pattern.matcher(htmlData);
            if (m.find()) {
                String txt = m.group(1);
                // Example: "<h4>a<h4>b</h4>" captures "a<h4>b", and keeping what follows the last
                // "<h4>" leaves "b".
                int index = txt.lastIndexOf("<h4>");
                if (index != -1) {
                    txt = txt.substring(index + "<h4>".length());
                }
                title = txt;
            } else {
                title = YdocUtils.formatTitle(YNoteApplication.getInstance(), null);
            }
        }
        return title;
    }

    /**
     * Builds a dirty note whose local and server notebook are both the mobile default folder. Its
     * transaction time equals its modify time. Returns false after reporting an IOException from
     * the insert; otherwise returns true.
     */
    private static boolean saveNote(String title, String body) {
        Note note = new Note(false);
        note.setBody(body);
        note.setTitle(title);
        NoteMeta nm = note.getNoteMeta();
        // The summary is taken from the HTML body with a limit of 100.
        String summary = HTMLUtils.extractSummary(body, 100);
        nm.setSummary(summary);
        String defaultMobileFolderId = YNoteApplication.getInstance().getMobileDefaultFolderId();
        nm.setNoteBook(defaultMobileFolderId);
        nm.setServerNoteBook(defaultMobileFolderId);
        nm.setDirty(true);
        nm.setModifyTime(System.currentTimeMillis());
        nm.setTransactionId(IdUtils.genTransactionId());
        nm.setTransactionTime(nm.getModifyTime());
        // The length is in bytes of the platform default charset, so a multibyte character counts
        // more than once.
        nm.setLength(note.getBody().getBytes().length);
        YNoteApplication app = YNoteApplication.getInstance();
        try {
            app.getDataSource().insertOrUpdateNote(note, null);
        } catch (IOException exception) {
            // An insert failure is reported, and the caller is told that nothing was stored.
            UIUtilities.checkException(app, exception);
            return false;
        }
        // Sent only after the insert has succeeded, carrying the new note's id.
        YdocUtils.sendYDocEntryOperateBroadcastIntent("com.youdao.note.action.NEW_ENTRY_SAVED", 
                nm.getNoteId(), false);
        return true;
    }
}
