/*
 * Builds the camera header bar, which holds the flash control with its option popup, a front/back
 * camera switch and a fill-light toggle. It writes user choices into the shared CameraControlState
 * and then tells a registered CameraSettingListener. Clicks from the header views and from the
 * popup's three options all go through onClick: an option sets the flash mode, and
 * setFlashlampState then updates the label, the popup highlight and the listener. setCommonView
 * and setScanTextView choose which controls are visible for each capture mode, based on device
 * support, and redraw them from the current flash mode. While the popup is open the flash label is
 * hidden; the popup's onDismiss shows it again.
 */
package com.youdao.note.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.note.camera.CameraControlState.CameraFacingPosition;
import com.youdao.note.camera.CameraControlState.CameraFlashState;
import com.youdao.note.camera.CameraControlState.CameraMode;
import com.youdao.note.ui.PopUpWindow;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.yz.R;

public class CameraHeadLayout extends LinearLayout implements View.OnClickListener {
    private AutoRotateTextView mFlashLampState;
    private View mFlashLampIcon;

    private View mCameraDirectionSwitch;

    private AutoRotateImageView mFillLightIcon;
    private AutoRotateTextView mFillLightState;

    /**
     * Can be null, so every notification checks for it first.
     */
    private CameraSettingListener mCameraSettingListener;
    private FlashLampPopupWindow mFlashLampPopupWindow;

    private CameraControlState mCameraState;

    public CameraHeadLayout(Context context) {
        this(context, null);
    }

