/*
 * Checks that an Intent sender is an approved third-party app and keeps each app's registered
 * state as key/value rows in a content provider. userVerification hashes the caller package's
 * signing certificates together with its name. It passes that digest through the application's log
 * recorder digest and compares the result with the supplied user code; the three-argument form
 * also needs an MD5 checksum over code, package and a fixed suffix. registerThirdPartyApp and
 * unRegisterThirdPartyApp update the row keyed by package name, and isAppRegistered queries it.
 * registerAllParterAppsIfNeeded runs the two-argument check over fixed parallel arrays of package
 * names and codes.
 */
package com.youdao.note.openapi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.yz.R;

public class YNoteSDKUtils {
    
    public static final String sThirdPartyPackageName = "ynote_openapi_userPackageName";
    public static final String sThirdPartyUserCode = "ynote_openapi_userCode";
    public static final String sThirdPartyCheckSum = "ynote_openapi_userCheckSum";
    
    /**
     * Returned whenever a required value is empty; false means such a request is rejected.
     */
    public static final boolean DISABLE_VERIFICATION = false;
    
    /**
     * Paired by index with sPartnerPackageNames; both arrays hold seven entries, and the loop
     * below walks this array's length.
     */
    public static final String[] sPartnerAppId = new String[] { "YOUR_PARTNER_APP_ID_1",
            "YOUR_PARTNER_APP_ID_2",
            "YOUR_PARTNER_APP_ID_3",
            "YOUR_PARTNER_APP_ID_4",
            "YOUR_PARTNER_APP_ID_5",
            "YOUR_PARTNER_APP_ID_6",
            "YOUR_PARTNER_APP_ID_7",
            };

    public static final String[] sPartnerPackageNames = new String[] { "com.youdao.billing",
            "com.youdao.checklist", "com.jingwei.card", "com.douguo.yummydiary",
            "cn.maketion.activity",
            "com.cwwuc.supai", "com.douguo.recipe"
    };
     
    public static boolean userVerification (Intent intent) {
        String userPackageName = intent.getStringExtra(sThirdPartyPackageName);
        String userCode = intent.getStringExtra(sThirdPartyUserCode);
        String userCheckSum = intent.getStringExtra(sThirdPartyCheckSum);
        return userVerification(userPackageName, userCode, userCheckSum);
    }

    private static boolean userVerification(String userPackageName, String userCode, String userCheckSum) {
        // All three values must be present; otherwise no hashing is done.
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(userPackageName)
                || TextUtils.isEmpty(userCheckSum)) {
            return DISABLE_VERIFICATION;
        } else {
            // Both checks run even if the first fails, and both must pass.
            boolean userCodeOK = userVerification(userPackageName, userCode);
            boolean checkSumOK = checkSumVerification(userPackageName, userCode, userCheckSum);
            return userCodeOK && checkSumOK;
        }
    }

    public static boolean userVerification(String userPackageName, String userCode) {
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(userPackageName)) {
            return DISABLE_VERIFICATION;
        }
        
        boolean verificationResult = false;
        try {
            // Throws NameNotFoundException for a package that is not installed, which leaves the
            // result false.
            PackageInfo info = YNoteApplication.getInstance().getPackageManager()
                    .getPackageInfo(userPackageName, PackageManager.GET_SIGNATURES);
            if (info != null) {
                // The hash input is every certificate's char string in order, then "MD5", the
                // package name and "for com.youdao.note"; the MD5 of that string is the app
                // signature.
                StringBuilder buffer = new StringBuilder();
                for (Signature sig : info.signatures) {
                    buffer.append(sig.toCharsString());
                }
                buffer.append("MD5");
                buffer.append(userPackageName);
                buffer.append("for com.youdao.note");
                String appSignature = EncryptUtils.md5Digest(buffer.toString());
                String userCodeExpected = "";
                try {
                    // If this digest call fails, even with a missing native library, the expected
                    // code stays empty. userCode was already checked as non-empty above, so the
                    // comparison then fails.
                    userCodeExpected = YNoteApplication.getInstance().getLogRecorder()
                            .digest(appSignature);
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
                verificationResult = userCodeExpected.equals(userCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verificationResult;
    }

    private static boolean checkSumVerification(String userPackageName, String userCode,
            String userCheckSum) {
        // Example: code "abc" and package "p.q" hash the string "abcp.qcom.youdao.note", and the
        // checksum must equal that MD5 exactly as EncryptUtils formats it.
        String sessionCheckSum = EncryptUtils.md5Digest(userCode + userPackageName + "com.youdao.note");
        return sessionCheckSum.equals(userCheckSum);
    }
    
    public static String getThirdPartyGroupName(Context ct, String clientType) {
        // Appends the client type straight after the localized come_from text, with no separator.
        return ct.getResources().getString(R.string.come_from) + clientType;
    }
    
    public static void registerThirdPartyApp(String packageName) {
        ContentResolver cr = YNoteApplication.getInstance().getContentResolver();
        ContentValues cv = new ContentValues();
        Uri ynoteSPUri = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
        cv.put("key", packageName);
        cv.put("value", "registered");
        // Sets the row whose key is packageName to "registered", the exact value isAppRegistered
        // looks for.
        cr.update(ynoteSPUri, cv, "key = '" + packageName + "'", null);
    }
    
    public static void unRegisterThirdPartyApp(String packageName) {
        ContentResolver cr = YNoteApplication.getInstance().getContentResolver();
        ContentValues cv = new ContentValues();
        Uri ynoteSPUri = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
        cv.put("key", packageName);
        cv.put("value", "unregistered");
        // Writes "unregistered", which isAppRegistered treats the same as no row.
        cr.update(ynoteSPUri, cv, "key = '" + packageName + "'", null);
    }
    
    public static void registerAllParterAppsIfNeeded (Context context) {
        // A partner that is not installed, fails the check or throws at any step is skipped
        // silently; one already registered is not written again.
        for (int i = 0; i < sPartnerAppId.length; i++) {
            ApplicationInfo applicationInfo;
            try {
                // getApplicationInfo throws for an uninstalled package, and the catch below
                // absorbs that.
                applicationInfo = context.getPackageManager().getApplicationInfo(
                        sPartnerPackageNames[i], 0);
                if (applicationInfo != null
                        && YNoteSDKUtils.userVerification(sPartnerPackageNames[i], sPartnerAppId[i])) {
                    if (!YNoteSDKUtils.isAppRegistered(sPartnerPackageNames[i])) {
                        YNoteSDKUtils.registerThirdPartyApp(sPartnerPackageNames[i]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Columns requested by isAppRegistered, which only uses whether a row exists.
     */
    private static final String[] SHARE_PREFERENCES_PROJECTION = new String[] { "key", "value" };
    
    public static boolean isAppRegistered(String packageName){
        Uri uri = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
        Cursor cursor = YNoteApplication.getInstance().getContentResolver().query(
                uri, SHARE_PREFERENCES_PROJECTION, "key = '" + packageName + "' and value = '" + "registered" + "'",
                null, null);
        if (cursor != null) {
            try {
                // True when at least one row has this key and the value "registered". The cursor
                // is closed on every path, and a null cursor or a failure gives false.
                return cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

}
