/*
 * Finds a four-cornered outline in an image and works out the size of its rectified rectangle,
 * both through native calls. Native results come back as eight-int arrays ordered top-left,
 * top-right, bottom-left, bottom-right, and are turned into Quadrangle objects. getPointList then
 * hands them to callers as PointF lists in perimeter order: top-left, top-right, bottom-right,
 * bottom-left. A static initializer records whether both native libraries loaded.
 */
package com.youdao.note.tool.img;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;

public class EdgeDetector {
    private static boolean isValid = false;

    static {
        try {
            System.loadLibrary("ynote_lib_img");
            System.loadLibrary("Edge");
            isValid = true;
        }catch (UnsatisfiedLinkError e){
            isValid = false;
        }
    }

    private native static int[] _correctRect(int[] roughRes, int width, int height);
    private native static int[] _detect(long inputAddr);
    private native static int[] _detectFile(String inputFile, int orientation);

    public static boolean isLoadImageLibSuccess(){
        return isValid;
    }


    public static Quadrangle detect(Mat image){
        Quadrangle quadrangle = null;
        // Null means nothing was found. Otherwise the array holds x,y pairs for top-left,
        // top-right, bottom-left and bottom-right.
        int[] _res = _detect(image.nativeObj);
        if (_res != null) {
            assert _res.length == 8;
            quadrangle = new Quadrangle();
            quadrangle.topleft = new Point(_res[0], _res[1]);
            quadrangle.topright = new Point(_res[2], _res[3]);
            quadrangle.bottomleft = new Point(_res[4], _res[5]);
            quadrangle.bottomright = new Point(_res[6], _res[7]);
        }
        return quadrangle;
    }


    /**
     * Synchronized on the class, so file-based detections from different threads run one at a
     * time.
     */
    private static synchronized Quadrangle detect(String imagePath, RotationUtils.Rotation orientation){
        int[] _res = _detectFile(imagePath, orientation.ordinal());
        return getQuad(_res);
    }

    /**
     * Performs the same array-to-Quadrangle conversion as detect(Mat), with null passed through.
     */
    private static Quadrangle getQuad(int[] _res) {
        Quadrangle quadrangle = null;
        if(_res!=null) {
            assert _res.length == 8;
            quadrangle = new Quadrangle();
            quadrangle.topleft = new Point(_res[0], _res[1]);
            quadrangle.topright = new Point(_res[2], _res[3]);
            quadrangle.bottomleft = new Point(_res[4], _res[5]);
            quadrangle.bottomright = new Point(_res[6], _res[7]);
        }
        return  quadrangle;
    }

    /**
     * points must hold at least four entries in perimeter order: topleft, topright, bottomright,
     * bottomleft. Coordinates are truncated to int. Returns {width, height}, or null when the
     * native correction gives no usable size.
     */
    public static int[] correctRect(int imageWidth, int imageHeight, PointF[] points) {
        // A new Quadrangle already holds four zeroed Points, so their coordinates are set in
        // place. Because the input is in perimeter order, points[2] goes to bottomright and
        // points[3] to bottomleft.
        Quadrangle quadrangle = new Quadrangle();
        quadrangle.topleft.x = (int) points[0].x;
        quadrangle.topleft.y = (int) points[0].y;
        quadrangle.topright.x = (int) points[1].x;
        quadrangle.topright.y = (int) points[1].y;
        quadrangle.bottomright.x = (int) points[2].x;
        quadrangle.bottomright.y = (int) points[2].y;
        quadrangle.bottomleft.x = (int) points[3].x;
        quadrangle.bottomleft.y = (int) points[3].y;
        Size correctSize = correctRect(quadrangle, imageWidth, imageHeight);
        if (correctSize == null) {
            return null;
        }
        return new int[] {(int) correctSize.width, (int) correctSize.height};
    }

    public static Size correctRect(Quadrangle quad, int width, int height){
        Size size =  null;
        // Packed in the top-left, top-right, bottom-left, bottom-right order that the native
        // detection returns, not in perimeter order.
        int[] _quad = {quad.topleft.x, quad.topleft.y, quad.topright.x, quad.topright.y, quad.bottomleft.x, quad.bottomleft.y, quad.bottomright.x, quad.bottomright.y};
        int[] _size = _correctRect(_quad, width, height);
        if (_size != null) {
            size = new Size(_size[0], _size[1]);
            // A zero or negative area rejects the result. For example, a returned size of 0 x 500
            // or -3 x 400 yields null.
            if (size.area() <= 0) size = null;
        }
        return size;
    }

    /**
     * Null in gives null out. Otherwise the four corners are listed in perimeter order and their
     * coordinates narrowed to float.
     */
    private static List<PointF> getPointList(Quadrangle quadrangle) {
        List<PointF> pointFList = null;
        List<org.opencv.core.Point> points = new ArrayList<>();
        if (quadrangle == null) {
            return null;
        }
        points.add(new org.opencv.core.Point(quadrangle.topleft.x, quadrangle.topleft.y));
        points.add(new org.opencv.core.Point(quadrangle.topright.x, quadrangle.topright.y));
        points.add(new org.opencv.core.Point(quadrangle.bottomright.x, quadrangle.bottomright.y));
        points.add(new org.opencv.core.Point(quadrangle.bottomleft.x, quadrangle.bottomleft.y));
        pointFList = ImageProcess.convertOpenCVPoint(points);
        return pointFList;
    }

    public static List<PointF> doQuadrangleLocation(String originPath, int degree) {
        // Returns null when detection finds no outline.
        Quadrangle quadrangle = detect(originPath, RotationUtils.getRotationByDegree(degree));
        return getPointList(quadrangle);
    }

    public static List<PointF> doQuadrangleLocation(Mat nativeBitmap) {
        Quadrangle quadrangle = detect(nativeBitmap);
        return getPointList(quadrangle);
    }
}
