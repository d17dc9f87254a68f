/*
 * Converts a list of notes into a group's current directory through network tasks and reports one
 * outcome through the abstract onConvertCompleted. convertNotesToGroup first checks the running
 * total of note sizes against the group's remaining space. It then sends a single note through a
 * one-note import task, or several notes through a multi-note task. A multi-note response that is
 * not finished carries a task id, which mHandler polls every CHECK_INTERVAL milliseconds through
 * checkTaskProgress until the server reports finished. onConvertNoteSucceed then reads the success
 * count and the per-note errors; mConvertNoteTaskId is the state shared across these polling
 * rounds.
 */
package com.youdao.note.logic;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.log.LogReporter;
import com.youdao.note.task.network.CheckImportNoteProgressTask;
import com.youdao.note.task.network.ConvertMultiNoteToGroupTask;
import com.youdao.note.task.network.ImportSingleNoteToGroupTask;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class AbsYDocConvertToGroupHelper extends AbsLogicModule {
	protected YNoteApplication mYNote;
    protected DataSource mDataSource;
    protected LogRecorder mLogRecorder;
    protected LogReporter mLogReporter;
    /**
     * Target group: its remaining space bounds the conversion, and its group id and current
     * directory id address every task.
     */
    protected Group mGroup;
    protected List<NoteMeta> mAllNoteToConvert;
    
    /**
     * Server id of a pending multi-note conversion; set when a response is unfinished, and set
     * back to null on every failure so no further poll uses it.
     */
    protected String mConvertNoteTaskId;
    
    /**
     * Outcome passed to onConvertCompleted: TOO_BIG_RESOURCE when a single note is rejected with
     * server code 401, TOO_BIG_RESOURCES_FOR_SOME_NOTES when a batch result lists 401 for any
     * note, OVER_QUATO_LIMIT when the sizes exceed remaining space, and OTHER for the remaining
     * failures.
     */
    public static enum CONVERT_ERROR_CODE {
        SUCCEED,
        TOO_BIG_RESOURCE,
        TOO_BIG_RESOURCES_FOR_SOME_NOTES,
        OVER_QUATO_LIMIT,
        OTHER
    }
    
    private static int MSSAGE_CHECK_TASK = 1;
    private static int CHECK_INTERVAL = 3000;
    
    /**
     * Each delayed MSSAGE_CHECK_TASK message triggers one progress request, and the next message
     * is posted only from onTaskSucceed after an unfinished response.
     */
    protected Handler mHandler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == MSSAGE_CHECK_TASK) {
    			checkTaskProgress();
    		}
    	}
    };
    
    public AbsYDocConvertToGroupHelper(YNoteActivity activity, Group group) {
        super(activity);
        mYNote = YNoteApplication.getInstance();
        mDataSource = mYNote.getDataSource();
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        mGroup = group;
    }

    public AbsYDocConvertToGroupHelper(YNoteFragment fragment, Group group) {
        super(fragment);
        mYNote = YNoteApplication.getInstance();
        mDataSource = mYNote.getDataSource();
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        mGroup = group;
    }
    
    /**
     * Sizes are added in list order and compared after each addition, so notes of 3, 4 and 5 units
     * against 10 free fail at the third note with count 0, and no task starts. Ids are joined as
     * "a,b,c" with no trailing comma. An empty list skips the loop and goes to the multi-note task
     * with an empty id string.
     */
    protected void convertNotesToGroup(List<NoteMeta> notesToConvert) {
        final YNoteActivity activity = getYNoteActivity();
        StringBuilder sb = new StringBuilder();
        long totalLength = 0;
        int i = 0, length = notesToConvert.size();
        boolean isContainsToDoList = false;
        for (; i < length; ++i) {
            totalLength += notesToConvert.get(i).getLength();
            if (totalLength > mGroup.getRemainSpace()) {
                onConvertCompleted(CONVERT_ERROR_CODE.OVER_QUATO_LIMIT, 0);
                return;
            }
            sb.append(notesToConvert.get(i).getNoteId());
            if (i != length - 1) {
                sb.append(",");
            }
            // resource type 6: to-do list
            if (!isContainsToDoList && (mDataSource.getResourceMetasByNoteIdAndType(notesToConvert.get(i).getNoteId(), 6).size() > 0)) {
                isContainsToDoList = true;
            }
        }
        // The to-do hint is only a notice; the conversion still proceeds after it.
        if (isContainsToDoList) {
            UIUtilities.showToast(activity, R.string.group_hint_import_without_todo);
        }
        
        // A single-note response is treated as final, so success reports a count of 1 and no
        // polling happens.
        if (notesToConvert.size() == 1) {
            ImportSingleNoteToGroupTask task = new ImportSingleNoteToGroupTask(mGroup.getGroupID(),
                    mGroup.getCurDirID(),
                    sb.toString()) {
                
                @Override
                protected void onFailed(Exception e) {
                    if (e instanceof ServerException && 401 == ((ServerException) e).getErrorCode()) {
                        onConvertCompleted(CONVERT_ERROR_CODE.TOO_BIG_RESOURCE, 0);
                    } else {
                        onConvertCompleted(CONVERT_ERROR_CODE.OTHER, 0);
                    }
                }
                
                @Override
                protected void onSucceed(JSONObject result) {
                    onConvertCompleted(CONVERT_ERROR_CODE.SUCCEED, 1);
                }
            };
            task.execute();
        } else {
            // The multi-note response may already be finished, or may return a task id that
            // onTaskSucceed turns into polling.
            ConvertMultiNoteToGroupTask task = new ConvertMultiNoteToGroupTask(mGroup.getGroupID(),
                    mGroup.getCurDirID(),
                    sb.toString()) {
                
                @Override
                protected void onFailed(Exception e) {
                    mConvertNoteTaskId = null;
                    onConvertCompleted(CONVERT_ERROR_CODE.OTHER, 0);
                }
                
                @Override
                protected void onSucceed(JSONObject result) {
                	onTaskSucceed(result);
                }
            };
            task.execute();
        }
    }
    
    /**
     * Shared by the first multi-note response and every progress check. A true "finished" ends the
     * conversion; otherwise a non-empty "taskId" schedules another check in 3000 ms. A missing id
     * is reported as OTHER because there is nothing to poll.
     */
    private void onTaskSucceed(JSONObject result) {
    	boolean isFinished = result.optBoolean("finished");
    	if (isFinished) {
    		onConvertNoteSucceed(result);
    	} else {
    		mConvertNoteTaskId = result.optString("taskId");
    		if (!TextUtils.isEmpty(mConvertNoteTaskId)) {
        		mHandler.sendEmptyMessageDelayed(MSSAGE_CHECK_TASK, CHECK_INTERVAL);
        	} else {
        		mConvertNoteTaskId = null;
        		onConvertCompleted(CONVERT_ERROR_CODE.OTHER, 0);
        	}
    	}
    }
    
    private void onConvertNoteSucceed(JSONObject result) {
    	// 发送广播通知刷新UI
    	getYNoteActivity().sendLocalBroadcast("com.youdao.note.action.GROUP_NOTE_UPDATED");
    	// 分析结果成功数和错误码
    	int finishedCount = result.optInt("finishedCount");
    	// "result" maps note ids to error codes; the first entry equal to "401" reports
    	// TOO_BIG_RESOURCES_FOR_SOME_NOTES with finishedCount and stops, while any other code is
    	// ignored here.
    	JSONObject errorResult = result.optJSONObject("result");
    	if (errorResult != null) {
    		Iterator<String> keys = errorResult.keys();
    		String noteId;
    		while (keys.hasNext()) {
    			noteId = keys.next();
    			if (String.valueOf(401).equals(errorResult.optString(noteId))) {
    				onConvertCompleted(CONVERT_ERROR_CODE.TOO_BIG_RESOURCES_FOR_SOME_NOTES,
                            finishedCount);
    				return;
    			}
    		}
    	}
    	
    	// With no 401 entry, zero finished notes counts as a failure: a finishedCount of 0 gives
    	// OTHER, and a finishedCount of 2 gives SUCCEED with 2.
    	if (finishedCount == 0) {
            onConvertCompleted(CONVERT_ERROR_CODE.OTHER, finishedCount);
        } else {
            onConvertCompleted(CONVERT_ERROR_CODE.SUCCEED, finishedCount);
        }
    }
    
    /**
     * Uses mConvertNoteTaskId as it stands when the message fires; a failed check clears it and
     * ends the conversion as OTHER.
     */
    private void checkTaskProgress() {
    	CheckImportNoteProgressTask task = new CheckImportNoteProgressTask(mGroup.getGroupID(), 
    			mConvertNoteTaskId) {
    		
    		@Override
			protected void onFailed(Exception e) {
				mConvertNoteTaskId = null;
				onConvertCompleted(CONVERT_ERROR_CODE.OTHER, 0);
			}
    		
    		@Override
    		protected void onSucceed(JSONObject result) {
    			onTaskSucceed(result);
    		}
    	};
    	task.execute();
    }
    
    protected void prepareBeforeConvert() {
        mAllNoteToConvert = new ArrayList<NoteMeta>();
    }

    protected void cleanAfterConvert() {
        mAllNoteToConvert = null;
    }
    
    /**
     * Subclass hook for the outcome and the number of converted notes, which is 0 on every failure
     * path except the partial 401 case.
     */
    protected abstract void onConvertCompleted(CONVERT_ERROR_CODE result, int notesCount);
}
