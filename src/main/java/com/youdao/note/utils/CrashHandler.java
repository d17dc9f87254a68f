/*
 * Installs itself as the process-wide default uncaught-exception handler while keeping the
 * previous one, then on a crash counts it, logs the full stack trace, starts a crash report and
 * waits briefly for it before choosing how the process ends. init must be called first because it
 * supplies the LogRecorder used on every crash. onExceptionRestartHomeActivity arms a relaunch of
 * MainActivity; setDBDowngradeCrash makes the handler show a can't-downgrade toast and drop that
 * relaunch. Otherwise a registered callback or a process kill ends the crash.
 */
package com.youdao.note.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.yz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

	private LogRecorder									mLogRecorder				= null;
	private Thread.UncaughtExceptionHandler				mDefaultHandler;
	private PendingIntent								mIntent						= null;
	private CrashHandleCallBack							mCallBack					= null;
	private boolean										mIsDBDowngradeCrash			= false;

	public interface CrashHandleCallBack {
		public void crashCallBack();
	}

	public void setCallBack(CrashHandleCallBack cb) {
		mCallBack = cb;
	}

	/**
	 * The previous handler is kept so crashes can still be passed on to it.
	 */
	public void init(LogRecorder logRecorder) {
		mLogRecorder = logRecorder;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent; NEW_TASK with CLEAR_TASK relaunches
	 * into a fresh task.
	 */
	public void onExceptionRestartHomeActivity() {
		Intent intent = new Intent(YNoteApplication.getInstance().getBaseContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent = PendingIntent.getActivity(
				YNoteApplication.getInstance().getBaseContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mLogRecorder.addCrashTimes();
		LogReporter.getInstance().addLog(LogType.ACTION, "Crash");
		// A downgrade crash shows the toast and clears the restart intent so the app is not
		// relaunched into the same failure.
		if (mIsDBDowngradeCrash) {
			dbDownGradeToastExit();
			mIntent = null;
		}
		// handleException returns true for any non-null throwable, so this first branch is only
		// taken for a null one.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else if (mIntent != null) {
			AlarmManager mgr = (AlarmManager) YNoteApplication.getInstance()
					.getSystemService(Context.ALARM_SERVICE);
			// The alarm fires 200 ms later, after System.exit(2) has ended this process, which
			// restarts the app.
			mgr.set(AlarmManager.RTC,
					System.currentTimeMillis() + 200L,
					mIntent);
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
			System.exit(2);
		} else if (mCallBack != null) {
			mCallBack.crashCallBack();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
			System.exit(1);
		}
	}

	private boolean handleException(Throwable ex) {
		boolean res = false;
		if (null != ex) {
			L.e(this, ex);
			saveCrashInfo2File(ex);
			// The flag is cleared before the report thread starts; the loop below waits until it
			// becomes true again.
			OpLogRecorder.crReportAvaiable = false;
			new Thread() {
				public void run() {
					try {
						mLogRecorder.crashReport(false);
					} catch (Exception e) {
					}
				};
			}.start();
			// Polls every 100 ms and gives up after 31 sleeps, about 3.1 seconds, so a slow report
			// cannot hold the crash forever.
			int count = 0;
			int maxTime = 30;
			try {
				while (!OpLogRecorder.crReportAvaiable) {
					Thread.sleep(100);
					count++;
					if (count > maxTime)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			res = true;
		}

		return res;
	}

	private void saveCrashInfo2File(Throwable ex) {
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			// Appends the trace of each nested cause in turn until the chain ends.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String errorLogString = writer.toString();
			mLogRecorder.crashLogPrint("\n" + errorLogString + "\n\n");
		} catch (Exception e) {
		}
	}

	public void setDBDowngradeCrash() {
		mIsDBDowngradeCrash = true;
	}

	public void dbDownGradeToastExit() {
		// A Looper is prepared on a new thread so the toasts can be posted; the calling thread
		// then sleeps two seconds so they appear before the process ends.
		new Thread() {
			public void run() {
				Looper.prepare();
				UIUtilities
						.showToast(YNoteApplication.getInstance(),
								R.string.cant_downgrade, true);
				UIUtilities
						.showToast(YNoteApplication.getInstance(),
								R.string.cant_downgrade, true);
				UIUtilities
						.showToast(YNoteApplication.getInstance(),
								R.string.cant_downgrade, true);
				Looper.loop();
			}
		}.start();
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}
	}
}
