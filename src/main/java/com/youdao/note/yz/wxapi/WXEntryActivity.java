/*
 * Receives callbacks from the WeChat SDK. Both the launch intent and later intents go to the SDK,
 * which calls onReq for requests coming from WeChat and onResp for the results of shares and login
 * authorization. Each callback returns to the app through LaunchUtils and then finishes, so the
 * activity shows no screen of its own. A code from a successful login is stored in the shared
 * WXGetCodeResult singleton for other code to read. Umeng page tracking runs only while logging is
 * enabled.
 */
package com.youdao.note.yz.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.yz.R;

public class WXEntryActivity extends YNoteActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	private WXUtils.WXGetCodeResult mWXGetCodeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned here because onResume and onPause read it to check whether logging is enabled.
		mYNote = YNoteApplication.getInstance();
		api = WXUtils.getIWXAPI();
		WXUtils.getIWXAPI().handleIntent(getIntent(), this);

		// Passing zero for both animations lets this pass-through activity open with no visible
		// transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mYNote.uMengLogEnabled()) {
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mYNote.uMengLogEnabled()) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later calls to getIntent return the new intent instead of the launch
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		L.d(this, "WXEntryActivity onReq type: " + req.getType());
		switch (req.getType()){
			// message request coming from WeChat
			case 3:
				// Only incoming WeChat requests pass true to launchYoudaoNote. Every other request
				// type just finishes.
				launchPreviousTask(true);
				break;
			default:
				break;
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		L.d(this, "WXEntryActivity onResp type: " + resp.getType());

		// 2: message sent to WeChat, 1: login authorization
		if (resp.getType() == 2) {
			// Only a cancel or a success returns to the app. Any other error code just finishes
			// with no toast.
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					launchPreviousTask(false);
					break;
				case BaseResp.ErrCode.ERR_OK:
					UIUtilities.showToast(WXEntryActivity.this, R.string.share_succ);
					launchPreviousTask(false);
					break;
				default:
					break;
			}
		}
		else if (resp.getType() == 1) {
			L.d(WXEntryActivity.this, "weixin login: onResp");
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					launchPreviousTask(false);
					break;
				case BaseResp.ErrCode.ERR_OK:
					String code = ((SendAuth.Resp) resp).code;
					// A null or empty code is not stored, but the app is still relaunched.
					if (code != null && !code.isEmpty()) {
						L.d(WXEntryActivity.this, "weixin login code received");
						mWXGetCodeResult = WXUtils.WXGetCodeResult.getInstance();
						mWXGetCodeResult.setLoginCode(code);
					}
					launchPreviousTask(false);
					break;
				default:
					break;
			}
		}
		finish();
	}

	private void launchPreviousTask(boolean startAnyWay) {
	  LaunchUtils.launchYoudaoNote(this, startAnyWay);
    }
}
