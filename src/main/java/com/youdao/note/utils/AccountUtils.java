/*
 * Gathers account-level helpers: a two-attempt server logout, purchase and unbind dialogs,
 * storage-quota and premium-status checks, and launching the premium settings screen. Logout is
 * the only instance-based part: callers set a LogoutCallBack, then call logout(), and the outcome
 * arrives later on that callback. The space check pairs shouldCheckSpaceStatus, which reads notify
 * flags from Configs, with checkSpaceStatus, which writes the notify date and, through the
 * dialog's check box, the opt-out flag and app version. getAndUpdateSeniorStat queries payment
 * status, stores it in the local UserMeta and sends a local broadcast so open screens can refresh.
 */
package com.youdao.note.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.AccountSwitchActivity;
import com.youdao.note.activity2.PreferenceActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.BindTeamData;
import com.youdao.note.data.PaymentStatus;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.task.TaskManager;
import com.youdao.note.task.network.AccountServerLogoutTask;
import com.youdao.note.task.network.QueryPaymentTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

import java.util.List;

public class AccountUtils implements Consts.DATA_TYPE, Consts.APIS{

	/**
	 * Intent extra set to true when PreferenceActivity is opened from one of the beSenior entry
	 * points.
	 */
	public static final String BE_SINIOE_USER = "be_senior_user";

	/**
	 * Local broadcast action sent by saveSeniorStat once the new premium status is stored.
	 */
	public static final String SENIOR_STAT_UPDATED = "senior_stat_updated";

	private static final boolean DISABLE_CHECK = false;

	/**
	 * Usage percentage of the quota at or above which checkSpaceStatus warns the user.
	 */
	private static final int					SPACE_LIMIT						= 95;

	/**
	 * Receives the final logout outcome; when null, results are only logged.
	 */
	private LogoutCallBack						mLogoutCallBack;

	public interface LogoutCallBack {
		void onLogoutSucceed();

		void onLogoutFailed();
	}
	
	public void setLogoutCallBack(LogoutCallBack logoutCallBack) {
		mLogoutCallBack = logoutCallBack;
	}

	/**
	 * Asynchronous; the result is delivered later through mLogoutCallBack, so set the callback
	 * first.
	 */
	public void logout() {
        logoutWithHttps();
	}

	private void logoutWithHttps() {
		final LogRecorder logRecorder = YNoteApplication.getInstance().getLogRecorder();
		final YNoteApplication ynoteApp = YNoteApplication.getInstance();
		// Sends the URS and device parameters from the log recorder, plus the app's pc and session
		// values, to the account reset endpoint.
		AccountServerLogoutTask logoutTask = new AccountServerLogoutTask(
				NetworkUtils.constructRequestUrl("login/acc/se/reset?product=YNOTE", true),
				logRecorder.getLoginUrsParameter() + logRecorder.getLoginDeviceParameter(),
				ynoteApp.getYNotePc(), ynoteApp.getYNoteSession()) {

			@Override
			protected void onSucceed(Boolean result) {
				L.d(this, "logout with https succeed");
				// A false result is handled like a failure: one more request is made; only true
				// reports success without a second attempt.
				if (result) {
					if (mLogoutCallBack != null) {
						mLogoutCallBack.onLogoutSucceed();
					}
				} else {
					logoutWithHttp();
				}
			}

			@Override
			protected void onFailed(Exception exception) {
				L.d(this, "logout with https failed");
				logoutWithHttp();
			}

		};
		logoutTask.execute();
	}

