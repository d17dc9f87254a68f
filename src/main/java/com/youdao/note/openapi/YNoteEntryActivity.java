/*
 * Translucent entry point that third-party apps launch with a request type extra. onCreate first
 * handles unsaved notes. Only intents whose flags are exactly NEW_TASK|MULTIPLE_TASK and that pass
 * YNoteSDKUtils.userVerification reach handleIntent; any other flag set just launches the main
 * app. handleIntent forwards the request by type to the login, main, text note, single note or
 * note saving screen. The activity finishes at once except for type 5, where a login result can
 * come back to onActivityResult, which starts a sync, broadcasts its progress and then finishes.
 */
package com.youdao.note.openapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.ThirdPartyNoteSavingActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.task.Syncer;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;

public class YNoteEntryActivity extends YNoteActivity {
	/**
	 * Compared with != against the whole flag word, so an intent carrying any extra flag, or only
	 * one of these two, fails the check.
	 */
	public static final int sIntentFlag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the translucent, title-less theme is in place before any
        // view is built.
        super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        
        mYNote.handleUnSavedNotes();
        
        // A failure while hiding the action bar is only logged, so it cannot stop the request from
        // being handled.
        try {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Intent intent = getIntent();
        if (intent.getFlags() != sIntentFlag) {
            LaunchUtils.launchYoudaoNote(this, true);
        } else if (YNoteSDKUtils.userVerification(intent)) {
            handleIntent(intent);
        }
        
        if (checkShouldFinish()) {
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        Bundle data = intent.getExtras();
        // The type picks the target; a missing key gives 0, which falls to the default branch and
        // is treated as a note to save.
        int type = data.getInt("com.yodao.note.openapi.message.type");
        L.i(this, "handle request : " + type);
        switch (type) {
        case 5:
        	// 只启动YNote
        	if (!mYNote.isLogin()) {
	            Intent login = new Intent(this, LoginActivity.class);
	            startActivityForResult(login, ActivityConsts.REQUEST_CODE.LOGIN);
	        } else {
                Intent home = new Intent(this, MainActivity.class);
                startActivity(home);
	        }
            break;
        case 3:
			// 新建笔记
			intent.setClass(this, TextNoteActivity.class);
			// setFlags replaces the caller's NEW_TASK|MULTIPLE_TASK word with NEW_TASK alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("com.youdao.note.action.CREATE_CREATE_TEXT_FROM_THIRD_PARTY");
			intent.putExtra("shouldPutOnTop", shouldPutOnTop());
			startActivity(intent);
			break;
        case 6:
            String noteid = data.getString("noteId");
            // Nothing opens without a noteId extra; the activity still finishes because the type
            // is not 5.
            if (!TextUtils.isEmpty(noteid)) {
                Intent open = new Intent(this, SingleNoteActivity.class);
                open.putExtra("noteid", noteid);
                open.putExtra("shouldPutOnTop", shouldPutOnTop());
                startActivity(open);
            }
            break;
        default:
			// Every type other than 3, 5 and 6 lands here, with the caller's extras intact.
			intent.setClass(this, ThirdPartyNoteSavingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("com.youdao.note.openapi.THIRD_PARTY_SEND_NOTE");
			intent.putExtra("shouldPutOnTop", shouldPutOnTop());
    		overridePendingTransition(0, 0);
			startActivity(intent);
			break;
        }
    }
    
    @Override
    public boolean shouldPutOnTop() {
        // Passed as the shouldPutOnTop extra to the screens opened for type 3, type 6 and the
        // default case.
        return false;
    }
    
    private boolean checkShouldFinish() {
        // Reads the original intent, so for an unverified or wrongly flagged launch a missing type
        // gives 0 and the activity finishes.
        int type = getIntent().getIntExtra("com.yodao.note.openapi.message.type", 0);
        return type != 5;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ActivityConsts.REQUEST_CODE.LOGIN:
			// A successful login syncs, and the listener broadcasts start and then finished with
			// result true. Any other result broadcasts cancel with result false, and both paths
			// finish the activity.
			if (resultCode == RESULT_OK) {
				// 登录成功
				mSyncManager.startSync(false, new Syncer.SyncListener() {
                    @Override
                    public void onSyncStart(boolean isManual) {
                        Intent intent = new Intent("com.youdao.note.sync.start");
                        sendBroadcast(intent);
                    }
                    
                    @Override
                    public void onSyncEnd() {
                        Li("send sync finished after login");
                        Intent intent = new Intent("com.youdao.note.sync.finished");
                        intent.putExtra("com.youdao.note.sync.result", true);
                        sendBroadcast(intent);
                    }
                });
			} else {
			    Intent intent = new Intent("com.youdao.note.sync.cancel");
                intent.putExtra("com.youdao.note.sync.result", false);
                sendBroadcast(intent);
			}
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
}
