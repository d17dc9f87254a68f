/*
 * Receives WeChat payment results: onCreate hands the launch intent to the SDK, which calls back
 * onReq or onResp. A successful payment (type 5, ERR_OK) stores result code 0 in the WXPayResult
 * singleton, logs pay counters, then reloads the user's metadata from the server behind a progress
 * dialog. The activity finishes only when that task ends. A communication error stores 1 and shows
 * a failure toast. Every other outcome finishes at once.
 */
package com.youdao.note.yz.wxapi;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.UserMeta;
import com.youdao.note.log.LogType;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.yz.R;

public class WXPayEntryActivity extends YNoteActivity implements IWXAPIEventHandler{

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXUtils.getIWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.getType()) {
			// payment response
			case 5:
				// This branch breaks only after getUserMeta, so the activity stays open until the
				// task's callbacks finish it. A user cancel or any other error code sets no result
				// code and falls through to finish.
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					WXUtils.WXPayResult.getInstance().setResultCode(0);
                    mLogRecorder.addExpansionPayTimes();
                    mLogReporter.addLog(LogType.ACTION, "ExpansionPay");
					mLogRecorder.addTime("WechatPayTimes");
					mLogReporter.addLog(LogType.ACTION, "WechatPay");
					getUserMeta();
					break;
				} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
					WXUtils.WXPayResult.getInstance().setResultCode(1);
					UIUtilities.showToast(WXPayEntryActivity.this, R.string.pay_failed);
				}
				// falls through
			default:
				finish();
				break;
		}
	}

	private void getUserMeta(){
        showProgress();
        // On success the fresh UserMeta is saved under the current user id before the success
        // toast. On failure the dialog closes and the activity finishes without a toast, though
        // result code 0 has already been stored.
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask(){
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                WXPayEntryActivity.this.hideProgress();
				WXPayEntryActivity.this.finish();
            }

            @Override
            protected void onSucceed(UserMeta result) {
                super.onSucceed(result);
				WXPayEntryActivity.this.hideProgress();
                WXPayEntryActivity.this.mDataSource.insertOrUpdateUserMeta(WXPayEntryActivity.this.mYNote.getUserId_2(), result);
                UIUtilities.showToast(WXPayEntryActivity.this, R.string.pay_ok);
				WXPayEntryActivity.this.finish();
            }
        };
        getUserMetaTask.execute();
    }

	private void showProgress(){
        mDialog = new YNoteProgressDialog(this);
        mDialog = YNoteProgressDialog.show(this,null, getString(R.string.loading_page));
    }

	private void hideProgress(){
        // The null check covers a hide call before any dialog was shown.
        if(mDialog != null)
			mDialog.dismiss();
    }
}
