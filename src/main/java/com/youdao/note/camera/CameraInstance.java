/*
 * Wraps the legacy android.hardware.Camera as a process-wide singleton. It opens the camera, picks
 * 4:3 preview and picture sizes, sets orientation, focus and flash, and passes results to every
 * registered CameraListener. Preview starts on a background AsyncTask. In camera mode 1, preview
 * frames launch RealTimeDetectTask runs, whose quadrangle is kept in preview coordinates and also
 * sent, rotated for display, to listeners. mCameraState is shared by the capture, focus, flash and
 * detection paths and decides which of them may run. Callers set a SurfaceHolder before
 * startPreview, and destroyInstance releases the camera and forgets the singleton.
 */
package com.youdao.note.camera;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.youdao.note.tool.img.Quadrangle;
import com.youdao.note.tool.img.RealTimeDetector;
import com.youdao.note.utils.L;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraInstance {

    public interface CameraListener {
        void onPhotoTaken(byte[] data);
        /**
         * Called twice per setFocus tap: at once with isClickFocus and isFocused false, then from
         * the autofocus callback with isClickFocus true and the real focus result.
         */
        void onFocusComplected(int x, int y, boolean isClickFocus, boolean isFocused);
        void onSetFlashlampFailed();
        void onTakePhotoFailed();
        void onOpenCameraFailed();
        /**
         * Receives null when nothing was detected or the preview size could not be read; a
         * four-point result is mapped into the rotated display frame, other counts arrive
         * unmapped.
         */
        void onGetRealTimeDetectedBorder(List<Point> points);
    }

    /**
     * Set only by setSurfaceHolder while a camera is open; startPreview hands it to
     * setPreviewDisplay.
     */
    public SurfaceHolder mSurfaceHolder;
    /**
     * Picture widths must be strictly below this, so a 4000-pixel-wide size is skipped as well.
     */
    private static final int MAX_SIZE = 4000;

    private Camera mCamera;
    /**
     * Starts at DESTROY; initCamera moves it to NOT_PREVIEW and a successful startPreview to FREE.
     */
    private CameraState mCameraState = CameraState.DESTROY;
    /**
     * Chooses the orientation math and whether focus and flash are configured; switchPosition
     * changes it.
     */
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private List<CameraListener> mCameraListeners;
    private RealTimeDetector mRealTimeDetector;
    private RealTimeDetectTask mRealTimeDetectTask;
    /**
     * Both rotations are degrees computed in setCameraDisplayOrientation; the preview rotation is
     * also applied to detected border points.
     */
    private int mPictureRotate;
    private int mPreviewRotate;
    private Quadrangle mRealTimeDetectPoints; //基于preview size的四个点
    /**
     * Kept so a listener added after a failed open is still told about it.
     */
    private boolean mOpenCameraFailed;

    private static CameraInstance mInstance;
    /**
     * The first call opens the camera in the constructor; later calls return the same object until
     * destroyInstance clears it.
     */
    public static CameraInstance getInstance(){
        if (mInstance == null){
            synchronized(CameraInstance.class){
                if(mInstance == null){
                    mInstance = new CameraInstance();
                }
            }
        }
        return mInstance;
    }

    public static void destroyInstance(){
        if (mInstance != null){
            // The preview callback is removed before release so no further frames start detection;
            // only a detection that is still running gets cancelled.
            mInstance.destroyCamera();
            mInstance.cancelRealTimeDetectTask();
            // With the reference gone, the next getInstance opens the camera again.
            mInstance = null;
        }
    }

    private void destroyCamera(){
        if (mCamera != null){
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    public void addCameraListener(CameraListener listener){
        if (mCameraListeners == null){
            mCameraListeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so a listener added twice gets every callback twice.
        mCameraListeners.add(listener);
        // Replays the open failure to a late listener.
        if (mOpenCameraFailed){
            listener.onOpenCameraFailed();
        }
    }

    public void removeCameraListener(CameraListener listener){
        if (mCameraListeners != null){
            // ArrayList.remove drops only the first matching entry.
            mCameraListeners.remove(listener);
        }
    }

    private CameraInstance(){

        if (mCamera == null){
            try {
                // Camera.open() with no index opens the first back-facing camera.
                mCamera = Camera.open();
            } catch (Exception e){
                mOpenCameraFailed = true;
                if (mCameraListeners != null){
                    for (int i = 0; i < mCameraListeners.size(); i++){
                        mCameraListeners.get(i).onOpenCameraFailed();
                    }
                }
            }
            initCamera();
            mRealTimeDetector = new RealTimeDetector();
        }
    }

    private void initCamera(){
        try {
            // Set first so setAutoFlashlamp below passes the state check in setFlashlampMode,
            // including after switchPosition left the state at DESTROY.
            mCameraState = CameraState.NOT_PREVIEW;
            Camera.Parameters parameters = mCamera.getParameters();

            List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
            int desPreviewWidth = 0;
            int desPreviewHeight = 0;
            // Keeps the widest size whose ratio is exactly 4:3 (width * 3 == height * 4); from
            // 1280x960, 1440x1080 and 1920x1080 it picks 1440x1080. With no 4:3 entry the request
            // stays 0 by 0.
            for (int i = 0; i < previewSizeList.size(); i++){
                if (previewSizeList.get(i).width * 3 == previewSizeList.get(i).height * 4){
                    if (previewSizeList.get(i).width > desPreviewWidth){
                        desPreviewHeight = previewSizeList.get(i).height;
                        desPreviewWidth = previewSizeList.get(i).width;
                    }
                }
            }
            parameters.setPreviewSize(desPreviewWidth, desPreviewHeight);

            List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
            int desWidth = 0;
            int desHeight = 0;
            for (int i = 0; i < sizeList.size(); i++){
                // Same rule for pictures, but the width must stay under MAX_SIZE: with 4160x3120
                // and 3264x2448 listed, 3264x2448 wins.
                if (sizeList.get(i).width < MAX_SIZE && sizeList.get(i).width * 3 == sizeList.get(i).height * 4){
                    if (sizeList.get(i).width > desWidth){
                        desHeight = sizeList.get(i).height;
                        desWidth = sizeList.get(i).width;
                    }
                }
            }
            parameters.setPictureSize(desWidth, desHeight);

            L.d(this, "Image size after taking photo: " + desWidth + " , " + desHeight);
            mCamera.setParameters(parameters);
            // The front camera gets neither continuous focus nor auto flash.
            if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK){
                setCameraFouseMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                setAutoFlashlamp();
            }
            // Runs after the size parameters are applied, since it reads the parameters again and
            // writes them back.
            setCameraDisplayOrientation();
        } catch (Exception e) {

        }

    }

    private void cancelRealTimeDetectTask(){
        // A pending or finished task is left alone; cancel(true) may interrupt the worker thread
        // of a running one.
        if (mRealTimeDetectTask != null
                && mRealTimeDetectTask.getStatus() == AsyncTask.Status.RUNNING){
            mRealTimeDetectTask.cancel(true);
            mRealTimeDetectTask = null;
        }
    }

    private void setCameraDisplayOrientation(){
        int defaultRotate = 0;
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        // Stops at the first camera facing mCameraFacing; if none matches, info keeps the data of
        // the last camera checked.
        for (int index = 0; index < Camera.getNumberOfCameras(); index++){
            Camera.getCameraInfo(index, info);
            if (info.facing == mCameraFacing){
                break;
            }
        }

        // defaultRotate is 0, so the rotations come straight from info.orientation. The front
        // preview uses the negated angle: orientation 270 gives picture 270 and preview 90, while
        // a back camera at 90 gives 90 for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            mPictureRotate = (info.orientation + defaultRotate) % 360;
            mPreviewRotate = (360 - mPictureRotate) % 360;
        } else {
            mPictureRotate = (info.orientation - defaultRotate + 360) % 360;
            mPreviewRotate = mPictureRotate;
        }

        mCamera.setDisplayOrientation(mPreviewRotate);
        Camera.Parameters parameters = mCamera.getParameters();
        mCamera.setParameters(parameters);
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder){
        // Without an open camera the holder is not stored and stays null.
        if (mCamera != null){
            mSurfaceHolder = surfaceHolder;
        }
    }

    /**
     * Runs off the UI thread. The state becomes FREE on the main thread only when
     * setPreviewDisplay and startPreview succeeded.
     */
    public void startPreview(){
        AsyncTask<Void, Void, Boolean> startPreviewTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Camera calls run on the worker thread; mCameraState is only changed later on
                    // the main thread in onPostExecute.
                    mCamera.setPreviewDisplay(mSurfaceHolder);
                    // 扫描文档模式下需要实时检测边框
                    if (CameraControlState.getInstance().getCameraMode() == 1){
                        mCamera.setPreviewCallback(preview);
                    }
                    mCamera.startPreview();
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean started) {
                if (started) {
                    // On failure the state stays as initCamera left it, normally NOT_PREVIEW.
                    mCameraState = CameraState.FREE;
                }
                super.onPostExecute(started);
            }
        };
        startPreviewTask.execute();
    }

    public void openFlashlamp(){
        setFlashlampMode(Camera.Parameters.FLASH_MODE_ON);
    }

    public void setAutoFlashlamp(){
        setFlashlampMode(Camera.Parameters.FLASH_MODE_AUTO);
    }

    public void setFillLightFlashlamp(){
        setFlashlampMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlamp(){
        setFlashlampMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Requests are dropped silently unless a camera exists, the state is FREE or NOT_PREVIEW and
     * the back camera is in use; during focusing or capture nothing happens and no listener is
     * called.
     */
    private void setFlashlampMode(String flashMode){
        if (mCamera != null
                && (mCameraState == CameraState.FREE
                    || mCameraState == CameraState.NOT_PREVIEW)
                && mCameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT){
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters.getFlashMode() != flashMode){
                    parameters.setFlashMode(flashMode);
                    mCamera.setParameters(parameters);
                }
            } catch (Exception e){
                // Every listener hears about a failed flash change.
                if (mCameraListeners != null){
                    for(int i = 0; i < mCameraListeners.size(); i++){
                        mCameraListeners.get(i).onSetFlashlampFailed();
                    }
                }
            }

        }
    }

    /**
     * Errors are only printed. initCamera and the tap-focus callback set continuous picture focus,
     * and takePicture sets auto before a shot.
     */
    public void setCameraFouseMode(String focusMode){
        try {
            if (mCamera != null){
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(focusMode);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reopens at the first camera index whose facing differs from the current one; with a single
     * camera no index matches and nothing changes.
     */
    public void switchPosition(){
        if (mCamera != null){
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int index = 0; index < cameraCount; index++){
                Camera.getCameraInfo(index, cameraInfo);
                if (mCameraFacing != cameraInfo.facing){
                    mCamera.release();
                    mCamera = null;
                    // The state is DESTROY while reopening; initCamera then sets NOT_PREVIEW and
                    // preview restarts on the holder already stored.
                    mCameraState = CameraState.DESTROY;
                    mCameraFacing = cameraInfo.facing;
                    mCamera = Camera.open(index);
                    initCamera();
                    startPreview();
                    break;
                }
            }
        }
    }

    public void takePicture(){
        // The front camera shoots at once, with no focus pass and no state change.
        if (mCameraFacing ==  Camera.CameraInfo.CAMERA_FACING_FRONT){
            tryToTakePicture();
        } else {
            // Ignores repeat presses while a capture focus or a capture is under way.
            if (!(mCameraState.equals(CameraState.FOCUSING_FOR_TAKING_PHOTO))
                    && !(mCameraState.equals(CameraState.TAKING_PHOTO))
                    && mCamera != null){
                mCameraState = CameraState.FOCUSING_FOR_TAKING_PHOTO;
                // Replaces continuous focus with auto so autoFocus runs one focus pass before the
                // shot.
                setCameraFouseMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.autoFocus(takePhotoAfterFocusCallback);
            }

        }
    }

    private void tryToTakePicture(){
        try {
            // Only a JPEG callback is given; a throwing call is reported through
            // onTakePhotoFailed.
            mCamera.takePicture(null, null, jpeg);
        } catch (Exception e) {
            if (mCameraListeners != null){
                for(int i = 0; i < mCameraListeners.size(); i++){
                    mCameraListeners.get(i).onTakePhotoFailed();
                }
            }
        }


    }

    private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            L.d(this, "take photo success");
            if (mCameraListeners != null){
                for(int i = 0; i < mCameraListeners.size(); i++){
                    // Each listener receives the same JPEG byte array.
                    mCameraListeners.get(i).onPhotoTaken(data);
                }
            }
        }
    };

    private Camera.AutoFocusCallback takePhotoAfterFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The shot is taken whether focus succeeded or not; the state check stops a second
            // takePicture if this callback fires again.
            if (mCameraState != CameraState.TAKING_PHOTO) {
                L.d(this, "begin to take photo");
                mCameraState = CameraState.TAKING_PHOTO;
                tryToTakePicture();
            }
        }
    };

    /**
     * Returns null when no camera is open or the parameters cannot be read, as does
     * getPictureSize.
     */
    public Camera.Size getPreviewSize(){
        Camera.Size size = null;
        if (mCamera != null){
            try {
                size = mCamera.getParameters().getPreviewSize();
            } catch (Exception e){

            }
        }
        return size;
    }

    public Camera.Size getPictureSize(){
        Camera.Size size = null;
        if (mCamera != null){
            try {
                size = mCamera.getParameters().getPictureSize();
            } catch (Exception e){

            }
        }
        return size;
    }

    public int getPictureRotate(){
        return mPictureRotate;
    }

    /**
     * Returns the last stored quadrangle scaled to picture pixels as a flat array, or null when a
     * size or the quadrangle is missing. With preview 1440x1080 and picture 3264x2448 the ratio is
     * 2.2667, so x = 100 becomes 226 because int *= float truncates.
     */
    public int[] getRealTimeDetectPoints(){
        int[] points = null;
        Camera.Size previewSize = getPreviewSize();
        Camera.Size pictureSize = getPictureSize();
        if (pictureSize != null && previewSize != null && mRealTimeDetectPoints != null){
            // 将基于preview size算出的坐标换算到picture size，按长边计算放大率以保持比例不变。
            float ratio = (float)Math.max(pictureSize.height, pictureSize.width) /
                    (float)Math.max(previewSize.width, previewSize.height);
            points = mRealTimeDetectPoints.toArray();
            for (int i = 0; i < points.length; i++){
                points[i] *= ratio;
            }
        }
        return points;
    }

    /**
     * Focus and metering each get one area at weight 1000, the highest Camera.Area weight.
     * Listeners are told right away with isClickFocus and isFocused both false, using x = -centerY
     * and y = centerX. The front camera ignores taps, as do taps while focusing for a capture.
     */
    public void setFocus(Rect focusArea, Rect meteringArea){
        if (mCameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT
                && mCameraState != CameraState.FOCUSING_FOR_TAKING_PHOTO){
            // Any exception, including one from getParameters, is swallowed; the state then stays
            // unchanged and no listener is called.
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                // Areas are set only on API 14 or later and only when the device reports support
                // for at least one; otherwise autoFocus uses the driver's default area.
                if (Build.VERSION.SDK_INT >= 14 && parameters.getMaxNumFocusAreas() > 0){
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusArea, 1000));
                    parameters.setFocusAreas(focusAreas);
                }
                if (Build.VERSION.SDK_INT >= 14 && parameters.getMaxNumMeteringAreas() > 0){
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(meteringArea, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                }
                mCamera.setParameters(parameters);
                mCamera.autoFocus(mAutoFocusCallback);
                // Set after autoFocus starts; takePicture does not check FOCUSING, so a capture
                // may begin during a tap focus.
                mCameraState = CameraState.FOCUSING;

                if (mCameraListeners != null){
                    for(int i = 0; i < mCameraListeners.size(); i++){
                        mCameraListeners.get(i).onFocusComplected(-focusArea.centerY(), focusArea.centerX(),false, false);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        public void onAutoFocus(boolean success, Camera camera) {
            // Callbacks that arrive after the camera was released are ignored.
            if (camera == null || mCamera == null){
                return;
            }
            Camera.Parameters parameters;
            if (success) {
                Log.d("focus", "success!");
            } else {
                Log.d("focus", "fail!");
            }
            // Frees the state, clears the focus lock and goes back to continuous focus before
            // reporting.
            mCameraState = CameraState.FREE;
            camera.cancelAutoFocus();
            setCameraFouseMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            parameters = camera.getParameters();
            List<Camera.Area> focusAreas = null;
            // Reads the focus area back from the camera; when none is reported, x and y stay 0.
            if (Build.VERSION.SDK_INT >= 14) {
                try{
                    focusAreas = parameters.getFocusAreas();
                } catch (Exception e){
                    Log.d("camera", "无法获取焦点信息");
                }

            }
            int x = 0;
            int y = 0;
            if (focusAreas != null && !focusAreas.isEmpty()){
                Camera.Area focusArea = focusAreas.get(0);
                // Uses the same swap as setFocus, so both notifications for one tap carry the same
                // point.
                x = -focusArea.rect.centerY();
                y = focusArea.rect.centerX();
            }
            if (mCameraListeners != null){
                for(int i = 0; i < mCameraListeners.size(); i++){
                    mCameraListeners.get(i).onFocusComplected(x, y, true, success);
                }
            }


        }
    };

    private Camera.PreviewCallback preview = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Only one detection runs at a time; frames that arrive meanwhile are dropped, so the
            // detection rate follows the detector's speed.
            if (mRealTimeDetectTask == null
                    || mRealTimeDetectTask.getStatus() != AsyncTask.Status.RUNNING){
                mRealTimeDetectTask = new RealTimeDetectTask();
                mRealTimeDetectTask.execute(data);
            }

        }
    };

    private enum CameraState{
        FREE, FOCUSING, FOCUSING_FOR_TAKING_PHOTO, TAKING_PHOTO, SETTING_FLASH_LIGHT, DESTROY, NOT_PREVIEW
    }

    private class RealTimeDetectTask extends AsyncTask<byte[], Void, List<Point>>{

        @Override
        protected List<Point> doInBackground(byte[]... params) {
            List<Point> points = null;
            Quadrangle quad = null;

            Camera.Size size = getPreviewSize();
            if (size != null) {
                long time = System.currentTimeMillis();
                quad = mRealTimeDetector.detect(params[0], size.width, size.height);
                points = quad == null ? null : quad.toList();
                L.d(this, "time: " + (System.currentTimeMillis() - time));
                // Stored only when no capture is under way, so getRealTimeDetectPoints sees the
                // border from before the shot; it is stored before the rotation below, so it stays
                // in preview coordinates.
                if (mCameraState != CameraState.FOCUSING_FOR_TAKING_PHOTO
                        &&mCameraState != CameraState.TAKING_PHOTO){
                    mRealTimeDetectPoints = quad == null ? null : quad.clone();
                }

                // 将检测到的点按预览旋转角度映射到显示坐标
                if(mCameraListeners != null && points != null && points.size() == 4){
                    float[] pointTmp = new float[points.size() * 2];
                    for (int i = 0; i < points.size(); i++){
                        pointTmp[i * 2] = points.get(i).x;
                        pointTmp[i * 2 + 1] = points.get(i).y;
                    }
                    Matrix matrix = new Matrix();
                    // Rotates about the frame center, then shifts by half the rotated frame
                    // (integer halves). For 1440x1080 at 90 degrees, (0,0) becomes (-720,-540),
                    // rotates to (540,-720) and ends at (1080,0), a corner of the 1080x1440
                    // portrait frame.
                    matrix.setTranslate(- size.width / 2, - size.height / 2);
                    matrix.postRotate(mPreviewRotate);
                    if (mPreviewRotate % 180 == 0){
                        matrix.postTranslate(size.width / 2, size.height / 2);
                    } else {
                        matrix.postTranslate(size.height / 2, size.width / 2);
                    }
                    matrix.mapPoints(pointTmp);
                    for (int i = 0; i < points.size(); i++){
                        points.get(i).x = (int) pointTmp[i * 2];
                        points.get(i).y = (int) pointTmp[i * 2 + 1];
                    }
                }

                }
            return points;
        }

        @Override
        protected void onPostExecute(List<Point> points) {
            // Runs on the main thread and forwards null results too.
            if (mCameraListeners != null){
                for(int i = 0; i < mCameraListeners.size(); i++){
                    mCameraListeners.get(i).onGetRealTimeDetectedBorder(points);
                }
            }
            super.onPostExecute(points);
        }
    }

}
