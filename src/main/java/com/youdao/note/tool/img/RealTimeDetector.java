/*
 * Wraps native routines that find a quadrangle in camera frames, given either an OpenCV Mat or a
 * YUV420 byte buffer, plus a static process call that takes a rough quadrangle and a rotation and
 * returns bytes. The two native libraries are loaded once in the static block, and
 * isLoadImageLibSuccess reports whether that load worked. Each detect call hands the previous
 * result back to native code, then runs the new one through getDetected, which keeps the last
 * quadrangle across a few missed frames. Both detect methods share that state under the instance
 * lock.
 */
package com.youdao.note.tool.img;

import android.graphics.Point;

import org.opencv.core.Mat;

public class RealTimeDetector {
    /**
     * Number of consecutive frames without a result that the last quadrangle survives; see
     * getDetected.
     */
    private int kMaxLostFrames = 5;
    private int[] previousRect = null;

    static {
        boolean isValidTemp = false;
        // If either library fails to link, the error is printed and isValid stays false instead of
        // the class failing to load.
        try {
            System.loadLibrary("ynote_lib_img");
            System.loadLibrary("Edge");

            isValidTemp = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();

            isValidTemp = false;
        }
        
        isValid = isValidTemp;
    }
    
    public static boolean isLoadImageLibSuccess() {
        return isValid;
    }
    
    private boolean isDetected = true;
    private int missedFrame = 0;
    
    public int setMaxLostFrame(int max) {
        kMaxLostFrames = max;

        return kMaxLostFrames;
    }

    public static byte[] process(String id, int photo_id, RotationUtils.Rotation rotation, Quadrangle roughRes) {
    	
    	int[] roughRect = roughRes == null ? null : roughRes.toArray();
        // The enum ordinal goes to native code, not the degree, so Rotation_0 is sent as 1 because
        // of the enum's declaration order. A null roughRes is passed on as a null array.
        return _process(id, photo_id, rotation.ordinal(), roughRect);
    }

    public static byte[] process(String id, int photo_id, Quadrangle roughRes) {
    	return process(id, photo_id, RotationUtils.Rotation.Rotation_0, roughRes);
    }


    //<topleft x, y><topright x, y><bottomleft x, y><bottomright x, y>
    private static native int[] _detect(long img, int[] previousRect);

    private static native int[] _detectYUV420(byte[] image, int rows, int collums, int[] previousRect);

    private static native byte[] _process(String id, int photo_id, int rotation, int[] previousRect);

    /**
     * Expects eight ints in the order given in the comment on the native methods; null gives null.
     */
    private Quadrangle getQuad(int [] rect) {
    	Quadrangle quad = null;
    	if (rect != null) {
    		quad = new Quadrangle();
    		quad.topleft = new Point(rect[0], rect[1]);
    		quad.topright = new Point(rect[2], rect[3]);
    		quad.bottomleft = new Point(rect[4], rect[5]);
    		quad.bottomright = new Point(rect[6], rect[7]);
    	}
    	return quad;
    }
    
    public synchronized Quadrangle detect(Mat img) {
        int[] currentRect = _detect(img.getNativeObjAddr(), previousRect);
        return getDetected(currentRect);
    }
    
    public synchronized Quadrangle detect(byte[] image, int rows, int collums) {
        int[] currentRect = _detectYUV420(image, rows, collums, previousRect);
        return getDetected(currentRect);
    }
    
    /**
     * With kMaxLostFrames at 5, misses one through five leave previousRect in place, because
     * missedFrame goes from 0 to 4 before the check, and the sixth consecutive miss clears it. A
     * new detection resets the counter. The kept quadrangle is returned, not only the current one.
     */
    private Quadrangle getDetected(int[] currentRect) {
    	if (currentRect != null) {
            System.out.printf("<<<current tl=(%d,%d)bl=(%d,%d)\n", currentRect[0], currentRect[1], currentRect[4], currentRect[5]);

            if (previousRect != null) {
                System.out.printf("<<<previoustl=(%d,%d)bl=(%d,%d)\n", previousRect[0], previousRect[1], previousRect[4], previousRect[5]);
            }
            previousRect = currentRect;
            missedFrame = 0;
        } else if (missedFrame++ >= kMaxLostFrames || previousRect == null) {
            previousRect = null;
        }
		return getQuad(previousRect);
    }

    // Set by the static initializer above; no initializer here so the load result is kept.
    private static boolean isValid;
}
