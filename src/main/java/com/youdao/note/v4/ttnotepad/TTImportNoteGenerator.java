/*
 * Turns converted source records into notes with tags, all inside one DataSource transaction that
 * is marked successful only if every note and every tag link succeeds. generatorFromTTNote sets
 * mCurNoteDir for each source before calling the inherited generateNote, and the overridden
 * getInputResource reads resources relative to that directory. The overridden getSaveNotebookId
 * places notebooks under an import folder whose id is cached in mSpecificImportFolder.
 * generatorFromTTNote clears that cache when it returns normally.
 */
package com.youdao.note.v4.ttnotepad;

import com.youdao.note.data.DataFactory;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Tag;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.note.NoteGenerator;
import com.youdao.note.yz.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class TTImportNoteGenerator extends NoteGenerator {

    /**
     * Read from app resources when the generator is built; used as the notebook name whenever a
     * source supplies none.
     */
    private final String mDelfNoteBook = sApp.getString(R.string.tt_default_notebook);
    /**
     * A null value means the folder has not been looked up yet. The lookup can also yield null,
     * and then it is retried on each later call.
     */
    private String mSpecificImportFolder = null;
    private String mCurNoteDir;

    public boolean generatorFromTTNote(TTConvertedSource[] cSrcArray) {
        DataSource ds = sApp.getDataSource();
        boolean successful = true;
        ds.beginTransaction();
        try {
            for (TTConvertedSource src : cSrcArray) {
                // Must be set before generateNote so that resource paths resolve against this
                // source's directory.
                mCurNoteDir = src.getStorePath();
                NoteMeta nm = generateNote(ds, src.getTitle(), src.getNotebookName(), src.getDescription(),
                        src.getContent(), src.getAllResMsg(), src.getAllResPaths(),
                        src.getAllAdds());
                // A null note counts as failure, and the && keeps the flag false once any step
                // fails.
                successful = successful && nm != null;
                if (successful) {
                    successful = successful && generateTagFromTTNote(src.getAllLabels(), nm);
                }
                // Stopping at the first failure leaves the transaction unmarked, so the notes
                // already generated in this batch are not committed as successful.
                if (!successful) {
                    break;
                }
            }
            if (successful) {
                ds.setTransactionSuccessful();
            }
        } finally {
            ds.endTransaction();
        }
        // Cleared only on a normal return, so the next run looks up the import folder again.
        mSpecificImportFolder = null;
        return successful;
    }

    /**
     * Skips a null array and null names and returns true for them. For each name it reuses an
     * existing tag's id or saves a new tag, then links the tag to the note. It stops at the first
     * save or link that fails.
     */
    private boolean generateTagFromTTNote(String[] tagArr, NoteMeta nm) {
        boolean successful = true;
        Tag.TagAccessor ta = sApp.getDataSource().getTagAccessor();
        if (tagArr != null) {
            for (String tagName : tagArr) {
                if (tagName != null) {
                    String tagId;
                    if (ta.isExistTagName(tagName)) {
                        tagId = ta.getTagByName(tagName).getId();
                    } else {
                        Tag tag = Tag.createNewTag(tagName, null);
                        successful = successful && ta.saveTag(tag);
                        tagId = tag.getId();
                    }
                    if (successful) {
                        successful = successful && ta.AddTagToNote(tagId, nm.getNoteId());
                    }
                }
                if (!successful) {
                    break;
                }
            }
        }
        return successful;
    }

    @Override
    protected InputStream getInputResource(String relPath) throws IOException {
        // The source directory and the relative path are joined, then resolved under the active
        // importer's user directory. For example, "n1/" and "a.png" become mUserDir + "n1/a.png".
        // This needs a live TTNotepadImporter session.
        return new FileInputStream(TTNotepadImporter.getFile(mCurNoteDir + relPath));
    }

    @Override
    protected String getSaveNotebookId(String notebookName) {
        if (notebookName == null) {
            notebookName = mDelfNoteBook;
        }
        if (mSpecificImportFolder == null) {
            mSpecificImportFolder = getSpecificImportFolder();
        }
        NoteBook nb;
        DataSource ds = sApp.getDataSource();
        // Looks the notebook up by title under the import folder and creates and logs it only when
        // absent, so repeated names within a run share one notebook.
        nb = ds.getNoteBookByTitle(mSpecificImportFolder, notebookName);
        if (nb == null) {
            nb = DataFactory.newNotebookMeta(mSpecificImportFolder, notebookName);
            sApp.getLogRecorder().addNoteBook(nb);
            ds.insertOrUpdateNoteBookMeta(nb);
        }
        return nb.getNoteBookId();
    }

    /**
     * Finds, or creates, the entry titled tt_notebook_name under the app's external folder and
     * returns its id. It returns null when there is no external folder.
     */
    private String getSpecificImportFolder() {
        DataSource ds = sApp.getDataSource();
        NoteBook resRootMeta = sApp.getExternalFolder();
        String resId;
        if (resRootMeta != null) {
            String resTitle = sApp.getString(R.string.tt_notebook_name);
            YDocEntryMeta entryMeta = ds.getYDocEntryByTitle(resRootMeta.getNoteBookId(), resTitle);
            if (entryMeta != null) {
                resId = entryMeta.getEntryId();
            } else {
                NoteBook nb = DataFactory.newNotebookMeta(resRootMeta.getNoteBookId(), resTitle);
                ds.insertOrUpdateNoteBookMeta(nb);
                resId = nb.getNoteBookId();
            }
        } else {
            resId = null;
        }
        return resId;
    }
}
