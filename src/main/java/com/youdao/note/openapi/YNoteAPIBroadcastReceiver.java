/*
 * Receives register and unregister broadcasts from outside apps. When the sender's package name,
 * code and checksum extras pass YNoteSDKUtils.userVerification, the named package is marked
 * registered or unregistered in the shared content provider.
 */
package com.youdao.note.openapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 注册&反注册第三方App的Broadcast Receiver
 *
 */
public class YNoteAPIBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_REGISTER_APP = "com.youdao.note.openapi.Intent.ACTION_REGISTER";
    private static final String ACTION_UNREGISTER_APP = "com.youdao.note.openapi.Intent.ACTION_UNREGISTER";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Verification runs before the action is read, so an intent that fails or lacks the three
        // extras is ignored whatever its action.
        if(YNoteSDKUtils.userVerification(intent)){
            if(ACTION_REGISTER_APP.equals(intent.getAction())){
                String packageName = intent.getStringExtra(YNoteSDKUtils.sThirdPartyPackageName);
                // An empty or missing package name is skipped rather than written as a key.
                if(!TextUtils.isEmpty(packageName)){
                    YNoteSDKUtils.registerThirdPartyApp(packageName);
                }
            }else if(ACTION_UNREGISTER_APP.equals(intent.getAction())){
                String packageName = intent.getStringExtra(YNoteSDKUtils.sThirdPartyPackageName);
                if(!TextUtils.isEmpty(packageName)){
                    YNoteSDKUtils.unRegisterThirdPartyApp(packageName);
                }
            }
        }
    }

}
