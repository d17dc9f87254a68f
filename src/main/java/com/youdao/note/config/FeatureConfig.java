/*
 * Holds on/off feature switches as public boolean fields, filled from a properties file in the
 * app's assets. The constructor sets defaults, stores the context and then reads the asset. When
 * the asset loads, each flag takes its key's value or the getProperty fallback; when opening or
 * loading throws, initDefaultValues overwrites every flag. The class extends Properties, so the
 * raw entries stay on the object itself.
 */
package com.youdao.note.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

public class FeatureConfig extends Properties {

    private static final long serialVersionUID = 2372045762394344683L;

    private static final String FEATURES_FILE_ASSET_PATH = "features.info";

    private Context mContext;

    /**
     * Not set in the constructor, so it stays false until readFromAsset assigns it.
     */
    public boolean mAddCooperationShortcut;
    public boolean mEnableAppRecommend;
    public boolean mEnableNOS;
    public boolean mAppUpdate;
    public boolean mPremium;
    public boolean mAd;
    public boolean mSplash;
    public boolean mTrial;
    public boolean mWarning;
    public boolean mMoreWayToLogin;
    public boolean mAppScore;
    public boolean mCorpIntroduce;
    public boolean mShowSslWarning;
    public boolean mNeteaseExchange;

    public FeatureConfig(Context context) {
        // defaults used until the asset file is read
        mEnableAppRecommend = true;
        mEnableNOS = false;
        mAppUpdate = true;
        mPremium = true;
        mAd = true;
        mSplash = true;
        mTrial = true;
        mWarning = false;
        mMoreWayToLogin = true;
        mAppScore = true;
        mCorpIntroduce = true;
        mShowSslWarning = false;
        mNeteaseExchange = false;
        // The context must be stored before readFromAsset, which reads mContext.getAssets().
        mContext = context;
        readFromAsset();
    }

    private void readFromAsset() {
        final String KEY_ADD_COOPERATION_SHORTCUT = "key_add_cooperation_shortcut";
        final String KEY_NETEASE_EXCHANGE = "key_netease_exchange";
        final String KEY_ENABLE_APP_RECOMMEND = "app_recommend_switch";
        final String KEY_ENABLE_NOS = "enable_nos";
        final String KEY_APP_UPDATE = "key_app_update";
        final String KEY_PREMIUM = "key_premium";
        final String KEY_AD = "key_ad";
        final String KEY_SPLASH = "key_splash";
        final String KEY_TRIAL = "key_trial";
        final String KEY_USE_SCAN_TEXT = "key_use_scan_text";
        final String KEY_WARNING_DIALOG = "key_warning";
        final String KEY_MORE_WAY_TO_LOGIN = "more_way_to_login";
        final String KEY_APP_SCORE = "app_score";
        final String KEY_CORP_INTRODUCE = "corp_introduce";
        final String KEY_SHOW_SSL_WARNING = "show_ssl_warning";


        AssetManager assetManager = mContext.getAssets();
        try {
            // If the asset does not exist, open throws and the outer catch applies
            // initDefaultValues, which also sets mAddCooperationShortcut to true.
            InputStream inputStream = assetManager.open(FEATURES_FILE_ASSET_PATH);
            // load stores the entries in this object, which is what the getProperty calls below
            // read.
            load(inputStream);
            inputStream.close();

            try {
                // Boolean.valueOf(String) gives true only for "true" in any letter case; a value
                // such as "yes" or "1" gives false, and a missing key uses the second argument.
                mAddCooperationShortcut = Boolean.valueOf(getProperty(KEY_ADD_COOPERATION_SHORTCUT, "false"));
                // Once the asset has loaded, a missing key here yields false, replacing the
                // constructor's true.
                mEnableAppRecommend = Boolean.valueOf(getProperty(KEY_ENABLE_APP_RECOMMEND, "false"));
                mEnableNOS = Boolean.valueOf(getProperty(KEY_ENABLE_NOS, "false"));
                mAppUpdate = Boolean.valueOf(getProperty(KEY_APP_UPDATE, "true"));
                mPremium = Boolean.valueOf(getProperty(KEY_PREMIUM, "true"));
                mAd = Boolean.valueOf(getProperty(KEY_AD, "true"));
                mSplash = Boolean.valueOf(getProperty(KEY_SPLASH, "true"));
                mTrial = Boolean.valueOf(getProperty(KEY_TRIAL, "true"));
                mWarning = Boolean.valueOf(getProperty(KEY_WARNING_DIALOG, "false"));
                mMoreWayToLogin = Boolean.valueOf(getProperty(KEY_MORE_WAY_TO_LOGIN, "true"));
                mAppScore = Boolean.valueOf(getProperty(KEY_APP_SCORE, "true"));
                mCorpIntroduce = Boolean.valueOf(getProperty(KEY_CORP_INTRODUCE, "true"));
                mShowSslWarning = Boolean.valueOf(getProperty(KEY_SHOW_SSL_WARNING, "false"));
                mNeteaseExchange = Boolean.valueOf(getProperty(KEY_NETEASE_EXCHANGE, "false"));
            } catch (Exception e) {
                initDefaultValues();
            }
        } catch (Exception e) {
            initDefaultValues();
        }
    }

    /**
     * Sets all fourteen flags, and is the only place besides the asset that turns
     * mAddCooperationShortcut on.
     */
    private void initDefaultValues() {
        // release default values
        mAddCooperationShortcut = true;
        mEnableAppRecommend = true;
        mEnableNOS = false;
        mAppUpdate = true;
        mPremium = true;
        mAd = true;
        mSplash = true;
        mTrial = true;
        mWarning = false;
        mMoreWayToLogin = true;
        mAppScore = true;
        mCorpIntroduce = true;
        mShowSslWarning = false;
        mNeteaseExchange = false;
    }

}
