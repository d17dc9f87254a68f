/*
 * Shows two mode labels inflated from a layout and reports taps as mode 0 or 1 to one registered
 * listener. select slides the whole strip so the chosen label sits where label 0 was and recolors
 * the labels; hide makes one label invisible. Both methods treat any index other than 0 as label
 * 1. select reads on-screen positions, so it gives a useful result only once the view is laid out.
 */
package com.youdao.note.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

public class CameraModeSelectorLayout extends LinearLayout {

    public interface CameraModeSelectorListener {
        public abstract void onChangeCameraMode(int cameraMode);
    }

    /**
     * Index 0 is the take-photo label and index 1 the scan label, matching the mode numbers passed
     * to the listener.
     */
    private List<AutoRotateTextView> mTextSelectors;
    private CameraModeSelectorListener mCameraModeSelectorListener;

    public CameraModeSelectorLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.camera_mode_selector, this);
        initview();
    }

    private void initview() {
        mTextSelectors = new ArrayList<AutoRotateTextView>();
        AutoRotateTextView takePhotoText = (AutoRotateTextView) findViewById(R.id.take_photo_text);
        takePhotoText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mCameraModeSelectorListener != null){
                    mCameraModeSelectorListener.onChangeCameraMode(0);
                }
            }
        });
        mTextSelectors.add(takePhotoText);

        AutoRotateTextView scanFileText = (AutoRotateTextView) findViewById(R.id.scan_file_text);
        scanFileText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mCameraModeSelectorListener != null){
                    mCameraModeSelectorListener.onChangeCameraMode(1);
                }
            }
        } );
        mTextSelectors.add(scanFileText);
    }

    public void registerCameraModeSelectorListener(CameraModeSelectorListener cameraModeSelectorListener) {
        // Only one listener is kept; a new call replaces the previous one.
        mCameraModeSelectorListener = cameraModeSelectorListener;
    }

    public void select(int selectedIndex) {
        if (mTextSelectors != null){
            int index;
            if (selectedIndex == 0) {
                index = 0;
            } else {
                index = 1;
            }
            Rect zeroRect = new Rect();
            // Global visible rects are empty before layout, so the offset then comes out as 0.
            mTextSelectors.get(0).getGlobalVisibleRect(zeroRect);
            int zeroCenterX = zeroRect.centerX();

            Rect currentRect = new Rect();
            mTextSelectors.get(index).getGlobalVisibleRect(currentRect);
            int currentCenterX = currentRect.centerX();

            // 平移整个布局，使选中项居中
            int offset = currentCenterX - zeroCenterX;
            // The parent must supply LinearLayout.LayoutParams, or this cast throws.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.setMargins(- offset, 0, 0, 0);

            setLayoutParams(params);

            for (int i = 0; i < mTextSelectors.size(); i++) {
                if (i == index) {
                    mTextSelectors.get(i).setColor(getResources().getColor(R.color.camera_text_selected));
                } else {
                    mTextSelectors.get(i).setColor(getResources().getColor(R.color.white));
                }
            }
        }

    }

    public void hide(int hideIndex){
        if (mTextSelectors != null){

            int index;
            if (hideIndex == 0) {
                index = 0;
            } else {
                index = 1;
            }
            // INVISIBLE keeps the label's space, so the positions select relies on do not change.
            mTextSelectors.get(index).setVisibility(View.INVISIBLE);
        }

    }
}
