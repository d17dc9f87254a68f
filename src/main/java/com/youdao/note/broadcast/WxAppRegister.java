/*
 * Registers the app's WeChat id with the WeChat SDK whenever this receiver gets a broadcast; the
 * action is not checked.
 */
package com.youdao.note.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youdao.note.utils.L;
import com.youdao.note.utils.social.WXUtils;

/**
 * 微信分享
 */
public class WxAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d(this, "Regist to wx");

        String WxAppId = WXUtils.APP_KEY;
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxAppId, false);
        // Registration is skipped when the installed WeChat does not support the API.
        if (api.isWXAppSupportAPI()) {
            // 将该app注册到微信
            api.registerApp(WxAppId);
        }
    }
}
