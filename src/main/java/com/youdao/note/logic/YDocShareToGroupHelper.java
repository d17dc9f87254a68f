/*
 * Shares a set of notes into a group and shows a progress dialog for the whole operation.
 * shareToGroup loads each note's metadata into the conversion list the base class provides. If the
 * group's current directory id is 0, it first pulls the group's files so the root directory can be
 * looked up locally; otherwise it converts at once. Success, failure and offline all end in
 * onPullDataCompleted, which sets the directory when a root record exists and then converts
 * regardless. onConvertCompleted dismisses the dialog, reports the outcome and closes the activity
 * when at least one note finished.
 */
package com.youdao.note.logic;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.task.group.PullGroupFilesTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class YDocShareToGroupHelper extends AbsYDocConvertToGroupHelper {
    private YNoteApplication mYNote = YNoteApplication.getInstance();
    private DataSource mDataSource = mYNote.getDataSource();
    /**
     * This class keeps its own reference to the group, whose current directory id it reads and
     * updates.
     */
    private Group mGroup;
    
    public YDocShareToGroupHelper(YNoteActivity activity, Group group) {
        super(activity, group);
        mGroup = group;
    }
    
    public YDocShareToGroupHelper(YNoteFragment fragment, Group group) {
        super(fragment, group);
        mGroup = group;
    }
    
    public void shareToGroup(String[] noteIds) {
        // The dialog goes up before any work starts and is dismissed only in onConvertCompleted.
        getYNoteActivity().showDialog(SharingNoteDialog.class);
        // The list has to be filled after this reset, so the order of these steps matters.
        prepareBeforeConvert();
        for (String id : noteIds) {
            NoteMeta noteMeta = mDataSource.getNoteMetaById(id);
            mAllNoteToConvert.add(noteMeta);
        }
        
        //If the CurDirID is 0, we should pull the group files first.
        if (mGroup.getCurDirID() == 0) {
            pullData();
        } else {
            shareToGroupWithCurDirID();
        }
    }
    
    private void shareToGroupWithCurDirID() {
        convertNotesToGroup(mAllNoteToConvert);
    }
    
    //Pull the group files to get the rootDir of this group
    public void pullData() {
        // When offline, the pull is skipped and the stored root record is used as it is.
        if (mYNote.isNetworkAvailable()) {
            PullGroupFilesTask pullGroupFilesTask = new PullGroupFilesTask(mGroup.getGroupID(), 0l) {

                @Override
                protected void onSucceed(Boolean result) {
                    // Success and failure both continue the share, so a failed pull still leads to
                    // a conversion attempt.
                    onPullDataCompleted();
                }

                @Override
                protected void onFailed(Exception exception) {
                    onPullDataCompleted();
                }
            };
            pullGroupFilesTask.execute();
        } else {
            onPullDataCompleted();
        }
    }
    
    /**
     * Adopts the stored root folder's file id as the current directory. If no root is stored, the
     * id stays as it was and conversion goes ahead anyway.
     */
    protected void onPullDataCompleted() {
        GroupFileMeta groupFileMeta = mDataSource.getRootGroupFileMetaByGroupId(mGroup.getGroupID());
        if (groupFileMeta != null) {
            mGroup.setCurDirID(groupFileMeta.getFileID());
        }
        shareToGroupWithCurDirID();
    }

    @Override
    protected void onConvertCompleted(CONVERT_ERROR_CODE errCode, int finishCount) {
        getYNoteActivity().dismissDialog(SharingNoteDialog.class);
        switch (errCode) {
        case TOO_BIG_RESOURCE:
            UIUtilities.showToast(getYNoteActivity(), StringUtils.formatString(R.string.share_single_note_to_group_resource_failed, mGroup.getSingleResourceLimitAsString()));
            break;
        case TOO_BIG_RESOURCES_FOR_SOME_NOTES:
            UIUtilities.showToast(getYNoteActivity(), StringUtils.formatString(R.string.share_note_to_group_resource_failed, mGroup.getSingleResourceLimit()));
            break;    
        case OVER_QUATO_LIMIT:
            new YNoteDialogBuilder(getYNoteActivity()).setMessage(StringUtils.formatString(R.string.share_note_to_group_over_quota_limit, mGroup.getRemainSpaceAsString())).setNegativeButton(R.string.i_know, null).show();
            break;
        case OTHER:
            // For a generic failure, the message depends on the network: offline shows the network
            // error instead of the share failure.
            if (mYNote.isNetworkAvailable()) {
                UIUtilities.showToast(getYNoteActivity(), R.string.share_failed);
            } else {
                UIUtilities.showToast(getYNoteActivity(), R.string.network_error);
            }
            break;
        case SUCCEED:
            mLogRecorder.addTime("CooperateShareTimes");
            mLogReporter.addLog(LogType.ACTION, "CooperateShare");
            UIUtilities.showToast(getYNoteActivity(), R.string.share_succ);
            break;
        }
        // The activity closes whenever at least one note finished, even if errCode reports a
        // failure for the others.
        if (finishCount > 0) {
            getYNoteActivity().finish();
        }
    }
    
    /**
     * Progress dialog with no title, shown and dismissed through the activity by its class.
     */
    public static class SharingNoteDialog extends ProgressDialogFragment {
        public SharingNoteDialog() {
            super(false);
        }
        @Override
        protected String getTitle() {
            return null;
        }
        @Override
        protected String getMessage() {
            return getString(R.string.sharing_note);
        }
    }
}