	/**
	 * Second and last attempt, with no further fallback, so its failure is what reaches
	 * onLogoutFailed.
	 */
	private void logoutWithHttp() {
		final LogRecorder logRecorder = YNoteApplication.getInstance().getLogRecorder();
		final YNoteApplication ynoteApp = YNoteApplication.getInstance();

		AccountServerLogoutTask loginTask = new AccountServerLogoutTask(
				NetworkUtils.constructRequestUrl("login/acc/se/reset?product=YNOTE", true),
				logRecorder.getLoginUrsParameter() + logRecorder.getLoginDeviceParameter(), ynoteApp.getYNotePc(),
				ynoteApp.getYNoteSession()) {
			@Override
			protected void onSucceed(Boolean result) {
				L.d(this, "logout retry with https succeed");
				// Success is reported here whatever Boolean the server returned.
				if (mLogoutCallBack != null) {
					mLogoutCallBack.onLogoutSucceed();
				}
			}

			@Override
			protected void onFailed(Exception exception) {
				L.d(this, "logout retry with https failed");
				if (mLogoutCallBack != null) {
					mLogoutCallBack.onLogoutFailed();
				}
			}
		};
		loginTask.execute();
	}

	/**
	 * 当前用户是否团队绑定
	 * @return
	 */
	public static boolean isCurrentAccountBinded() {
		// Returns true only when some bound team contains the current user and has at least two
		// user ids; for example team [A] gives false for user A, [A, B] gives true. An empty list
		// gives false.
		YNoteApplication ynoteApp = YNoteApplication.getInstance() ;
		String uesrId = ynoteApp.getUserId_2() ;
		List<BindTeamData> allBindTeam = ynoteApp.getDataSource().getAllBindAccount();
		for(int i =0;i<allBindTeam.size();i++){
			BindTeamData team = allBindTeam.get(i) ;
			if(team.isContainUser(uesrId))
				if(team.userIdList.size()>1) {
					return true;
				}
		}
		return false;
	}


	/**
	 * 对话框
	 */
	public static void showPurchaseDialog(Activity act, int resid, DialogInterface.OnClickListener purchaseListener, DialogInterface.OnClickListener iKnowListener) {
		YNoteApplication mYNote = YNoteApplication.getInstance();
		Resources res = mYNote.getResources();
		YNoteDialogBuilder builder = new YNoteDialogBuilder(act);
		builder.setMessage(res.getString(resid));
		builder.setPositiveButton(R.string.i_know, iKnowListener);
		builder.setNegativeButton(R.string.purchase_space_expansion_package, purchaseListener);
		builder.create().show();
	}

	/**
	 * 切换账号时的对话框
	 *
	 */
	public static void showPurDiaForSwitch(Activity act, DialogInterface.OnClickListener purchaseListener, DialogInterface.OnClickListener iKnowListener){
		showPurchaseDialog(act, R.string.account_switch_notice, purchaseListener, iKnowListener) ;
	}

	/**
	 * 绑定新账号和删除账号时的对话框
	 * @param act
	 * @param purchaseListener
	 * @param iKnowListener
	 */
	public static void showPurDiaForDeleteOrAdd(Activity act, DialogInterface.OnClickListener purchaseListener, DialogInterface.OnClickListener iKnowListener){
		showPurchaseDialog(act, R.string.account_switch_add_delete_notice, purchaseListener, iKnowListener) ;
	}

