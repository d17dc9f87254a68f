/*
 * Tracks a set of Android runtime permissions, requests the ones not yet granted, and judges the
 * results. Callers add permissions, call startCheck, and then pass the arguments of the activity's
 * onRequestPermissionsResult to isAllPermissionsRequestGranted. That method either shows a dialog
 * leading to the app's system settings page, shows a toast listing the denied permissions, or
 * reports success. Below API 23 nothing is requested and results count as granted.
 */
package com.youdao.note.systempermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.youdao.note.utils.L;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemPermissionChecker {

    /**
     * Permission names to check; being a set, adding the same name twice keeps one entry.
     */
    private Set<String> mPermissionsToCheck = new HashSet<>(1);

    // 表示是否需要跳转到系统权限设置页面
    public boolean needShowSettingsRemindDialog = false;

    private static final String PACKAGE = "package:";

    public void addPermissionToCheck(String permission) {
        if (!mPermissionsToCheck.contains(permission)) {
            mPermissionsToCheck.add(permission);
        }
    }

    public void addPermissionToCheck(String... permissions) {
        for (String permission : permissions) {
            addPermissionToCheck(permission);
        }
    }

    /**
     * 清空所有permission
     */
    public void clear() {
        mPermissionsToCheck.clear();
    }

    /**
     * 检查所有系统权限设置是否开启
     * 注意检查结果是异步的，需要在Activity的onRequestPermissionsResult判定授权结果
     *
     * @return true 已发起系统权限请求 false 无需请求系统权限
     */
    public boolean startCheck(final Activity activity, int requestCode) {
        boolean isShowPermissionApplyDialog = false;
        // Returns false with no request when the set is empty, the activity is null, or the device
        // is below API 23.
        if (!mPermissionsToCheck.isEmpty() && activity != null && isSupportPermissionCheck()) {

            // 获取尚未允许的权限
            List<String> permissionsWaitingToCheck = new ArrayList<>(mPermissionsToCheck.size());
            for (String permission: mPermissionsToCheck) {
                // Only missing permissions are requested: if CAMERA is granted and STORAGE is not,
                // only STORAGE is requested and the method returns true.
                if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(permission)) {
                    permissionsWaitingToCheck.add(permission);
                }
            }

            if (permissionsWaitingToCheck.size() > 0) {
                activity.requestPermissions(permissionsWaitingToCheck.
                        toArray(new String[permissionsWaitingToCheck.size()]), requestCode);
                isShowPermissionApplyDialog = true;
            }
        }
        return isShowPermissionApplyDialog;
    }

    /**
     * Both dialog buttons call this; it is protected, so subclasses can add their own handling.
     */
    protected void onSettingsRemindDialogDismiss() {
        needShowSettingsRemindDialog = false;
    }

    /**
     * 检验所有希望获取的系统权限是否都通过了
     */
    public boolean isAllPermissionsRequestGranted(final Activity context, String[] permissions, int[] grantResults,
                                                 final int reqCode, Set<String> ignoredPermissions) {
        boolean isRequestSucceed = true;
        // Null or empty permissions, or a device below API 23, give true without any UI.
        if (permissions != null && permissions.length != 0 && isSupportPermissionCheck()) {
            boolean needRemindPermission = false;
            StringBuilder permissionListMessageBuilder = new StringBuilder();

            for (int i = 0, length = permissions.length; i < length; i++) {
                // grantResults must be index-aligned with permissions and at least as long.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    // Ignored permissions are skipped entirely: they are not listed, not checked
                    // for rationale and do not fail the result, so a denial only among them still
                    // returns true.
                    if (ignoredPermissions != null && ignoredPermissions.contains(permissions[i])) {
                        continue;
                    }

                    if (!needRemindPermission) {
                        needRemindPermission = true;
                    }

                    // 确保只显示未通过的系统权限
                    permissionListMessageBuilder.append(permissions[i] + "\n");

                    // 如果当前等待判断的系统权限shouldShowRequestPermissionRationale返回值为false，
                    // 说明用户第二次拒绝了权限，再引导用户进入系统权限设置页面
                    if (!context.shouldShowRequestPermissionRationale(permissions[i])) {
                        needShowSettingsRemindDialog = true;
                    }
                }
            }

            L.d(this, "needShowSettingsRemindDialog:" + needShowSettingsRemindDialog);
            // The field is set in the loop above and, within this class, cleared only through
            // onSettingsRemindDialogDismiss.
            if (needShowSettingsRemindDialog) {
                final AlertDialog.Builder builderUpdate = new AlertDialog.Builder(context);
                final AlertDialog dialogUpdate = builderUpdate.create();

                builderUpdate.setMessage(String.format(context.getString(R.string.permissions_required_missing_dialog), permissionListMessageBuilder.toString()));

                /**
                 * 取消按钮
                 */
                builderUpdate.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogUpdate.dismiss();
                                onSettingsRemindDialogDismiss();
                            }
                        });
                /**
                 * 确定按钮
                 */
                builderUpdate.setPositiveButton(R.string.setting,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startAppSettings(context, reqCode);
                                onSettingsRemindDialogDismiss();
                            }
                        });

                // Not cancelable, so the dialog closes only through a button, and both buttons
                // clear the flag.
                builderUpdate.setCancelable(false);
                builderUpdate.show();
                isRequestSucceed = false;
            } else if (needRemindPermission) {
                // Reached when something was denied but every denied permission can still show a
                // rationale, so a short toast lists them instead of the settings dialog.
                Toast.makeText(context, String.format(context.getString(R.string.permissions_required_missing_dialog),
                        permissionListMessageBuilder.toString()), Toast.LENGTH_SHORT).show();
                isRequestSucceed = false;
            } else {
                isRequestSucceed = true;
            }
        }
        return isRequestSucceed;
    }

    /**
     * 启动应用的设置
     */
    public void startAppSettings(final Activity context, int reqCode) {
        // Opens this app's details page in system settings; reqCode comes back with the result in
        // the activity's onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE + context.getPackageName()));
        context.startActivityForResult(intent, reqCode);
    }

    private boolean isSupportPermissionCheck() {
        // Runtime permission requests and checkSelfPermission exist only from Android M (API 23).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
