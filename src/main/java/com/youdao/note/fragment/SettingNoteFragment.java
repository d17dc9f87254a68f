/*
 * Builds the note settings screen: onActivityCreated wires the setting rows once through the
 * initViewsFor helpers, and onResume refreshes the parts that can change. On resume it sets
 * login-dependent visibility, the font, cache and image-quality labels and the status-bar shortcut
 * switch from the app object mYNote. While the fragment is resumed it listens to Configs
 * preference changes, so the cache size label follows the "cache_size" value that the background
 * clear task resets to zero. Image quality is picked in the nested ImageUploadQualitySelect
 * dialog, which hands each choice back to this fragment, found by its class-name tag. Clicks from
 * several rows share the single onClick(View) switch, keyed by view id.
 */
package com.youdao.note.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.note.activity2.AppRecActivity;
import com.youdao.note.activity2.BindToWeiboSyncCollectionActivity;
import com.youdao.note.activity2.PreferenceActivity;
import com.youdao.note.activity2.ShareAccountManageActivity;
import com.youdao.note.activity2.SingleWebViewActivity;
import com.youdao.note.datasource.Configs;
import com.youdao.note.fragment.dialog.NeedLoginDialog;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.dialog.YDocDialogBuilder;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.utils.CacheCleaner;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.PkgDownloadUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.v4.ttnotepad.TTImportActivity;
import com.youdao.note.yz.R;

import java.text.DecimalFormat;

public class SettingNoteFragment extends YNoteFragment implements OnClickListener, DialogInterface.OnClickListener {
    /**
     * Sections shown only while logged in; showViewsRelyOnLogin switches each of them between
     * VISIBLE and GONE on every resume.
     */
    private static final int[] changeableViewsId = { R.id.sync_setting, R.id.advanced_setting, R.id.cache_setting };

    private static final long MIN_CACHE_SIZE = 1024 * 1024;

    private View mSyncSettingViews = null;

    private View mUploadImageQuality = null;

    private TextView mUploadImageQualityTips = null;

    private TextView mUsedFontTips = null;

    /**
     * Status-bar shortcut switch. updateStatusBarState overwrites its checked state from the
     * active notifications, so it must already be bound by initViewsForShortcutSetting, which runs
     * in onActivityCreated before onResume.
     */
    private YNotePreference mShortcutSettingViews;

    /**
     * Clear-cache row. updateCacheSettingViews makes it unclickable while the stored cache size is
     * zero.
     */
    private View mCacheTextView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_setting_note, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the rows and listeners once; the per-resume refresh in onResume relies on the
        // fields set here.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        showViewsRelyOnLogin();
        updateViews();
        updateStatusBarState();

        // Registered in onResume and removed in onPause, so cache-size changes update the label
        // only while the screen is in front.
        Configs.getInstance().registeSP(mConfigListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Configs.getInstance().unregisterSP(mConfigListener);
    }

    /**
     * Reads the real status bar rather than the stored preference. If an active notification of
     * this app has the id R.string.app_name, the shortcut counts as shown. Both the stored flag
     * and the switch are set to match, and the result is returned so the switch listener can
     * detect a failed enable.
     */
    private boolean updateStatusBarState() {
        boolean startedNotification = false;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
        // A null array is treated as no active notifications.
        int len = notifications == null ? 0 : notifications.length;
        for(int ii=0; ii<len; ii++) {
            StatusBarNotification notification = notifications[ii];
            if(notification.getId() == R.string.app_name) {
                mYNote.setNotificationShortCutChecked(true);
                startedNotification = true;
                mShortcutSettingViews.setChecked(true);
                return startedNotification;
            }
        }
        mYNote.setNotificationShortCutChecked(false);
        mShortcutSettingViews.setChecked(false);
        return startedNotification;
    }

    private void showViewsRelyOnLogin() {
        // When logged out, the sync, advanced and cache sections are GONE, so they keep no space
        // in the layout.
        int state = mYNote.isLogin() ? View.VISIBLE : View.GONE;
        for (int viewId : changeableViewsId) {
            findViewById(viewId).setVisibility(state);
        }
    }

    /**
     * Each helper binds one layout section. Values that can change between visits are mostly
     * filled later by updateViews on resume, not here.
     */
    private void initViews() {
        initViewsForSyncSetting();
        initViewsForBasicSetting();
        initViewsForShortcutSetting();
        initViewsForAdvancedSetting();
        initViewsForCacheSetting();
        initViewsForImageSetting();
        initViewsForAppRecommend();
        initViewsForOtherSetting();
    }

