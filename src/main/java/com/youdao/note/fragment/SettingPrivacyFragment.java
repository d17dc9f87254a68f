/*
 * Builds the privacy page of settings as stacked groups in a scrolling container: a pin lock group
 * always, and, for a user logged in when the view is created, reading-password and login-device
 * groups. Toggling the pin lock switch or tapping a row starts another activity with an action
 * string and request code, and onActivityResult applies the returned result, chaining
 * forget-password into reset-password. Reading-password rows are rebound by updateDynamicView at
 * build time and after every activity result, because their label, listener and visibility depend
 * on whether the stored user meta holds a password. A pin lock broadcast keeps the switch and the
 * modify row in step with the stored setting.
 */
package com.youdao.note.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.LoginDeviceManageActivity;
import com.youdao.note.activity2.LoginRemindActivity;
import com.youdao.note.activity2.PinlockActivity;
import com.youdao.note.activity2.ReadingPasswordActivity;
import com.youdao.note.activity2.RetrievePassword;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.ListDeviceStateData;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.UserMeta;
import com.youdao.note.fragment.dialog.NeedLoginDialog;
import com.youdao.note.task.network.ListDeviceStateTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/*
* "设置" 内的隐私界面
* */
public class SettingPrivacyFragment extends YNoteFragment implements CompoundButton.OnCheckedChangeListener,
        BroadcastConfig.BroadcastCallback {

    /**
     * Shows on or off for the login reminder row; it is assigned only when the logged-in groups
     * are built, which is also the only path that can start the START_LOGIN_REMIND request.
     */
    private TextView mLoginRemindText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Groups are added to the inner container while the outer scrolling root is what the
        // fragment returns.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.scroll_linearlayout_container, null);
        ViewGroup view = (ViewGroup) rootView.findViewById(R.id.container);
        initViews(inflater, view);
        return rootView;
    }

    /**
     * Group order on screen follows the addView calls: pin lock first, then reading password and
     * devices only if logged in at this moment; logging in later does not add them through this
     * method.
     */
    public void initViews(LayoutInflater inflater, ViewGroup container) {
        // 创建设置PinLock区域
        LinearLayout pinlockGroup = (LinearLayout) inflater.inflate(R.layout.setting_collection, container, false);
        container.addView(pinlockGroup);

        mPinlock = new YNotePreference(getActivity());
        mPinlock.setTitle(R.string.pinlock);
        // The listener is attached only after setChecked, so the initial stored value is not
        // handled as a user toggle.
        mPinlock.setChecked(mYNote.isPinlockEnable());
        mPinlock.setOnCheckedListener(this);

        mModifyPinlock = inflater.inflate(R.layout.setting_arrow_item, pinlockGroup, false);
        ((TextView) mModifyPinlock.findViewById(R.id.text)).setText(R.string.update_pinlock);
        // Changing the pin only makes sense when one exists, so the row is enabled only while pin
        // lock is on.
        mModifyPinlock.setEnabled(mYNote.isPinlockEnable());
        mModifyPinlock.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingPrivacyFragment.this.getActivity(),
                        PinlockActivity.class);
                intent.setAction("com.youdao.note.action.UPDATE_PINLOCK");
                // UPDATE_PINLOCK has no case in onActivityResult; its return only triggers the
                // shared refresh at the top of that method.
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.UPDATE_PINLOCK);
            }
        });

        View pinlockTips = inflater.inflate(R.layout.padding_text_tips, pinlockGroup, false);
        ((TextView)pinlockTips.findViewById(R.id.text)).setText(R.string.pinlock_tips);
        pinlockGroup.addView(mPinlock);
        pinlockGroup.addView(inflater.inflate(R.layout.padding_grey_divider, pinlockGroup, false));
        pinlockGroup.addView(mModifyPinlock);
        pinlockGroup.addView(pinlockTips);

        if(mYNote.isLogin()) {// 已登录
            // 创建阅读密码设置区域
            LinearLayout readingPasswordGroup = (LinearLayout) inflater.inflate(R.layout.setting_collection, container, false);
            container.addView(readingPasswordGroup);

            mSetPasswordView = inflater.inflate(R.layout.setting_arrow_item, readingPasswordGroup, false);
            ((TextView) mSetPasswordView.findViewById(R.id.text)).setText(R.string.change_reading_password);
            mForgetPasswordView = inflater.inflate(R.layout.setting_arrow_item, readingPasswordGroup, false);
            ((TextView)mForgetPasswordView.findViewById(R.id.text)).setText(R.string.forget_reading_password);

            View readingPasswordTips = inflater.inflate(R.layout.padding_text_tips, readingPasswordGroup, false);
            ((TextView)readingPasswordTips.findViewById(R.id.text)).setText(R.string.set_reading_password_tips);
            readingPasswordGroup.addView(mSetPasswordView);
            readingPasswordGroup.addView(inflater.inflate(R.layout.padding_grey_divider, readingPasswordGroup, false));
            readingPasswordGroup.addView(mForgetPasswordView);
            readingPasswordGroup.addView(readingPasswordTips);

            // Storing the group marks that the reading-password rows exist; onActivityResult
            // checks it before calling updateDynamicView.
            mReadingPasswordGroup = readingPasswordGroup;
            // Sets the set or change label, both click listeners and the forget row's visibility
            // from the current user meta.
            updateDynamicView();

            LinearLayout deviceGroup = (LinearLayout) inflater.inflate(R.layout.setting_collection, container, false);
            container.addView(deviceGroup);
            View loginDevice = inflater.inflate(R.layout.setting_arrow_item, deviceGroup, false);
            ((TextView) loginDevice.findViewById(R.id.text)).setText(R.string.login_device_manage);
            loginDevice.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    onLoginDeviceManageAreaClicked();
                }
            });
            View loginMsg = inflater.inflate(R.layout.setting_tips_arrow_item, deviceGroup, false);
            ((TextView) loginMsg.findViewById(R.id.text)).setText(R.string.login_msg_remind);
            mLoginRemindText = (TextView) loginMsg.findViewById(R.id.tips);
            // Computed for every logged-in user, though the row holding this text is added only
            // for senior accounts below.
            updateLoginRemindText();

            loginMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLoginRemindAreaClicked();
                }
            });

            deviceGroup.addView(loginDevice);
            // Only senior accounts get the login reminder row and its divider; other accounts see
            // device management alone.
            if (mYNote.isSeniorAccount()) {
                deviceGroup.addView(inflater.inflate(R.layout.padding_grey_divider, deviceGroup, false));
                deviceGroup.addView(loginMsg);
            }
        }
    }

    /**
     * Shows on when either device or web notification is enabled and off only when both are off;
     * requires getUserMeta to return non-null, unlike updateDynamicView which checks it.
     */
    private void updateLoginRemindText() {
        UserMeta userMeta = mDataSource.getUserMeta();
        if (userMeta.isDeviceNotify() || userMeta.isWebNotify()) {
            mLoginRemindText.setText(R.string.on);
        } else {
            mLoginRemindText.setText(R.string.off);
        }
    }

    /**
     * Clears the never-used flag, then blocks the screen with a non-cancelable progress dialog
     * while ListDeviceStateTask fetches the device list; both outcomes dismiss the dialog, success
     * forwarding the result to LoginDeviceManageActivity under extra_device_state_data and failure
     * showing a toast.
     */
    private void onLoginDeviceManageAreaClicked() {
        mYNote.setIsLoginDeviceNeverUse(false);
        final YNoteProgressDialog dialog = new YNoteProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.is_loading));
        dialog.setCancelable(false);
        dialog.show();

        ListDeviceStateTask task = new ListDeviceStateTask(){

            @Override
            protected void onFailed(Exception exception) {
                super.onFailed(exception);
                dialog.dismiss();
                UIUtilities.showToast(SettingPrivacyFragment.this.getYNoteActivity(), R.string.load_device_state_failed);
            }

            @Override
            protected void onSucceed(ListDeviceStateData result) {
                super.onSucceed(result);
                dialog.dismiss();

                Intent intent = new Intent(SettingPrivacyFragment.this.getYNoteActivity(), LoginDeviceManageActivity.class);
                intent.putExtra("extra_device_state_data", result);
                SettingPrivacyFragment.this.startActivity(intent);
            }
        };
        task.execute();
    }

    private void onLoginRemindAreaClicked() {
        // The result returns as START_LOGIN_REMIND so the on/off text is recomputed after the user
        // changes reminder settings.
        mYNote.setIsLoginRemindNeverUse(false);
        Intent intent = new Intent(getYNoteActivity(), LoginRemindActivity.class);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.START_LOGIN_REMIND);
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes this fragment to pin lock changes made elsewhere, which arrive in
        // onBroadcast.
        return super.onCreateBroadcastConfig()
                .addConfig("com.youdao.note.action.PINLOCK_ENABLE_UPDATED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if(intent.getAction().equals("com.youdao.note.action.PINLOCK_ENABLE_UPDATED")) {
            // Both views are resynced from the stored flag, not from intent extras.
            mModifyPinlock.setEnabled(mYNote.isPinlockEnable());
            mPinlock.setChecked(mYNote.isPinlockEnable());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on needs a login: logged out, the login dialog appears and the switch
        // is forced back off; logged in with pin lock still off, PinlockActivity opens to set it
        // up. Turning it off while enabled opens PinlockActivity with no action under
        // CLEAR_PINLOCK. For a logged-in user, a switch value already matching the stored flag
        // launches nothing.
        Intent intent = new Intent(getActivity(), PinlockActivity.class);
        if(isChecked) {
            if(!mYNote.isLogin()) {
                showDialog(NeedLoginDialog.class);
                mPinlock.setChecked(false);
            }else if(!mYNote.isPinlockEnable()) {
                intent.setAction("com.youdao.note.action.SETUP_PINLOCK");
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SETUP_PINLOCK);
            }
        }else{
            if(mYNote.isPinlockEnable()) {
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.CLEAR_PINLOCK);
            }
        }
    }

    /**
     * Rows rebound by updateDynamicView; both stay null when the fragment was built while logged
     * out.
     */
    private View mSetPasswordView;
    private View mForgetPasswordView;
    private View mModifyPinlock;
    private YNotePreference mPinlock;

    /**
     * Re-run after each activity result so the labels and listeners follow the current password
     * state.
     */
    private void updateDynamicView() {
        if (mDataSource.getUserMeta() != null && mSetPasswordView != null && mForgetPasswordView != null) {
            // A null or empty password from user meta counts as no reading password.
            boolean hasPassword = !TextUtils
                    .isEmpty(mDataSource.getUserMeta().getPassword());
            TextView textView = (TextView) mSetPasswordView.findViewById(R.id.text);
            if (hasPassword) {
                textView.setText(R.string.change_reading_password);
            } else {
                textView.setText(R.string.set_reading_password);
            }

            // Copied into a final local so the click listener keeps the state as of this call; the
            // next updateDynamicView call replaces the listener with a fresh value.
            final boolean passwordSet = hasPassword;

            mSetPasswordView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(getActivity(),
                           ReadingPasswordActivity.class);

                   mYNote.setIsSetReadingPasswordNeverUse(false);
                   // With a password set, changing it needs the network; without one, the guide
                   // dialog is shown instead of opening the activity directly.
                   if (passwordSet) {
                       intent.setAction("com.youdao.note.action.CHANGE_READING_PASSWORD");
                       if (mYNote.isNetworkAvailable()) {
                           startActivity(intent);
                       } else {
                           UIUtilities.showToast(getActivity(), R.string.network_error);
                       }
                   } else {
                       showSetReadingPasswordDialog();
                   }
               }

             });
            mForgetPasswordView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (mYNote.isNetworkAvailable()) {
                       // URS logins recover through ReadingPasswordActivity, other login modes
                       // through RetrievePassword; both report under FORGET_READING_PASSWORD so
                       // onActivityResult can continue into the reset step.
                       if (mYNote.getLoginMode() == LoginResult.MODE_URS) {
                           Intent intent = new Intent(getActivity(), ReadingPasswordActivity.class);
                           intent.setAction("com.youdao.note.action.FORGET_READING_PASSWORD");
                           startActivityForResult(intent, ActivityConsts.REQUEST_CODE.FORGET_READING_PASSWORD);
                       } else {
                           Intent intent = new Intent(getActivity(), RetrievePassword.class);
                           startActivityForResult(intent, ActivityConsts.REQUEST_CODE.FORGET_READING_PASSWORD);
                       }
                   } else {
                       UIUtilities.showToast(getActivity(), R.string.network_error);
                   }
               }

             });
            // Forgetting applies only to an existing password, so the row stays hidden until one
            // is set.
            if (hasPassword) {
                mForgetPasswordView.setVisibility(View.VISIBLE);
            } else {
                mForgetPasswordView.setVisibility(View.GONE);
            }
        } else {
            // Without user meta, tapping set-password asks for login and the forget row stays
            // hidden.
            mSetPasswordView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   showDialog(NeedLoginDialog.class);
               }

             });
            mForgetPasswordView.setVisibility(View.GONE);
        }
    }

    private View mReadingPasswordGroup;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshed before the switch so every returning activity, including those with no case
        // below, updates the password rows; the guard skips fragments built while logged out.
        if (mReadingPasswordGroup != null) {
            updateDynamicView();
        }
        switch (requestCode) {
        // pinlock
        case ActivityConsts.REQUEST_CODE.SETUP_PINLOCK:
            // Cancelling setup leaves pin lock disabled; any other result enables it and the
            // modify row.
            if (resultCode == Activity.RESULT_CANCELED) {
                mYNote.setPinlockEnable(false);
            } else {
                mYNote.setPinlockEnable(true);
                mModifyPinlock.setEnabled(true);
            }
            break;
        case ActivityConsts.REQUEST_CODE.CLEAR_PINLOCK:
            // A declined clear puts the switch back on, since the user had already flipped it off.
            if (resultCode == Activity.RESULT_OK) {
                mYNote.setPinlockEnable(false);
            } else {
                mPinlock.setChecked(true);
            }
            break;
        // ~ pinlock

        // password
        case ActivityConsts.REQUEST_CODE.FORGET_READING_PASSWORD:
            // Successful recovery chains straight into RESET_READING_PASSWORD, whose success lands
            // in the toast case below.
            if (Activity.RESULT_OK == resultCode) {
                Intent intent = new Intent(getActivity(),
                        ReadingPasswordActivity.class);
                intent.setAction("com.youdao.note.action.RESET_READING_PASSWORD");
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.RESET_READING_PASSWORD);
            }
            break;
        // Reset and first-time set share the success toast; any other result shows nothing.
        case ActivityConsts.REQUEST_CODE.RESET_READING_PASSWORD:
        case ActivityConsts.REQUEST_CODE.SET_READING_PASSWORD:
            if (Activity.RESULT_OK == resultCode) {
                UIUtilities.showToast(getActivity(), R.string.set_succeed);
            }
            break;
        // ~ password
        case ActivityConsts.REQUEST_CODE.START_LOGIN_REMIND:
            updateLoginRemindText();
            break;
        default:
            break;
        }
    }

    /**
     * Inflates the set-password guide into a dialog; confirming opens ReadingPasswordActivity
     * under SET_READING_PASSWORD when the network is available or shows a network error toast, and
     * the dialog is dismissed in both cases.
     */
    private void showSetReadingPasswordDialog() {
        View view = getResourceLayoutInflater().inflate(R.layout.set_reading_password_guide, null);
        View confirmView = view.findViewById(R.id.confirm_button);

        final YNoteDialogBuilder builder = new YNoteDialogBuilder(getActivity());
        final AlertDialog aDialog = builder.setView(view).create();
        aDialog.show();

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                                ReadingPasswordActivity.class);
                intent.setAction("com.youdao.note.action.SET_READING_PASSWORD");
                if (mYNote.isNetworkAvailable()) {
                    startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SET_READING_PASSWORD);
                } else {
                    UIUtilities.showToast(getActivity(), R.string.network_error);
                }
                aDialog.dismiss();
            }
        });
    }
}
