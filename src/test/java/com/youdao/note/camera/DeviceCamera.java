package com.youdao.note.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for the camera tests: Robolectric's camera, which focuses at once and whose
 * shots are the JPEG that the test made.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    static byte[] sPicture;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        callback.onAutoFocus(true, null);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(sPicture, null);
        }
    }
}