	/**
	 * 删除账号是确认的对话框
	 * @param act
	 * @param deleteListener
	 */
	public static void showDeleteConfirmDialog(Activity act, DialogInterface.OnClickListener deleteListener){
		YNoteApplication mYNote = YNoteApplication.getInstance();
		Resources res = mYNote.getResources();
		YNoteDialogBuilder builder = new YNoteDialogBuilder(act);
		builder.setMessage(res.getString(R.string.account_switch_delete_confirm));
		builder.setPositiveButton(R.string.unbind, deleteListener);
		// Cancel only dismisses; nothing is unbound unless deleteListener runs.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 启动账号切换界面
	 */
	public static void startAccountSwitchActivity(Activity act){
		Intent intent = new Intent(act, AccountSwitchActivity.class) ;
		act.startActivity(intent);
	}


	/**
	 * Makes sure a local GroupUserMeta row exists for the current user with the current user name
	 * before asking the task manager to refresh it from the server; a new row is built when none
	 * is stored.
	 */
	public static void pullGroupUserMetaAfterLogin() {
		YNoteApplication ynote = YNoteApplication.getInstance();
		DataSource dataSource = ynote.getDataSource();
		TaskManager taskManager = ynote.getTaskManager();
		GroupUserMeta groupUserMeta = dataSource.getGroupUserMetaById(ynote.getUserId_2());
		if (groupUserMeta == null) {
			groupUserMeta = new GroupUserMeta();
			groupUserMeta.setUserID(ynote.getUserId_2());
		}
		groupUserMeta.setName(ynote.getUserName());
		dataSource.insertOrUpdateGroupUserMeta(groupUserMeta);
		taskManager.refreshGroupUserMeta(groupUserMeta, true);
	}
	
	/**
	 * Returns false only while the stored version equals the running one and the user either opted
	 * out or was already warned today. The stored version defaults to the current one, so a fresh
	 * install counts as the same version. A new app version returns true even if the opt-out flag
	 * is still set, so upgrading re-enables the warning.
	 */
	public static boolean shouldCheckSpaceStatus() {
		String currentVersion = YNoteApplication.getInstance().getPackageVersionName();
		String recordVersion = Configs.getInstance().getString("space_over_notify_last_version", currentVersion);
		if (TextUtils.equals(currentVersion, recordVersion)) {
			if (Configs.getInstance().getBoolean("space_over_notify", false)) {
				return false;
			} else {
				String today = StringUtils.getDateWithoutHour(System.currentTimeMillis());
				String date = Configs.getInstance().getString("space_over_notify_date", null);
				if (TextUtils.equals(today, date)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean checkSpaceStatus(UserMeta userMeta, Activity act, boolean force) {
		if (userMeta != null) {
			// 超过用户空间限制
			if ((int) (userMeta.getUsedSpace() * 100L / userMeta.getQuotaSpace()) >= SPACE_LIMIT && force) {
				// Storing today's date makes shouldCheckSpaceStatus return false for the rest of
				// the day.
				Configs.getInstance().set("space_over_notify_date",
						StringUtils.getDateWithoutHour(System.currentTimeMillis()));
				showDialog(act, new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Opt-out and version are saved together so the opt-out lasts only until
						// the app version changes.
						Configs.getInstance().set("space_over_notify", isChecked);
						String currentVersion = YNoteApplication.getInstance().getPackageVersionName();
						Configs.getInstance().set("space_over_notify_last_version", currentVersion);
					}
				}, act.getString(R.string.space_over_95), "ExpansionFromSpace");
			}
		}
		// The result is false on every path; the dialog is the only effect.
		return false;
	}
	
	/**
	 * 用户点击成为高级用户时上传到高级用户界面
	 * @param context
	 */
	public static void beSenior(Context context) {
		// Unlike the two overloads below, this one opens the screen without checking
		// isPremiumEnable.
		Intent bs = new Intent(context, PreferenceActivity.class);
    	bs.setAction("com.youdao.note.setting.account");
    	bs.putExtra(BE_SINIOE_USER, true);
    	context.startActivity(bs);
	}
	/**
	 * 用户点击成为高级用户时上传到高级用户界面
	 * @param fragment
	 */
	public static void beSenior(YNoteFragment fragment, int requestCode) {
		// When premium is not enabled nothing happens.
		if (YNoteApplication.getInstance().isPremiumEnable()) {
			Intent bs = new Intent(fragment.getApplicationContext(), PreferenceActivity.class);
	    	bs.setAction("com.youdao.note.setting.account");
	    	bs.putExtra(BE_SINIOE_USER, true);
	    	// A requestCode of zero or less starts the screen without expecting a result.
	    	if (requestCode > 0) {
	    		fragment.startActivityForResult(bs, requestCode);
	    	} else {
	    		fragment.startActivity(bs);
	    	}
		}
	}
	
	/**
	 * 用户点击成为高级用户时上传到高级用户界面
	 * @param activity
	 */
	public static void beSenior(YNoteActivity activity, int requestCode) {
		if (YNoteApplication.getInstance().isPremiumEnable()) {
			Intent bs = new Intent(activity, PreferenceActivity.class);
			bs.setAction("com.youdao.note.setting.account");
			bs.putExtra(BE_SINIOE_USER, true);
			if (requestCode > 0) {
				activity.startActivityForResult(bs, requestCode);
			} else {
				activity.startActivity(bs);
			}
		}
	}

	private static void showDialog(final Activity act, CompoundButton.OnCheckedChangeListener listener, String info, final String entryfrom) {
		// The layout must hold a check box with id android.R.id.checkbox; if it is absent the
		// dialog still shows but the opt-out cannot be recorded.
		View view = LayoutInflater.from(act).inflate(R.layout.version_update_notify, null, false);
		CheckBox noNotify = (CheckBox) view.findViewById(android.R.id.checkbox);
		if (noNotify != null) {
			noNotify.setOnCheckedChangeListener(listener);
		}

		final YNoteDialogBuilder builer = new YNoteDialogBuilder(act);
		builer.setMessage(info).setView(view)
		.setPositiveButton(R.string.be_senior, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Records the entry source before opening the premium screen; the negative button
				// just closes the dialog.
				YNoteApplication.getInstance().getLogRecorder().addTime(entryfrom);
				beSenior(act);
			}
		}).setNegativeButton(R.string.i_know, null).show();
	}
	
	public static void getAndUpdateSeniorStat(final DataSource dataSource, final boolean asyn) {
		getAndUpdateSeniorStat(dataSource, asyn, null);
	}
	
	public interface UpdateSeniorStatListener {
		void onUpdateFinished();
	}
	
	/**
	 * asyn picks between background execution and syncExecute on the calling thread. The listener
	 * runs after both success and failure, and on success only after the status is saved.
	 */
	public static void getAndUpdateSeniorStat(final DataSource dataSource, final boolean asyn, 
			final UpdateSeniorStatListener listener) {
		QueryPaymentTask task = new QueryPaymentTask() {
			@Override
			protected void onSucceed(PaymentStatus result) {
				super.onSucceed(result);
				saveSeniorStat(dataSource, result);
				if (listener != null) {
					listener.onUpdateFinished();
				}
			}
			
			@Override
			protected void onFailed(Exception exception) {
				super.onFailed(exception);
				if (listener != null) {
					listener.onUpdateFinished();
				}
			}
		};
		if (asyn) {
			task.execute();
		} else {
			task.syncExecute();
		}
	}

	/**
	 * Nothing is stored or broadcast when there is no local UserMeta.
	 */
	private static void saveSeniorStat(final DataSource dataSource, PaymentStatus paymentStatus) {
		UserMeta userMeta = dataSource.getUserMeta();
		if (userMeta != null) {
			userMeta.setIsSeniorAccount(paymentStatus.isPU());
			userMeta.setSeniorAccountDeadLine(paymentStatus.end);
			dataSource.insertOrUpdateUserMeta(YNoteApplication.getInstance().getUserId_2(), userMeta);
			
			Intent intent = new Intent(SENIOR_STAT_UPDATED);
			LocalBroadcastManager.getInstance(YNoteApplication.getInstance()).sendBroadcast(intent);
		}
	}
	
	/**
	 * True when the premium deadline is still ahead but less than seven days away; with the
	 * deadline at now plus three days it is true, at now plus eight days or already past it is
	 * false.
	 */
	public static boolean checkVipExpireStateInSevenDays() {
		long vipExpireTime = YNoteApplication.getInstance().getDataSource().getUserMeta().getSeniorAccountDeadLine();
		// 7 days in milliseconds
		long DayInterval = 604800000L;
		long currentTime = System.currentTimeMillis();
		return (currentTime < vipExpireTime && currentTime > vipExpireTime - DayInterval);
	}
}
