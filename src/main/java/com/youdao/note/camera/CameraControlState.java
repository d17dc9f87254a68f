/*
 * Keeps the camera settings (flash mode, lens facing and capture mode) in one lazily created
 * shared instance, and answers whether flash and front camera are usable by combining in-memory
 * switches with PackageManager feature flags. The flash mode is saved to and loaded from
 * CameraSharedPreferences in two shapes: common mode keeps the full flash state, while any other
 * mode keeps only a fill-light on/off flag. Both storeCameraState and restoreCameraState branch on
 * mCameraMode, so the capture mode has to be set before either is called, or the wrong record is
 * read or written.
 */
package com.youdao.note.camera;

import android.content.Context;
import android.content.pm.PackageManager;

import com.youdao.note.utils.L;

/**
 * 相机当前状态
 */
public class CameraControlState {

    public class CameraMode {
        public static final int COMMON_CAMERA = 0; // 普通模式
        public static final int SCANTEXT_CAMERA = 1; // 文本识别
    }

    public class CameraFlashState {
        public static final int FlASH_LAMP_ON = 0x100; // 闪光灯开
        public static final int FLASH_LAMP_OFF = 0x101; // 闪光灯关闭
        public static final int FLASH_LAMP_AUTO = 0x102; // 闪光灯自动
        public static final int FLASH_LAMP_FILLLIGHT = 0x103; // 是否打开补光灯
    }

    public class CameraFacingPosition {
        public static final int CAMERA_FRONT = 0x200; // 前置摄像头
        public static final int CAMERA_BACk = 0x201; // 后置摄像头
    }

    private static CameraControlState mInstance;

    /**
     * Callers can switch flash support off with setIsSupportFlashlamp. The feature check can only
     * narrow this flag, never turn it back on.
     */
    private boolean mIsSupportFlashlamp = true; // 支持闪光灯
    private boolean mIsSupportFrontCamera = true; // 支持前置摄像头

    // 当前设置的状态
    private int mFlashlampMode = CameraFlashState.FLASH_LAMP_AUTO; // 闪光灯开关
    private int mCameraFacingPosition = CameraFacingPosition.CAMERA_BACk; // 后置摄像头
    private int mCameraMode = CameraMode.COMMON_CAMERA; // 拍摄模式

    private CameraSharedPreferences mCameraSharedPreferences;

    private CameraControlState() {
        mCameraSharedPreferences = CameraSharedPreferences.getInstance();
    }

    /**
     * Builds the instance on first use. The second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static CameraControlState getInstance() {
        if (mInstance == null) {
            synchronized (CameraControlState.class) {
                if (mInstance == null) {
                    mInstance = new CameraControlState();
                }
            }
        }
        return mInstance;
    }

    public void setIsSupportFlashlamp(boolean isSupport) {
        mIsSupportFlashlamp = isSupport;
    }

    public int getFlashlampMode() {
        return mFlashlampMode;
    }

    public void setFlashlampMode(int flashlampMode) {
        mFlashlampMode = flashlampMode;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    /**
     * 设置相机模式
     */
    public void setCameraMode(int mode) {
        mCameraMode = mode;
    }

    public int getCameraFacingPositon() {
        return mCameraFacingPosition;
    }

    public void setCameraFacingPositon(int facing) {
        mCameraFacingPosition = facing;
    }

    /**
     * 是否支持闪光灯
     */
    public boolean isSupprotFlashlamp(final Context context) {
        // Both the in-memory flag and the system feature must be true. Any exception from the
        // package manager is logged and reported as unsupported.
        try {
            if (mIsSupportFlashlamp && context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            L.e(this, e.toString());
            return false;
        }
    }

    /**
     * Same rule as isSupprotFlashlamp, but for the front-camera feature and flag.
     */
    public boolean isSupprotFrontCamera(final Context context) {
        try {
            if (mIsSupportFrontCamera && context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FRONT)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            L.e(this, e.toString());
            return false;
        }
    }

    /**
     * 保存当前拍照的设置
     */
    public void storeCameraState() {
        // Common mode saves the raw flash constant (ON, OFF or AUTO) as chosen in the flash popup.
        if (mCameraMode == CameraMode.COMMON_CAMERA) {
            mCameraSharedPreferences.setFlashlampState(mFlashlampMode);
        } else {
            // Scan mode saves only whether the fill light is on, so ON, AUTO and OFF are all
            // stored as false.
            mCameraSharedPreferences.setOpenFlashlamp(mFlashlampMode == CameraFlashState.FLASH_LAMP_FILLLIGHT);
        }
    }

    /**
     * 恢复当前拍摄的设置
     */
    public void restoreCameraState() {
        if (mCameraMode == CameraMode.COMMON_CAMERA) {
            mFlashlampMode = mCameraSharedPreferences.getFlashlampState();
        } else {
            // A stored true comes back as FILLLIGHT and anything else as OFF, so scan mode never
            // restores ON or AUTO.
            if (mCameraSharedPreferences.isOpenFlashlamp()) {
                mFlashlampMode = CameraFlashState.FLASH_LAMP_FILLLIGHT;
            } else {
                mFlashlampMode = CameraFlashState.FLASH_LAMP_OFF;
            }
        }
    }
}