    private void updateViews() {
        updateBasicSettingViews();
        updateCacheSettingViews();
        updateImageSettingViews();
    }

    /**
     * The wifi-only switch is enabled only while auto sync is on, both at setup and whenever auto
     * sync is toggled.
     */
    private void initViewsForSyncSetting() {
        mSyncSettingViews = findViewById(R.id.sync_setting);
        YNotePreference autoSync = (YNotePreference) mSyncSettingViews.findViewById(R.id.auto_sync);
        final YNotePreference syncUnderWifi = (YNotePreference) mSyncSettingViews.findViewById(R.id.only_wifi);
        autoSync.setTitle(R.string.auto_sync);
        autoSync.setChecked(mYNote.isAutoSyncEnable());
        autoSync.setOnCheckedListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning auto sync on stores the period "15" and restarts the sync timer with the
                // same 15. Turning it off stores "-1" and stops auto sync.
                if (isChecked) {
                    syncUnderWifi.setEnabled(isChecked);
                    mYNote.setAutoSyncPeriod("15");
                    syncUnderWifi.setEnabled(true);
                    mYNote.getSyncManager().resetTime(15);
                } else {
                    syncUnderWifi.setEnabled(false);
                    mYNote.setAutoSyncPeriod("-1");
                    mYNote.getSyncManager().stopAutoSync();
                }
            }
        });

        syncUnderWifi.setTitle(R.string.auto_sync_wifi_only);
        syncUnderWifi.setChecked(mYNote.syncOnlyUnderWifi());
        syncUnderWifi.setOnCheckedListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mYNote.setSyncOnlyUnderWifi(isChecked);
            }
        });

        // The initial enabled state follows the stored auto-sync flag, the same rule the listener
        // applies on toggle.
        syncUnderWifi.setEnabled(mYNote.isAutoSyncEnable());
    }

    /**
     * The font row's tips text is filled later by updateBasicSettingViews. A click clears the
     * never-used flag and opens PreferenceActivity with the font-setting action and entry_from set
     * to setting_fragment.
     */
    private void initViewsForBasicSetting() {
        View basicViews = findViewById(R.id.basic_setting);

        View fontSettingView = basicViews.findViewById(R.id.font_setting);
        TextView fontSettingItem = (TextView) fontSettingView.findViewById(R.id.text);
        fontSettingItem.setText(R.string.font_setting);
        mUsedFontTips = (TextView) fontSettingView.findViewById(R.id.tips);

        fontSettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mYNote.setIsFontSettingNeverUse(false);

                Intent intent = new Intent(getYNoteActivity(), PreferenceActivity.class);
                intent.setAction("com.youdao.note.setting.font_setting");
                intent.putExtra("entry_from", "setting_fragment");
                startActivity(intent);
            }
        });
    }

    private void initViewsForShortcutSetting() {
        View shortcutSettingViews = findViewById(R.id.shortcut_setting);
        
        mShortcutSettingViews = 
                (YNotePreference) shortcutSettingViews.findViewById(R.id.bar_shortcut);
        mShortcutSettingViews.setTitle(R.string.notification_shortcut_setting);
        mShortcutSettingViews.setOnCheckedListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is written and the notification updated first, and then
                // updateStatusBarState re-reads the status bar. If the switch was turned on but no
                // matching notification is active, that call has already reset the switch to
                // unchecked, and the dialog reports the failure.
                mYNote.setNotificationShortCutChecked(isChecked);
                mYNote.updateNotificationShortCut();
                if (isChecked && !updateStatusBarState()) {
                    new YDocDialogBuilder(getYNoteActivity())
                    .setMessage(R.string.set_status_bar_failed)
                    .setPositiveButton(R.string.ok, null)
                    .show(getFragmentManager());
                }
            }
        });
        
        View shortcutLaucher = shortcutSettingViews.findViewById(R.id.laucher_shortcut);
        TextView shortcutLauncherItem = (TextView) shortcutLaucher.findViewById(R.id.text);
        shortcutLauncherItem.setText(R.string.shortcut_setting);
        // The launcher shortcut row is handled by the shared onClick(View) under
        // R.id.laucher_shortcut.
        shortcutLaucher.setOnClickListener(this);
    }

    /**
     * Offline notebooks and share accounts go through the shared onClick(View). The two remaining
     * rows check network availability first, and when offline they show a network error toast
     * instead of opening their screen.
     */
    private void initViewsForAdvancedSetting() {
        View AdvanceSettingViews = findViewById(R.id.advanced_setting);
        View offlineView = AdvanceSettingViews.findViewById(R.id.offline_notebook);
        TextView offlineTextView = (TextView) offlineView.findViewById(R.id.text);
        offlineTextView.setText(R.string.offline_notebook);
        
        offlineView.setOnClickListener(this);
        
        View shareAccount = AdvanceSettingViews.findViewById(R.id.share_account);
        TextView shareAccountTextView = (TextView) shareAccount.findViewById(R.id.text);
        shareAccountTextView.setText(R.string.share_account_manage);
        
        shareAccount.setOnClickListener(this);
        
        View bindToWeibo = AdvanceSettingViews.findViewById(R.id.bind_to_weibo_area);
        TextView bindToWeiboTextView = (TextView) bindToWeibo.findViewById(R.id.text);
        bindToWeiboTextView.setText(R.string.bind_to_weibo);
        bindToWeibo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mYNote.isNetworkAvailable()) {
                    Intent it = new Intent(getYNoteActivity(), BindToWeiboSyncCollectionActivity.class);
                    getYNoteActivity().startActivity(it);
                } else {
                    Toast.makeText(getYNoteActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        View guardSaveToWX = AdvanceSettingViews.findViewById(R.id.guard_how_to_save_to_wx_area);
        TextView guardSaveToWXTextView = (TextView) guardSaveToWX.findViewById(R.id.text);
        guardSaveToWXTextView.setText(R.string.guard_how_to_save_to_wx);
        guardSaveToWX.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mYNote.isNetworkAvailable()) {
                    Intent it = new Intent(getYNoteActivity(), SingleWebViewActivity.class);
                    String title = getYNoteActivity().getResources().
                            getString(R.string.guard_how_to_save_to_wx);
                    // The web view screen receives its title and page address through the
                    // key_title and key_url extras.
                    it.putExtra("key_title", title);
                    it.putExtra("key_url", "http://help.example/wechat-fav.html");
                    getYNoteActivity().startActivity(it);
                } else {
                    Toast.makeText(getYNoteActivity(),
                        R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initViewsForImageSetting() {
        View images = findViewById(R.id.image_setting);
        mUploadImageQuality = images.findViewById(R.id.image_quality);
        TextView qualityTextView = (TextView) mUploadImageQuality.findViewById(R.id.text);
        qualityTextView.setText(R.string.upload_photo_size_setting);
        mUploadImageQualityTips = (TextView) mUploadImageQuality.findViewById(R.id.tips);

        // Only opens the dialog; the chosen value comes back through this fragment's
        // onClick(DialogInterface, int).
        mUploadImageQuality.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openQualityMenu();
            }
        });
    }

    private void initViewsForCacheSetting() {
        View cacheViews = findViewById(R.id.cache_setting);
        mCacheTextView = cacheViews.findViewById(R.id.clear_cache);
        mCacheTextView.setOnClickListener(this);
    }

    /**
     * The app recommendation section is shown only when the app reports it enabled. Otherwise it
     * is GONE and its row gets no listener.
     */
    private void initViewsForAppRecommend() {
        View appRecommendViews = findViewById(R.id.app_recommend);
        if(mYNote.isAppRecommendEnabled()) {
            appRecommendViews.setVisibility(View.VISIBLE);
            View appRec = appRecommendViews.findViewById(R.id.app_rec);
            TextView appRecText = (TextView)appRec.findViewById(R.id.text);
            appRecText.setText(R.string.app_rec_title);
            appRec.setOnClickListener(this);
        } else {
            appRecommendViews.setVisibility(View.GONE);
        }
    }

    /**
     * The import section is made visible only when the given package is installed. Otherwise its
     * visibility stays as the layout defines it and its row gets no listener.
     */
    private void initViewsForOtherSetting() {
        View ttnotepadViews = findViewById(R.id.ttnotepad_setting);
        if(PkgDownloadUtils.isPackageInstalled("com.huawei.android.dsm.notepad")) {
            ttnotepadViews.setVisibility(View.VISIBLE);
            View ttImport = ttnotepadViews.findViewById(R.id.ttnotepad_import);
            TextView ttImportText = (TextView)ttImport.findViewById(R.id.text);
            ttImportText.setText(R.string.tt_import_entry);
            ttImport.setOnClickListener(this);
        }
    }

    /**
     * Single-choice dialog for upload image quality. It has no handling of its own: it looks up
     * the SettingNoteFragment by its simple class name tag and forwards each click to it. The
     * settings fragment must therefore be added under that tag for a choice to take effect.
     */
    public static class ImageUploadQualitySelect extends YNoteDialogFragment implements
                    DialogInterface.OnClickListener {
        /**
         * 可选的图片质量值，下标与选项列表对应
         */
        public static final int[] sQualitys = {4, 3, 2, 1};

        /**
         * Index one past the four quality entries; the fragment's onClick ignores a click carrying
         * this index.
         */
        public static final int CANCEL_ITEM = 4;

        public ImageUploadQualitySelect() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] array = getResources().getStringArray(R.array.image_quality_entries);
            YNoteDialogBuilder builder = new YNoteDialogBuilder(getActivity());
            // The preselected index is sQualitys.length minus the stored quality, which inverts
            // the table. Quality 4 gives index 0 and quality 1 gives index 3, so sQualitys[index]
            // equals the stored quality.
            builder.setSingleChoiceItems(YNoteFontManager.getSpannableStringArray(array), sQualitys.length
                            - mYNote.getImageQuality(), this);
            builder.setNegativeButton(YNoteFontManager.getSpannableString(getString(R.string.cancel)), null);
            builder.setTitle(YNoteFontManager.getSpannableString(getResources().getString(
                            R.string.note_image_upload_quality)));
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The target is resolved at click time through the fragment manager; if no fragment
            // carries that tag, the click is dropped.
            DialogInterface.OnClickListener mOnClickListener =
                    (DialogInterface.OnClickListener) getFragmentManager().findFragmentByTag(
                            SettingNoteFragment.class.getSimpleName());
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
        }
    }

    private void openQualityMenu() {
        showDialog(ImageUploadQualitySelect.class);
    }

    /**
     * Receives the index forwarded by ImageUploadQualitySelect and maps it through sQualitys; for
     * example, index 1 stores quality 3. It then refreshes the tips label and dismisses the
     * dialog. The index CANCEL_ITEM leaves everything unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != ImageUploadQualitySelect.CANCEL_ITEM) {
            mYNote.setImageQuality(ImageUploadQualitySelect.sQualitys[which]);
            updateImageSettingViews();
            dismissDialog(ImageUploadQualitySelect.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.laucher_shortcut:
            mYNote.setIsShortcutSettingNeverUse(false);
            LaunchUtils.onShortcutSettingClick(mYNote, getActivity());
            break;
        case R.id.offline_notebook:
            // Offline notebooks need a login; without one, NeedLoginDialog is shown instead of the
            // screen.
            if (!mYNote.isLogin()) {
                showDialog(NeedLoginDialog.class);
            } else {
                Intent intent = new Intent(getYNoteActivity(), PreferenceActivity.class);
                intent.setAction("com.youdao.note.setting.offline_notebook");
                intent.putExtra("entry_from", "setting_fragment");
                startActivity(intent);
            }
            break;
        case R.id.share_account:
            startActivity(new Intent(getYNoteActivity(), ShareAccountManageActivity.class));
            break;
        case R.id.ttnotepad_import:
            Intent intent = new Intent(getActivity(), TTImportActivity.class);
            startActivity(intent);
            break;
        case R.id.clear_cache:
            clearLocalCache();
            break;
        case R.id.app_rec:
            if(mYNote.isNetworkAvailable()) {
                mYNote.getLogRecorder().addAppListTimes();
                // Reuses the intent variable declared in the ttnotepad_import case. A switch body
                // is one scope, so the declaration is visible here even though that case did not
                // run.
                intent = new Intent(getActivity(), AppRecActivity.class);
                startActivity(intent);
            } else {
                UIUtilities.showToast(getActivity(), R.string.network_error);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Maps the stored quality to a label in reverse order: quality 1 shows image_upload_quality_3
     * and quality 4 shows image_upload_quality_0. Any other value falls back to the quality-4
     * label. Nothing happens while the tips view is not yet bound.
     */
    private void updateImageSettingViews() {
        if (mUploadImageQualityTips != null) {
            int quality = mYNote.getImageQuality();
            switch (quality) {
            case 1:
                mUploadImageQualityTips.setText(R.string.image_upload_quality_3);
                break;
            case 2:
                mUploadImageQualityTips.setText(R.string.image_upload_quality_2);
                break;
            case 3:
                mUploadImageQualityTips.setText(R.string.image_upload_quality_1);
                break;
            case 4:
                mUploadImageQualityTips.setText(R.string.image_upload_quality_0);
                break;
            default:
                mUploadImageQualityTips.setText(R.string.image_upload_quality_0);
                break;
            }
        }
    }

    /**
     * Shows the current font name; skipped while the tips view is not yet bound.
     */
    private void updateBasicSettingViews() {
        if (mUsedFontTips != null) {
            mUsedFontTips.setText(mYNote.getUsedFontName());
        }
    }

    /**
     * 1024*1024
     */
    private static final double BYTE_BASE_NUM = 1024.0 * 1024.0;

    /**
     * Runs only when logged in, matching the cache section that is hidden otherwise. The stored
     * byte count is converted to MB with one decimal: 1572864 / 1048576 = 1.5, formatted as "1.5"
     * and put into the local_cache_size pattern. A size of zero greys both texts and makes the row
     * unclickable. Any exception is only logged.
     */
    private void updateCacheSettingViews() {
        try {
            if (mYNote.isLogin()) {
                if(Configs.getInstance() == null) {
                    return;
                }
                long size = Configs.getInstance().getLong("cache_size", 0L);
                double sizeShow = ((double) size) / BYTE_BASE_NUM;
                DecimalFormat df = new DecimalFormat("0.0");
                String sizeStr = getResources().getString(R.string.local_cache_size);
                sizeStr = String.format(sizeStr, df.format(sizeShow));

                TextView clearView = (TextView) findViewById(R.id.cache_text);
                TextView sizeView = (TextView) findViewById(R.id.cache_size);

                if (size == 0) {
                    mCacheTextView.setClickable(false);
                    int color = getResources().getColor(R.color.grey);
                    clearView.setTextColor(color);
                    sizeView.setTextColor(color);
                    sizeView.setText(sizeStr);
                } else {
                    mCacheTextView.setClickable(true);
                    int color = getResources().getColor(R.color.text_dark_grey);
                    clearView.setTextColor(color);
                    sizeView.setTextColor(color);
                    sizeView.setText(sizeStr);
                }
            }
        } catch (Exception e) {
            L.d(e, "updateLocalCacheView failed");
        }
    }

    /**
     * Asks for confirmation first. Only the positive button starts doClearLoaclCache, after
     * dismissing the confirmation dialog.
     */
    private void clearLocalCache() {
        mYNote.setIsClearCacheNeverUse(false);

        YNoteDialogBuilder builder = new YNoteDialogBuilder(getActivity());
        builder.setMessage(getResources().getString(R.string.ensure_clear_all_cache_file));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doClearLoaclCache();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows a non-cancelable progress dialog, then clears the cache in an AsyncTask. The
     * background step logs the action, cleans this user's cache and resets cache_size to 0, which
     * refreshes the size label through mConfigListener. onPostExecute dismisses the progress
     * dialog and shows a success or failure toast.
     */
    private void doClearLoaclCache() {
        final YNoteProgressDialog dialog = new YNoteProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.is_clearing_cache_file));
        dialog.setCancelable(false);
        dialog.show();

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean b;

                try {
                    mLogRecorder.addTime("ClearCacheTimes");
                    mLogReporter.addLog(LogType.ACTION, "ClearCache");
                    CacheCleaner.cleanCacheForSpace(mYNote, mYNote.getUserId_2(), mYNote.getUserName());
                    // Reset only after the cleaner returns without throwing. If it throws, the
                    // stored size stays as it was and the task reports failure.
                    Configs.getInstance().set("cache_size", 0L);
                    b = true;
                } catch (Exception e) {
                    b = false;
                }

                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                dialog.dismiss();

                if (result) {
                    UIUtilities.showToast(getActivity(), R.string.clear_cache_succeed);
                } else {
                    UIUtilities.showToast(getActivity(), R.string.clear_cache_failed);
                }

            }
        };
        task.execute();
    }

    /**
     * Reacts only to the cache_size key; other preference changes are ignored.
     */
    private OnSharedPreferenceChangeListener mConfigListener = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, final String key) {
            if ("cache_size".equals(key)) {
                updateCacheSettingViews();
            }
        }
    };
}
