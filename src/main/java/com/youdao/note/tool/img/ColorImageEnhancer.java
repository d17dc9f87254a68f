/*
 * Exposes a native image-enhancement library through static methods. A static initializer loads
 * two native libraries and records whether both loaded. The process overloads fill in defaults and
 * end in one native call that returns bytes. enhanceFile enhances one image file into another and
 * keeps its orientation, and enhance works on an in-memory OpenCV Mat.
 */
package com.youdao.note.tool.img;

import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;

import java.io.File;
import java.io.IOException;

import org.opencv.core.Mat;

public class ColorImageEnhancer {
    /**
     * Set true only when both libraries load; if either fails, it stays false.
     */
    private static boolean isValid = false;

    static {
        try {
            System.loadLibrary("ynote_lib_img");
            System.loadLibrary("Edge");
            isValid = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            isValid = false;
        }
    }

    public static boolean isLoadImageLibSuccess() {
        return isValid;
    }

    public static byte[] process(String original, int maxlength, int degree) {
        // The degree value is turned into a Rotation constant, and only that constant's ordinal
        // reaches the native code.
        return process(original, maxlength, RotationUtils.getRotationByDegree(degree));
    }

    private static byte[] process(String original, int maxLength, RotationUtils.Rotation rotation) {
        return _process(original, maxLength, rotation.ordinal());
    }

    public static byte[] process(String original, RotationUtils.Rotation rotation) {
        return process(original, -1, rotation);
    }

    public static byte[] process(String original, int maxLength) {
        return process(original, maxLength, RotationUtils.Rotation.Rotation_0);
    }

    public static byte[] process(String original) {
        // With no other arguments given, -1 is passed as maxLength and Rotation_0 as the rotation.
        return process(original, -1);
    }

    public static boolean enhanceFile(String original, String enhanced) {
        boolean isSuccess = false;
        if (new File(original).exists() && new File(original).getParentFile().exists() &&
                new File(original).getParentFile().isDirectory()) {
            // Orientation is read from the source before enhancing, and it is written onto the
            // output only when the native call reports success.
            int orientation = ImageUtils.getOrientation(original);
            if (enhanced.endsWith(".jpg") || enhanced.endsWith(".png") || enhanced.endsWith(".bmp")) {
                isSuccess = _enhanceFile(original, enhanced);

            } else {
                // If the output name lacks one of the three accepted extensions, the native code
                // writes to the name plus .jpg, which is then renamed. For example, out.tmp is
                // written as out.tmp.jpg and renamed to out.tmp.
                String enhancedTmp = enhanced + ".jpg";
                isSuccess = _enhanceFile(original, enhancedTmp);
                new File(enhancedTmp).renameTo(new File(enhanced));
            }
            if (isSuccess) {
                try {
                    ImageUtils.setOrientation(enhanced, orientation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            L.d(ColorImageEnhancer.class, "enhanceFile: " + isSuccess);
        }
        return isSuccess;
    }

    public static Mat enhance(Mat input) {
        Mat res = new Mat();
        // The native call fills res through its address, and the caller owns the returned Mat.
        _enhance(input.nativeObj, res.nativeObj);
        return res;
    }

    native static boolean _enhance(long inputAddr, long resAddr);

    native static byte[] _process(String original, int maxLength, int rotationIndex);

    native static boolean _enhanceFile(String original, String enhanced);
}
