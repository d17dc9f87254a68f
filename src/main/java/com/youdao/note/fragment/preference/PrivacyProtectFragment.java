/*
 * Builds the privacy settings page, where a switch turns the PIN lock on or off, an item changes
 * the PIN, and two items set, change or recover the reading password. Each action opens
 * PinlockActivity, ReadingPasswordActivity or RetrievePassword, and onActivityResult writes the
 * outcome into mYNote and rebuilds the password items. onCreateView must run initListeners before
 * updateDynamicView, because mPinlock and mModifyPinlock are looked up there and later read by the
 * result and broadcast handlers. The PINLOCK_ENABLE_UPDATED broadcast syncs the switch and the
 * change item with the stored PIN state.
 */
package com.youdao.note.fragment.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.PinlockActivity;
import com.youdao.note.activity2.ReadingPasswordActivity;
import com.youdao.note.activity2.RetrievePassword;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.LoginResult;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.dialog.NeedLoginDialog;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class PrivacyProtectFragment extends YNoteFragment implements CompoundButton.OnCheckedChangeListener,
        BroadcastConfig.BroadcastCallback {
    /**
     * Kept so onActivityResult can rebuild the password items; it stays null until onCreateView
     * runs, and the handler checks for that.
     */
    private View mRootView;
    private YNotePreference mPinlock;
    private View mSetPasswordView;
    private View mForgetPasswordView;
    private YNotePreference mModifyPinlock;

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        // Adds the PIN-enable action to the parent's broadcast config, so onBroadcast receives it
        // while this fragment is registered.
        return super.onCreateBroadcastConfig().addConfig("com.youdao.note.action.PINLOCK_ENABLE_UPDATED", this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_privacy_protect, null);
        // Must come before updateDynamicView and before any result or broadcast arrives, since
        // those handlers use the preference fields set here.
        initListeners(mRootView);
        updateDynamicView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mYNote.isLogin()) {
            updateNewImageItem();
        }
    }

    private void initListeners(View parent) {
        mPinlock = (YNotePreference) parent.findViewById(R.id.pinlock_setting_button);
        mPinlock.setTitle(R.string.pinlock);
        mPinlock.setSubTitle(R.string.pinlock_tips);
        // The state is set before the listener is attached, so this first sync cannot start a
        // setup or clear flow in onCheckedChanged.
        mPinlock.setChecked(mYNote.isPinlockEnable());
        mPinlock.setOnCheckedListener(this);
        
        mModifyPinlock = (YNotePreference) parent.findViewById(R.id.pinlock_change_item);
        mModifyPinlock.setTitle(R.string.update_pinlock);
        // Changing the PIN is only possible while a PIN is enabled; SETUP_PINLOCK success and the
        // broadcast turn this item back on.
        mModifyPinlock.setEnabled(mYNote.isPinlockEnable());
        mModifyPinlock.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PinlockActivity.class);
                intent.setAction("com.youdao.note.action.UPDATE_PINLOCK");
                // UPDATE_PINLOCK has no case in onActivityResult, so its result only rebuilds the
                // password items.
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.UPDATE_PINLOCK);
            }
        });
    }
    
    /**
     * Rebuilds the reading-password items from the user meta. Without meta, the set item asks for
     * login and the forget area is hidden. With meta, the label and the forget area depend on
     * whether a password is stored. It runs on creation and again after every activity result, so
     * a newly set password switches the item to "change".
     */
    private void updateDynamicView(View parent) {
        if (mDataSource.getUserMeta() != null) {
            mSetPasswordView = parent.findViewById(R.id.set_reading_password);
            // A null or empty password both count as no password.
            boolean hasPassword = !TextUtils.isEmpty(mDataSource.getUserMeta().getPassword());
            if (hasPassword) {
                ((TextView) mSetPasswordView.findViewById(R.id.reading_password_textview))
                        .setText(R.string.change_reading_password);
            }
            // Captured when the listener is bound, so it reflects the password state at the last
            // rebuild, not at the time of the tap.
            final boolean hasPasswordFinal = hasPassword;
            mSetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReadingPasswordActivity.class);
                    mYNote.setIsSetReadingPasswordNeverUse(false);
                    updateNewImageItem();
                    // Changing an existing password needs the network. Setting a first one goes
                    // through the guide dialog, which makes its own network check.
                    if (hasPasswordFinal) {
                        intent.setAction("com.youdao.note.action.CHANGE_READING_PASSWORD");
                        if (mYNote.isNetworkAvailable()) {
                            // Started without a result, so a successful change shows no toast and
                            // does not rebuild the items.
                            startActivity(intent);
                        } else {
                            UIUtilities.showToast(getActivity(), R.string.network_error);
                        }
                    } else {
                        showSetReadingPasswordDialog();
                    }
                }
            });

            mForgetPasswordView = parent.findViewById(R.id.forget_reading_password);
            mForgetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mYNote.isNetworkAvailable()) {
                    	// URS logins recover the password inside ReadingPasswordActivity, and
                    	// other login modes use RetrievePassword. Both report under
                    	// FORGET_READING_PASSWORD, so success from either one leads into the reset
                    	// step.
                    	if(mYNote.getLoginMode() == LoginResult.MODE_URS){
	                        Intent intent = new Intent(getActivity(), ReadingPasswordActivity.class);
	                        intent.setAction("com.youdao.note.action.FORGET_READING_PASSWORD");
	                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.FORGET_READING_PASSWORD);
                    	}else{
                    		Intent intent = new Intent(getActivity(),
               				 RetrievePassword.class);
                    		startActivityForResult(intent, ActivityConsts.REQUEST_CODE.FORGET_READING_PASSWORD);
                    	}
                    } else {
                        UIUtilities.showToast(getActivity(), R.string.network_error);
                    }
                }
            });

            View forgetPasswordArea = parent.findViewById(R.id.forget_reading_password_area);
            // Forgetting makes sense only when a password exists, so the area is shown only in
            // that case.
            if (hasPassword) {
                forgetPasswordArea.setVisibility(View.VISIBLE);
            } else {
                forgetPasswordArea.setVisibility(View.GONE);
            }
        } else {
            // Without user meta there is no account to attach a password to, so any tap shows the
            // login dialog.
            mSetPasswordView = parent.findViewById(R.id.set_reading_password);
            mSetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(NeedLoginDialog.class);
                }
            });

            View forgetPasswordArea = parent.findViewById(R.id.forget_reading_password_area);
            forgetPasswordArea.setVisibility(View.GONE);
        }
    }
  

    /**
     * Acts only when the new switch state differs from the stored PIN state. Turning it on while
     * logged out shows login and reverts the switch. Turning it on while the PIN is off starts
     * setup, and turning it off while the PIN is on asks for the old PIN. Programmatic calls that
     * match the stored state, from the broadcast or from a revert, do nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intent intent = new Intent(getActivity(), PinlockActivity.class);
        if (isChecked) {
            if (!mYNote.isLogin()) {
                showDialog(NeedLoginDialog.class);
                // Reverting calls back here with isChecked false, and since the PIN is not enabled
                // that nested call does nothing.
                mPinlock.setChecked(false);
            } else if (!mYNote.isPinlockEnable()) {
                intent.setAction("com.youdao.note.action.SETUP_PINLOCK");
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SETUP_PINLOCK);
            }
        } else {
            if (mYNote.isPinlockEnable()) {
                // The intent has no action on this path; only the CLEAR_PINLOCK request code tells
                // the result handler what was asked.
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.CLEAR_PINLOCK);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilt first for every request code, because setting, resetting or recovering may have
        // changed the stored password.
        if (mRootView != null) {
            updateDynamicView(mRootView);
        }
        switch (requestCode) {
        case ActivityConsts.REQUEST_CODE.FORGET_READING_PASSWORD:
            if (Activity.RESULT_OK == resultCode) {
                Intent intent = new Intent(getActivity(), ReadingPasswordActivity.class);
                intent.setAction("com.youdao.note.action.RESET_READING_PASSWORD");
                // Chains forget into reset: a successful recovery opens the reset screen, and the
                // reset result is toasted under the case below.
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.RESET_READING_PASSWORD);
            }
            break;
        case ActivityConsts.REQUEST_CODE.RESET_READING_PASSWORD:
        case ActivityConsts.REQUEST_CODE.SET_READING_PASSWORD:
            if (Activity.RESULT_OK == resultCode) {
                UIUtilities.showToast(getActivity(), R.string.set_succeed);
            }
            break;
        case ActivityConsts.REQUEST_CODE.SETUP_PINLOCK:
            // PIN码没设置成功, 缺省没启用
            if (resultCode == Activity.RESULT_CANCELED) {
                // The switch is not unchecked here; it is corrected only if a
                // PINLOCK_ENABLE_UPDATED broadcast arrives.
                mYNote.setPinlockEnable(false);
            } else {
                // Every result code other than RESULT_CANCELED counts as success, including custom
                // codes.
                mYNote.setPinlockEnable(true);
                mModifyPinlock.setEnabled(true);
            }
            break;
        // 从设置中关闭PIN码，输入原有PIN成功
        case ActivityConsts.REQUEST_CODE.CLEAR_PINLOCK:
            if (resultCode == Activity.RESULT_OK) {
                mYNote.setPinlockEnable(false);
            }else{
                // The old PIN was not confirmed, so the switch goes back on; the PIN is still
                // enabled, so onCheckedChanged ignores this.
                mPinlock.setChecked(true);
            }
            break;
        }
    }
    
    private void updateNewImageItem(){
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Both views read the stored flag, so a change made on another screen is shown here
        // without a restart.
        if(intent.getAction().equals("com.youdao.note.action.PINLOCK_ENABLE_UPDATED")) {
            mModifyPinlock.setEnabled(mYNote.isPinlockEnable());
            mPinlock.setChecked(mYNote.isPinlockEnable());
        }
    }
    
    /**
     * Shows a guide dialog whose confirm button starts SET_READING_PASSWORD when the network is
     * up, or toasts a network error. The dialog is dismissed in both cases.
     */
    private void showSetReadingPasswordDialog() {
        final View view = getResourceLayoutInflater().inflate(R.layout.set_reading_password_guide, null);
        final View confirmView = view.findViewById(R.id.confirm_button);
        final YNoteDialogBuilder builder = new YNoteDialogBuilder(getActivity());
        // The listener is attached after show(); this is fine because it only fires on a later
        // tap.
        final AlertDialog aDialog = builder.setView(view).create();
        aDialog.show();

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReadingPasswordActivity.class);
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