    public CameraHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header layout must be inflated before initview, because initview looks up its child
        // views by id.
        inflate(context, R.layout.camera_header, this);
        mCameraState = CameraControlState.getInstance();
        initview();
    }

    public void registerCameraSettingListener(CameraSettingListener listener) {
        mCameraSettingListener = listener;
    }

    private void initview() {
        mFlashLampIcon = findViewById(R.id.flashlamp_icon);
        mFlashLampIcon.setOnClickListener(this);

        mFlashLampState = (AutoRotateTextView) findViewById(R.id.flashlamp_text);
        mFlashLampState.setOnClickListener(this);
        mCameraDirectionSwitch = findViewById(R.id.camera_direction);
        mCameraDirectionSwitch.setOnClickListener(this);

        mFillLightIcon = (AutoRotateImageView) findViewById(R.id.fill_light_icon);
        mFillLightIcon.setOnClickListener(this);
        mFillLightState = (AutoRotateTextView) findViewById(R.id.fill_light_state_text);
        mFillLightState.setOnClickListener(this);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_flashlamp, null);
        // The popup is anchored to this whole header. FlashLampOffsetContext carries no data and
        // only satisfies PopUpWindow's type parameter.
        mFlashLampPopupWindow = new FlashLampPopupWindow(contentView, this, new FlashLampOffsetContext(),
                Gravity.TOP | Gravity.LEFT);
    }

    @Override
    public void onClick(View v) {
        // The flashlamp_auto/open/close ids belong to views inside the popup, whose click listener
        // is this layout (set in initListener).
        switch (v.getId()) {

            case R.id.flashlamp_auto:
                mCameraState.setFlashlampMode(CameraFlashState.FLASH_LAMP_AUTO);
                setFlashlampState();
                break;

            case R.id.flashlamp_open:
                mCameraState.setFlashlampMode(CameraFlashState.FlASH_LAMP_ON);
                setFlashlampState();
                break;

            case R.id.flashlamp_close:
                mCameraState.setFlashlampMode(CameraFlashState.FLASH_LAMP_OFF);
                setFlashlampState();
                break;

            case R.id.camera_direction:
                dispatchOnClickDirection();
                break;

            case R.id.flashlamp_icon:
            case R.id.flashlamp_text:
                dispatchOnClickFlashLamp();
                break;
                
            case R.id.fill_light_icon:
            case R.id.fill_light_state_text:
                dispatchOnClickFillLight();
                break;
        }
    }

    /**
     * The OFF case is shared by both capture modes. Common mode updates the flash label and popup,
     * while scan mode updates only the fill-light text. The listener is notified whichever mode is
     * current.
     */
    private void setFlashlampState() {
        switch (mCameraState.getFlashlampMode()) {

            case CameraFlashState.FlASH_LAMP_ON :
                mFlashLampPopupWindow.dismiss();
                mFlashLampPopupWindow.setOpenState();
                mFlashLampState.setText(R.string.flashlamp_open);
                break;

            case CameraFlashState.FLASH_LAMP_OFF :
                // OFF arrives either from the popup's close option or from turning the fill light
                // off, so the capture mode decides which controls to repaint.
                if (mCameraState.getCameraMode() == CameraMode.COMMON_CAMERA) {
                    mFlashLampPopupWindow.dismiss();
                    mFlashLampPopupWindow.setCloseState();
                    mFlashLampState.setText(R.string.flashlamp_close);
                } else {
                    mFillLightState.setText(R.string.light_close);
                }
                break;

            case CameraFlashState.FLASH_LAMP_AUTO :
                mFlashLampPopupWindow.dismiss();
                mFlashLampPopupWindow.setAutoState();
                mFlashLampState.setText(R.string.flashlamp_auto);
                break;

            case CameraFlashState.FLASH_LAMP_FILLLIGHT :
                mFillLightState.setText(R.string.light_open);
                break;
        }


        if (mCameraSettingListener != null) {
            mCameraSettingListener.onFlashlampStateChanged();
        }
    }


    // 切换摄像头
    private void dispatchOnClickDirection() {
        // Any facing other than BACK switches to BACK, so FRONT toggles back to the rear camera.
        if (mCameraState.getCameraFacingPositon() == CameraFacingPosition.CAMERA_BACk) {
            mCameraState.setCameraFacingPositon(CameraFacingPosition.CAMERA_FRONT);
        } else {
            mCameraState.setCameraFacingPositon(CameraFacingPosition.CAMERA_BACk);
        }
        if (mCameraSettingListener != null) {
            mCameraSettingListener.onSwitchCameraFacingPosition();
        }
    }

    /**
     * Toggles between FILLLIGHT and OFF. A mode left over from common mode (such as AUTO) counts
     * as off, so the first tap turns the fill light on. This method swaps the icon, and
     * setFlashlampState sets the text.
     */
    private void dispatchOnClickFillLight() {
        // 改变状态
        if (mCameraState.getFlashlampMode() == CameraFlashState.FLASH_LAMP_FILLLIGHT) {
            mCameraState.setFlashlampMode(CameraFlashState.FLASH_LAMP_OFF);
            mFillLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.fill_light_close));
        } else {
            mCameraState.setFlashlampMode(CameraFlashState.FLASH_LAMP_FILLLIGHT);
            mFillLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.fill_light_open));
        }
        // 设置当前的状态
        setFlashlampState();
    }

    private void dispatchOnClickFlashLamp() {
        // The label stays hidden while the popup is open and comes back in
        // FlashLampPopupWindow.onDismiss.
        mFlashLampState.setVisibility(View.GONE);
        mFlashLampPopupWindow.show();
    }

    /**
     * Sets up the bar for common mode. The fill light is always hidden, the whole bar is hidden
     * when neither flash nor front camera is supported, and otherwise only the unsupported control
     * is dropped.
     */
    public void setCommonView() {

        // 去掉补光灯
        mFillLightIcon.setVisibility(View.GONE);
        // Detaches any animation so it no longer acts on the hidden icon.
        mFillLightIcon.setAnimation(null);
        mFillLightState.setVisibility(View.GONE);

        if (!mCameraState.isSupprotFlashlamp(getContext()) && !mCameraState.isSupprotFrontCamera(getContext())) {
            setVisibility(View.GONE);
        } else if (!mCameraState.isSupprotFlashlamp(getContext())) {
            // 不支持闪光灯，所以去掉闪光灯
            mFlashLampIcon.setVisibility(View.GONE);
            mFlashLampState.setVisibility(View.GONE);
            mCameraDirectionSwitch.setVisibility(View.VISIBLE);
        } else if (!mCameraState.isSupprotFrontCamera(getContext())) {
            // 不支持前置摄像头
            mFlashLampIcon.setVisibility(View.VISIBLE);
            mFlashLampState.setVisibility(View.VISIBLE);
            mCameraDirectionSwitch.setVisibility(View.GONE);
        } else {
            mFlashLampIcon.setVisibility(View.VISIBLE);
            mFlashLampState.setVisibility(View.VISIBLE);
            mCameraDirectionSwitch.setVisibility(View.VISIBLE);
        }

        // A FILLLIGHT mode matches no case here, so the label and popup highlight stay as they
        // were.
        switch (mCameraState.getFlashlampMode()) {
            case CameraFlashState.FlASH_LAMP_ON :
                mFlashLampState.setText(R.string.flashlamp_open);
                mFlashLampPopupWindow.setOpenState();
                break;

            case CameraFlashState.FLASH_LAMP_OFF :
                mFlashLampState.setText(R.string.flashlamp_close);
                mFlashLampPopupWindow.setCloseState();
                break;

            case CameraFlashState.FLASH_LAMP_AUTO :
                mFlashLampState.setText(R.string.flashlamp_auto);
                mFlashLampPopupWindow.setAutoState();
                break;
        }
    }

    /**
     * Sets up the bar for scan mode. It hides the flash and direction controls and forces the bar
     * visible again in case setCommonView hid it. The fill light appears only when flash is
     * supported.
     */
    public void setScanTextView() {
        // 去掉闪光灯和摄像头切换
        mFlashLampIcon.setVisibility(View.GONE);
        mFlashLampIcon.setAnimation(null);
        mFlashLampState.setVisibility(View.GONE);
        mCameraDirectionSwitch.setAnimation(null);
        mCameraDirectionSwitch.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);

        if (!mCameraState.isSupprotFlashlamp(getContext())) {
            mFillLightIcon.setVisibility(View.GONE);
            mFillLightIcon.setAnimation(null);
            mFillLightState.setVisibility(View.GONE);
        } else {
            mFillLightIcon.setVisibility(View.VISIBLE);
            mFillLightState.setVisibility(View.VISIBLE);

            // Any mode other than FILLLIGHT, including ON or AUTO, is shown as light off.
            if (mCameraState.getFlashlampMode() == CameraFlashState.FLASH_LAMP_FILLLIGHT) {
                mFillLightState.setText(R.string.light_open);
                mFillLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.fill_light_open));
            } else {
                mFillLightState.setText(R.string.light_close);
                mFillLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.fill_light_close));
            }
        }
    }

    /**
     * Called after the shared state has already been updated, so implementations can read
     * CameraControlState for the new values.
     */
    public interface CameraSettingListener {
        void onGridStateChanged();
        void onFlashlampStateChanged();
        void onSwitchCameraFacingPosition();
    }

    private class FlashLampOffsetContext {
        
    }

    private class FlashLampPopupWindow extends PopUpWindow<FlashLampOffsetContext> {

        AutoRotateTextView mAutoText;
        AutoRotateTextView mOpenText;
        AutoRotateTextView mCloseText;

        public FlashLampPopupWindow(View contentView, View anchor,
                FlashLampOffsetContext popupContext, int gravity) {
            super(contentView, anchor, popupContext, gravity);
            setAnimationStyle(R.style.flashlampPopupWindow);
        }

        /**
         * Assigns the three option views that setOpenState, setAutoState and setCloseState color,
         * so this must have run before those are used.
         */
        @Override
        protected void initListener(View contentView) {
            mOpenText = (AutoRotateTextView) contentView.findViewById(R.id.flashlamp_open);
            mOpenText.setOnClickListener(CameraHeadLayout.this);

            mAutoText = (AutoRotateTextView) contentView.findViewById(R.id.flashlamp_auto);
            mAutoText.setOnClickListener(CameraHeadLayout.this);

            mCloseText = (AutoRotateTextView) contentView.findViewById(R.id.flashlamp_close);
            mCloseText.setOnClickListener(CameraHeadLayout.this);
        }

        @Override
        protected int xOffset(FlashLampOffsetContext popupContext) {
            // Returns the icon's current pixel width plus 20dp converted to pixels. The width is
            // read each time, so it reflects the icon's measured size when the offset is asked
            // for.
            return mFlashLampIcon.getWidth() + ScreenUtils.dip2px(CameraHeadLayout.this.getContext(), 20.0f);
        }

        @Override
        protected void onDismiss() {
            // Restores the label that dispatchOnClickFlashLamp hid when the popup opened.
            mFlashLampState.setVisibility(View.VISIBLE);
        }

        /**
         * Each of the three state setters gives exactly one option the selected color and paints
         * the other two white.
         */
        public void setOpenState() {
            mOpenText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.flashlamp_selected));
            mAutoText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.white));
            mCloseText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.white));
        }

        public void setAutoState() {
            mOpenText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.white));
            mAutoText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.flashlamp_selected));
            mCloseText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.white));
        }

        public void setCloseState() {
            mOpenText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.white));
            mAutoText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.white));
            mCloseText.setColor(CameraHeadLayout.this.getResources().getColor(R.color.flashlamp_selected));
        }
    }
    
    /**
     * Hides both the flash and fill-light controls but leaves the direction switch and the bar's
     * own visibility unchanged.
     */
    public void hideFlashlampLayout() {
    	mFlashLampIcon.setVisibility(View.GONE);
    	mFlashLampState.setVisibility(View.GONE);
    	mFillLightIcon.setVisibility(View.GONE);
        mFillLightState.setVisibility(View.GONE);
    }
}
