/*
 * Takes a share bundle carrying a URL, makes sure stored authorization exists for the chosen weibo
 * service, shortens the URL through that service and opens the weibo share screen with the short
 * link. transfer starts the chain. When no auth record exists or a token refresh is due, it starts
 * an SSO login for a result, and onModuleResult saves that login and continues. The bundle, URL
 * and generator are kept in fields across these asynchronous steps and cleared once the share
 * screen starts, while a pending short-URL request is cancelled in onDestory.
 */
package com.youdao.note.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ShareToWeiboActivity2;
import com.youdao.note.activity2.SsoLoginActivity;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.data.LoginResult;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.FeedbackFragment;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.logic.AbsLogicModule;
import com.youdao.note.task.TaskManager;
import com.youdao.note.task.network.GetSinaShortUrlTask;
import com.youdao.note.task.network.GetWqqShortUrlTask;
import com.youdao.note.task.network.base.BaseHttpRequest;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.SinaSsoUtils;
import com.youdao.note.utils.social.WqqSsoUtils;
import com.youdao.note.yz.R;

public class WeiboShareTransferer extends AbsLogicModule implements
	ShareSchema.WB_BUNDLE_CONSTS {

    /**
     * Turns the shortened URL into the share text stored under bundle_text.
     */
    public interface ShortUrlTextGenerator{
	    public String generate(String shortUrl);
    }
	
	/**
	 * Sentinel meaning that no login request code was chosen for the auth type.
	 */
	private static final int INVALID_CODE = 324424;
	
	private final DataSource mDataSource;
	private final TaskManager mTaskmManager;
	
	// 原始数据
	private Bundle mBundle;
	private String mShareUrl;
	/**
	 * The request in flight; each callback clears it, so onDestory cancels only a request that is
	 * still pending.
	 */
	private BaseHttpRequest<?> mShortUrlTask;
	private ShortUrlTextGenerator mGenerator;
	
	/**
	 * 构造method
	 * @param parent
	 */
	public WeiboShareTransferer(AbsLogicModule parent){
		super(parent);
		mDataSource = YNoteApplication.getInstance().getDataSource();
		mTaskmManager = YNoteApplication.getInstance().getTaskManager();
	}
	
	public WeiboShareTransferer(YNoteFragment parent){
		super(parent);
		mDataSource = YNoteApplication.getInstance().getDataSource();
		mTaskmManager = YNoteApplication.getInstance().getTaskManager();
	}
	
	private void cleanTransfer(){
		mBundle = null;
		mShareUrl = null;
		mGenerator = null;
	}
	
	@Override
	public void onDestory() {
		if(mShortUrlTask != null) {
			mShortUrlTask.cancel();
			mShortUrlTask = null;
		}
		getYNoteActivity().dismissDialog(FeedbackFragment.LoadingDialog.class);
		super.onDestory();
	}
	
	/**
	 * A null bundle, or one without bundle_url, ends the flow silently, though the generator is
	 * still stored.
	 */
	public void transfer( Bundle bundle, ShortUrlTextGenerator generator, String authType){
		mBundle = bundle;
		mGenerator = generator;
		if (mBundle != null){
			mShareUrl = mBundle.getString("bundle_url");
			if (mShareUrl != null){
				prepareAuthInfo(authType);
			}
		}
	}

	private void prepareAuthInfo(String authType) {
		AuthMeta authMeta = mDataSource.getAuthMetaByType(authType);
		// A missing record or a due refresh sends the user to a verify-only login. Auth types
		// other than the two handled leave reqEventCode at the sentinel and return without doing
		// anything.
		if(authMeta == null || YNoteApplication.getInstance().isNeedRefreshToken()){
			int reqEventCode = INVALID_CODE;
			int sourceType = 0;
			if (AuthMeta.TYPE_WQQ.equals(authType)){
				sourceType = 3;
				reqEventCode = 24;
			}
			else if (AuthMeta.TYPE_SINA.equals(authType)){
				sourceType = 1;
				reqEventCode = 22;
			}

			if (reqEventCode == INVALID_CODE){
				return;
			}

			Intent intent = new Intent(getContext(), SsoLoginActivity.class);
			intent.putExtra("bundle_login_mode", sourceType);
			intent.putExtra("is_just_verify", true);
			intent.putExtra("is_modify_login_status", false);
			startActivityForResult(intent, reqEventCode);
		}
		else{
			convertToShortUrl(authMeta);
		}
	}
	
	@Override
	protected void onModuleResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 22:
		case 24:
			// Only a successful result with data continues. The login mode read back chooses which
			// util stores the result and returns the AuthMeta used for shortening; other modes are
			// ignored.
			if(Activity.RESULT_OK == resultCode && data!=null){
				LoginResult loginResult = (LoginResult) data.getSerializableExtra("logininfo");
				switch (loginResult.getLoginMode()) {
				case 1:
					convertToShortUrl(SinaSsoUtils.saveLoginResultToDB(loginResult, mDataSource));
					break;
				case 3:
					convertToShortUrl(WqqSsoUtils.saveLoginResultToDB(loginResult, mDataSource));
					break;
				}
			}
			break;
		}
		
		super.onModuleResult(requestCode, resultCode, data);
	};
		
	/**
	 * A loading dialog covers the request and is dismissed in the callback. A null url counts as
	 * failure and shows only a toast, leaving the fields uncleared; auth types not handled start
	 * nothing.
	 */
	private void convertToShortUrl(final AuthMeta authMeta) {
		final String authType = authMeta.getType();
		if (AuthMeta.TYPE_SINA.equals(authType)){
			getYNoteActivity().showDialog(FeedbackFragment.LoadingDialog.class);
			mShortUrlTask = mTaskmManager.getSinaShortUrl(authMeta.getAccessToken(), mShareUrl, new GetSinaShortUrlTask.GetSinaShortUrlRequestCallback() {
				@Override
				public void onGetSinaShortUrlFinished(final String url) {
					getYNoteActivity().dismissDialog(FeedbackFragment.LoadingDialog.class);
					mShortUrlTask = null;
					if( url == null ) {
	                    UIUtilities.showToast(getContext(), R.string.generating_short_link_failed);
					} else {
						startShareToWeiboActivity(url, authMeta);
					}
				}
			});
			
		} else if (AuthMeta.TYPE_WQQ.equals(authType)) {
			getYNoteActivity().showDialog(FeedbackFragment.LoadingDialog.class);
			// The Wqq request needs the app key and the open id as well as the token.
			mShortUrlTask = mTaskmManager.getWqqShortUrl(WqqSsoUtils.APP_KEY, authMeta.getAccessToken(), authMeta.getOpenId(), mShareUrl, new GetWqqShortUrlTask.GetWqqShortUrlRequestCallback() {
				@Override
				public void onWqqShortUrlFinished(String url) {
					getYNoteActivity().dismissDialog(FeedbackFragment.LoadingDialog.class);
					mShortUrlTask = null;
					if( url == null ) {
	                    UIUtilities.showToast(getContext(), R.string.generating_short_link_failed);
					} else {
						startShareToWeiboActivity(url, authMeta);
					}
				}
			});
		}
		
	}

	private void startShareToWeiboActivity(String url, AuthMeta authMeta) {
		// Replaces the long URL in the caller's bundle with the short one, adds the text and the
		// auth type, then sends it all as extras. cleanTransfer runs last because the bundle is
		// needed until the intent is built.
		mBundle.putString("bundle_url", url);
		if ( mGenerator != null){
			String text = mGenerator.generate(url);
			mBundle.putString("bundle_text", text);
		}
		mBundle.putString("bundle_authtype", authMeta.getType());
		Intent intent = new Intent(getContext(), ShareToWeiboActivity2.class);
		intent.putExtras(mBundle);
		startActivity(intent);
		cleanTransfer();
	}
}
