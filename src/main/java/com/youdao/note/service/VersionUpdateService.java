/*
 * Checks for a newer app version in the background and offers the user a dialog to install or
 * download it. The service acts only on CheckNewVersionAction: it runs CheckUpdateTask against the
 * application's auto-update URL. When the result reports a new version, it sends that result as a
 * local broadcast named NewVersionFound. compareVersion is a standalone helper that orders dotted
 * version strings. NotifyVersionUpdateDia shows the release notes, logs the user's choice, and
 * either installs a package that is already downloaded or starts a download.
 */
package com.youdao.note.service;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.task.network.CheckUpdateTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.L;
import com.youdao.note.utils.PkgDownloadUtils;
import com.youdao.note.yz.R;

import java.io.File;

public class VersionUpdateService extends IntentService {

    public static final String sCheckNewVersionAction = "CheckNewVersionAction";
    public static final String sNewVersionFound = "NewVersionFound";
    public static final String sNewVersionResult = "NewVersionResult";

    public VersionUpdateService() {
        super("VersionUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && sCheckNewVersionAction.equals(intent.getAction())) {
            checkUpdate();
        }
    }

    /**
     * A broadcast can only come from onSucceed; a NameNotFoundException is logged and produces no
     * broadcast.
     */
    private void checkUpdate() {
        try {
            CheckUpdateTask checkUpdateTask = new CheckUpdateTask(
                    YNoteApplication.getInstance().getAutoUpdateUrl()) {
                @Override
                public void onSucceed(final UpdateCheckResult updateCheckResult) {
                    updateResult(updateCheckResult);
                }
            };
            checkUpdateTask.syncExecute();
        } catch (final PackageManager.NameNotFoundException e) {
            L.e(this, "Faild to check version update.", e);
        }
    }

    /**
     * Sends a broadcast only when a newer version is found, so receivers never hear of an
     * up-to-date result.
     */
    private void updateResult(UpdateCheckResult updateCheckResult) {
        if (updateCheckResult.isNewVersionFoun()) {
            Intent i = new Intent(sNewVersionFound);
            i.putExtra(sNewVersionResult, updateCheckResult);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }


    /**
     * Returns the difference of the first unequal numeric parts, not just a sign: "1.10" against
     * "1.9" gives 10 - 9 = 1. An empty string sorts before a non-empty one.
     */
    public static int compareVersion(final String s1, final String s2) {
        int result = 0;
        if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
            return -1;
        } else if (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return 1;
        } else if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return 0;
        }
        try {
            final String[] arr1 = s1.split("\\.");
            final String[] arr2 = s2.split("\\.");
            for (int i = 0; i < arr1.length && i < arr2.length; i++) {
                result = Integer.valueOf(arr1[i]) - Integer.valueOf(arr2[i]);
                if (result != 0) {
                    return result;
                }
            }
            // When every shared part matches, the longer string ranks higher, so "1.2" against
            // "1.2.0" gives 2 - 3 = -1.
            result = arr1.length - arr2.length;
        } catch (Exception e) {
            L.e("compareVersion", e);
        }
        return result;
    }

    public static class NotifyVersionUpdateDia extends YNoteDialogFragment
            implements CheckBox.OnCheckedChangeListener, DialogInterface.OnClickListener {

        public static final String sShowTime = "show_time";
        public static final int sOnStart = 0; // 启动的时候提示
        public static final int sOnBackPressed = 1; // 退出的时候提示
        /**
         * Stays at sOnStart unless the arguments carry show_time.
         */
        private int mShowTime = 0;
        private CheckBox mNoNotify;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.version_update_notify, null, false);

            Bundle data = getArguments();
            if (data != null && data.containsKey(sShowTime)) {
                mShowTime = data.getInt(sShowTime);
            }

            mNoNotify = (CheckBox) v.findViewById(android.R.id.checkbox);
            if (mNoNotify != null) {
                mNoNotify.setOnCheckedChangeListener(this);
            }

            return new YNoteDialogBuilder(getActivity())
                    .setTitle(R.string.new_version_found_statement)
                    .setMessage(Html.fromHtml(mYNote.getKnownLastVersionFeature()))
                    .setView(v)
                    .setPositiveButton(R.string.update_at_once, this)
                    .setNegativeButton(R.string.close, this)
                    .create();
        }

        /**
         * When isNewVersion reports that the known version needs no download, the package saved at
         * the latest-package path is opened with the APK MIME type, which starts the installer.
         * Otherwise a download starts, and both the on-start and on-close reminders are marked as
         * given.
         */
        private void update() {
            final String knowVersion = mYNote.getKnownLastVersion();
            //判断当前是否已经下载过升级包
            if (!PkgDownloadUtils.isNewVersion(knowVersion)) {
                L.d(this, "already download, install it: " + knowVersion);
                String savePath = mYNote.getLastestYNotePkgPath();
                File file = new File(savePath);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                getActivity().startActivity(intent);
            } else {
                L.d(this, "start download in foreground : " + knowVersion);
                final String url = mYNote.getKnownLastVersionUpdateUrl();
                PkgDownloadUtils.startYNoteDownload(knowVersion, url, false, false);
                mYNote.setHasNotifyOnClose();
                mYNote.setHasNotifyOnStart();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked box turns update reminders off; unchecking it turns them back on.
            mYNote.setNotifyUpdate(!isChecked);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closing logs a never-remind event only when the box is checked, recorded as at
            // launch or at quit according to mShowTime. Updating always logs the press and then
            // calls update. Any other button value does nothing.
            switch (which) {
                case BUTTON_NEGATIVE:
                    if (mShowTime == sOnStart) {
                        if (mNoNotify.isChecked()) {
                            mYNote.getLogRecorder().addNeverRemindAtLaunch();
                        }
                    } else {
                        if (mNoNotify.isChecked()) {
                            mYNote.getLogRecorder().addNeverRemindAtQuit();
                        }
                    }
                    break;
                case BUTTON_POSITIVE:
                    if (mShowTime == sOnStart) {
                        mYNote.getLogRecorder().addPressUpdateAtLaunch();
                    } else {
                        mYNote.getLogRecorder().addPressUpdateAtQuit();
                    }
                    update();
                    break;
            }

        }
    }


}
