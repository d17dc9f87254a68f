/*
 * Imports several notes into a group, asking for the reading password first when any of them is
 * encrypted. convertIntoGroup places every note in the full list and also places the unencrypted
 * ones in a second list. If the two sizes differ, it opens the password screen and waits;
 * otherwise it converts everything at once. onModuleResult chooses the full list after a
 * successful check, or only the unencrypted notes otherwise, and posts the conversion to the
 * handler. Both lists live from prepareBeforeConvert to cleanAfterConvert, so starting a new
 * convertIntoGroup before the password result returns would replace them.
 */
package com.youdao.note.logic.group;

import android.app.Activity;
import android.content.Intent;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.ReadingPasswordActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.logic.AbsYDocConvertToGroupHelper;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

public class MultiYDocConvertIntoGroupHelper extends AbsYDocConvertToGroupHelper {
    /**
     * Unencrypted subset of the notes in the current call. It is null outside a conversion.
     */
    private List<NoteMeta> mNonEncryptedNoteToConvert;
    
    public MultiYDocConvertIntoGroupHelper(YNoteActivity activity, Group group) {
        super(activity, group);
    }
    
    public MultiYDocConvertIntoGroupHelper(YNoteFragment fragment, Group group) {
        super(fragment, group);
    }
    
    @Override
    protected void prepareBeforeConvert() {
        super.prepareBeforeConvert();
        mNonEncryptedNoteToConvert = new ArrayList<NoteMeta>();
    }
    
    @Override
    protected void cleanAfterConvert() {
        super.cleanAfterConvert();
        mNonEncryptedNoteToConvert = null;
    }

    public void convertIntoGroup(String[] noteIds) {
        prepareBeforeConvert();
        for (String id : noteIds) {
            NoteMeta noteMeta = mDataSource.getNoteMetaById(id);
            if (!noteMeta.isEncrypted()) {
                mNonEncryptedNoteToConvert.add(noteMeta);
            }
            mAllNoteToConvert.add(noteMeta);
        }
        
        // Differing sizes mean at least one note is encrypted. For example, 3 notes with 1
        // encrypted give sizes 3 and 2, so the password screen opens.
        if (mAllNoteToConvert.size() != mNonEncryptedNoteToConvert.size()) {
            Intent intent = new Intent(getContext(), ReadingPasswordActivity.class);
            intent.setAction("com.youdao.note.action.VERIFY_READING_PASSWORD");
            // Both lists stay filled until the result arrives, and cleanup happens there instead
            // of here.
            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.VERIFY_READING_PASSWORD);
        } else {
            convertNotesToGroup(mAllNoteToConvert);
            // With no encrypted notes, cleanup follows right after the conversion starts.
            cleanAfterConvert();
        }
    }
    
    @Override
    protected void convertNotesToGroup(List<NoteMeta> notes) {
        getYNoteActivity().showDialog(ImportingNoteDialog.class);
        super.convertNotesToGroup(notes);
    }
    
    @Override
    protected void onModuleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case ActivityConsts.REQUEST_CODE.VERIFY_READING_PASSWORD:
            // Any result other than OK, such as a cancel, imports only the unencrypted notes and
            // shows a toast. In the 3-note example, 2 notes are imported.
            if (Activity.RESULT_OK != resultCode) {
                UIUtilities.showToast(getContext(), R.string.encrypted_note_is_not_imported);
            }
            final List<NoteMeta> target = Activity.RESULT_OK == resultCode ? mAllNoteToConvert 
                    : mNonEncryptedNoteToConvert;
            
            // The conversion and cleanup run later through mHandler, after this callback has
            // returned.
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    convertNotesToGroup(target);
                    cleanAfterConvert();
                }
            });
            break;
        }
        // The base class still receives every result, including this request code.
        super.onModuleResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onConvertCompleted(CONVERT_ERROR_CODE errCode, int finishCount) {
        getYNoteActivity().dismissDialog(ImportingNoteDialog.class);
        switch (errCode) {
        case TOO_BIG_RESOURCE:
            UIUtilities.showToast(getYNoteActivity(), StringUtils.formatString(R.string.group_hint_import_single_note_resource_failed, mGroup.getSingleResourceLimitAsString()));
            break;
        case TOO_BIG_RESOURCES_FOR_SOME_NOTES:
            UIUtilities.showToast(getYNoteActivity(), StringUtils.formatString(R.string.group_hint_import_note_resource_failed, mGroup.getSingleResourceLimit()));
            break;    
        case OVER_QUATO_LIMIT:
            new YNoteDialogBuilder(getYNoteActivity()).setMessage(StringUtils.formatString(R.string.group_hint_import_note_over_quota_limit, mGroup.getRemainSpaceAsString())).setNegativeButton(R.string.i_know, null).show();
            break;
        case OTHER:
            if (mYNote.isNetworkAvailable()) {
                UIUtilities.showToast(getYNoteActivity(), R.string.group_hint_import_note_failed);
            } else {
                UIUtilities.showToast(getYNoteActivity(), R.string.network_error);
            }
            break;
        case SUCCEED:
            // On success, the number of finished notes is logged as the event value.
            mLogRecorder.umengEventLog(getYNoteActivity(), "AddNote", finishCount);
            UIUtilities.showToast(getYNoteActivity(), R.string.group_hint_import_note_succeed);
            break;
        }
        // The activity closes when at least one note was imported, whatever errCode reports.
        if (finishCount > 0) {
            getYNoteActivity().finish();
        }
    }
    
    /**
     * Progress dialog with no title, showing the importing message.
     */
    public static class ImportingNoteDialog extends ProgressDialogFragment {
        public ImportingNoteDialog() {
            super(false);
        }
        @Override
        protected String getTitle() {
            return null;
        }
        @Override
        protected String getMessage() {
            return getString(R.string.group_hint_importing_note);
        }
    }
}
