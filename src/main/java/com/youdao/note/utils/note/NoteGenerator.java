/*
 * Builds a note from prepared content and saves it; subclasses supply the resource bytes and the
 * target notebook id. generateNote first copies each resource to the path the DataSource assigns,
 * records its meta and swaps its tag into the body. Only then does it set title, notebook, summary
 * and timestamps, insert the note, adjust the notebook count and log the addition. Because
 * resources are written first, a failure at any later step returns null while the resource files
 * and metas already stored remain.
 */
package com.youdao.note.utils.note;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.utils.io.FileUtils;

/**
 * 由现成内容生成笔记：正文、放入的笔记本，以及从 getInputResource 读出的资源文件。
 * 第 i 个资源的文件是 resPaths[i]，文件名是 resMsgs[i]；正文中的 adds[i] 换成该资源的标签
 * （正文里没有 adds[i] 时，标签接在正文末尾）。
 */
public abstract class NoteGenerator {

    /** Read per generator, so that it always writes into the running application's data. */
    protected final YNoteApplication sApp = YNoteApplication.getInstance();

    /** 资源文件的相对路径（以分隔符开头）读出的内容 */
    protected abstract InputStream getInputResource(String relPath) throws IOException;

    /** 名为 notebookName 的笔记本的 id */
    protected abstract String getSaveNotebookId(String notebookName);

    /**
     * 生成并保存笔记；失败返回 null
     */
    protected NoteMeta generateNote(DataSource ds, String title, String notebookName, String description,
            String content, String[] resMsgs, String[] resPaths, String[] adds) {
        // The new note's id, taken from nm, is assigned to every resource below, so resources are
        // owned by this note before it is saved.
        Note note = new Note(false);
        NoteMeta nm = note.getNoteMeta();
        String body = content == null ? "" : content;
        try {
            if (resPaths != null) {
                for (int i = 0; i < resPaths.length; i++) {
                    // Without a name in resMsgs, the part after the last '/' is used; for example
                    // "/img/a.png" gives "a.png".
                    String fileName = resMsgs != null && i < resMsgs.length && resMsgs[i] != null
                            ? resMsgs[i] : resPaths[i].substring(resPaths[i].lastIndexOf('/') + 1);
                    // Type 0 (which ResourceUtils turns into an ImageResourceMeta) for image file
                    // names, type 1 for everything else. The owner is null, so the id is derived
                    // from the string "null".
                    BaseResourceMeta meta = ResourceUtils.genEmptyResourceMeta(
                            FileUtils.isImage(fileName) ? 0 : 1, null);
                    meta.setFileName(fileName);
                    meta.setNoteId(nm.getNoteId());
                    // The path is asked for before the copy, and the stored length is measured
                    // from the written file rather than taken from the source.
                    String path = ds.getResourcePath(meta);
                    copy(getInputResource(resPaths[i]), path);
                    meta.setLength(FileUtils.getFileSize(path));
                    // Only image resources pass their local file path into the tag.
                    String tag = HTMLUtils.serilizeHtml(meta,
                            meta.getType() == 0 ? path : null, null);
                    ds.insertOrUpdateResourceMeta(meta);
                    String add = adds != null && i < adds.length ? adds[i] : null;
                    // String.replace swaps every occurrence of the placeholder. For example, with
                    // adds[0] = "[r0]" and body "a[r0]b", the tag lands between a and b; a null or
                    // absent placeholder appends the tag at the end instead.
                    if (add != null && body.contains(add)) {
                        body = body.replace(add, tag);
                    } else {
                        body = body + tag;
                    }
                }
            }
        } catch (IOException e) {
            // Any resource failure abandons the whole note; resources handled in earlier passes
            // stay stored.
            L.e(this, "generate note resource failed", e);
            return null;
        }
        // Resolved only after all resources succeed, so a failed generation never asks the
        // subclass for a notebook.
        String notebookId = getSaveNotebookId(notebookName);
        note.setTitle(YdocUtils.formatTitle(sApp, title));
        note.setBody(body);
        nm.setNoteBook(notebookId);
        nm.setServerNoteBook(notebookId);
        // Without a description, the summary is extracted from the final body, which already
        // contains the resource tags.
        nm.setSummary(description != null ? description : HTMLUtils.extractSummary(body, 100));
        // One timestamp serves as creation, modification and transaction time, so all three are
        // equal on a new note.
        long now = System.currentTimeMillis();
        nm.setCreateTime(now);
        nm.setModifyTime(now);
        nm.setTransactionId(IdUtils.genTransactionId());
        nm.setTransactionTime(now);
        nm.setDirty(true);
        try {
            // A false result from insertOrUpdateNote is handled like an exception: null is
            // returned, and the notebook count and log are left unchanged.
            if (!ds.insertOrUpdateNote(note, null)) {
                return null;
            }
        } catch (IOException e) {
            L.e(this, "save note failed", e);
            return null;
        }
        ds.adjustNoteBookCount(notebookId);
        sApp.getLogRecorder().addNote(nm, 0, null, null);
        return nm;
    }

    /**
     * Unlike FileUtils, this neither creates parent directories nor skips a null stream, so the
     * resource path's directory must already exist.
     */
    private static void copy(InputStream in, String path) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Nested finally blocks close the output even when closing the input throws.
            try {
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
