/*
 * Gathers device facts: a pin code hash, a root check, the free external storage in bytes, and
 * MIUI detection from the system build.prop. The nested DeviceIdReader supplies a lasting device
 * id. It looks first in the application, then in an encrypted file kept in its resource cache
 * directory, and generates and stores a new id only when both are empty.
 */
package com.youdao.note.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.localcache.BaseResourceCache;
import com.youdao.note.utils.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class DeviceInfoUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_RO_BUILD_ID = "ro.build.id";

    private static final String pinCodeSalt = "notes.example/android/";
    /**
     * Returns the MD5 digest of the fixed prefix, "pincode/" and the decimal activeCode, so the
     * same code always gives the same pin.
     */
    public static String genPinCode(int activeCode) {
        return EncryptUtils.md5Digest(pinCodeSalt + "pincode/" + activeCode);
    }

    /**
     * Returns true when the build tags contain "test-keys" or when either of the two system apk
     * files exists. Any throwable from the file checks is ignored and the result is false.
     */
    public static boolean isDeviceRooted() {
        boolean ret = true;

        String buildTags = Build.TAGS;
        if (null == buildTags || !buildTags.contains("test-keys")) {
            try {
                File f = new File("/system/app/Superuser.apk");
                if (f.exists())
                    return ret;
                f = new File("/system/app/MiuiHome.apk");
                if (f.exists())
                    return ret;
            } catch (Throwable e) {
                // ignore
            }
            ret = false ;
        }
        return ret;
    }

    public static String getDeviceLevel() {
        return isDeviceRooted() ? "root" : "user";
    }

    public static double getSDcardAvailSize(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double blockSize = stat.getBlockSize();
        double availableBlocks = stat.getAvailableBlocks();
        // The product is taken in double, so multiplying the two block values cannot overflow an
        // int.
        return availableBlocks*blockSize;
    }

    public static boolean isMIUI() {
        boolean ret = false;
        FileInputStream in = null;
        try {
            File buildPropFile = new File(Environment.getRootDirectory(), "build.prop");
            Properties properties = new Properties();
            in = new FileInputStream(buildPropFile);
            properties.load(in);
            String id = properties.getProperty(KEY_RO_BUILD_ID, null);
            // Any one of the three MIUI properties being present, or a build id containing "MIUI",
            // counts as MIUI. A missing or unreadable build.prop gives false.
            if(properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null ||
                    properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null ||
                    properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null
                    || (id != null && id.contains("MIUI"))){
                ret = true;
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }
    public static class DeviceIdReader extends BaseResourceCache {

        private static final String sFileName = ".id";

        private YNoteApplication mYNote = YNoteApplication.getInstance();

        public DeviceIdReader(Context context) {
            super(context);
        }

        @Override
        protected String getDataName() {
            return ".Device";
        }

        /**
         * Synchronized so concurrent first calls cannot each generate and store a different id. A
         * value read from the file is copied into the application, while a new id is saved to both
         * the application and the file. The result of the file save is ignored.
         */
        public synchronized String getDeviceId() {
            String id = mYNote.getDeviceId_2();
            if (TextUtils.isEmpty(id)) {
                id = readIdFromFile();
                if (!TextUtils.isEmpty(id)) {
                    mYNote.setDeviceId(id);
                } else {
                    id = genNewDeviceId();
                    mYNote.setDeviceId(id);
                    saveIdToFile(id);
                }
            }

            return id;
        }

        /**
         * Builds "android-", then the telephony device id and "-" only when it is exactly 15
         * characters, then a random UUID, "-" and the current milliseconds.
         */
        private String genNewDeviceId() {
            TelephonyManager tm = (TelephonyManager) mYNote.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getDeviceId();
            StringBuilder sb = new StringBuilder("android-");
            if (null != imsi && imsi.length() == 15) {
                sb.append(imsi).append("-");
            }
            sb.append(UUID.randomUUID().toString()).append("-").append(System.currentTimeMillis());
            return sb.toString();
        }

        private String getFilePath() {
            // Appends ".id" to the cache directory path returned by getDataPath.
            return getDataPath() + sFileName;
        }

        /**
         * Returns null when the file content is null or reading throws IOException; otherwise it
         * returns the AES-decrypted content.
         */
        private String readIdFromFile() {
            String ret = null;
            try {
                String id = FileUtils.readFromFileAsStr(getFilePath());
                if(id != null){
                    ret = EncryptUtils.aesDecryptInfo(id);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }

        private boolean saveIdToFile(String id) {
            boolean ret = false;
            try {
                // The id is stored AES-encrypted, matching the decryption in readIdFromFile.
                id = EncryptUtils.aesEncryptInfo(id);
                FileUtils.saveToFile(getFilePath(), id);
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}
