/*
 * Image insertion panel with three buttons: take photo, pick from gallery and scan text. Its
 * onClick forwards each one to an InsertImageListener.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.note.yz.R;

public class EditGetImageLayout extends LinearLayout implements View.OnClickListener {
    private InsertImageListener mInsertImageListener;

    /**
     * Implemented by the host to carry out the chosen image source.
     */
    public interface InsertImageListener{
        public void onTakePhoto();
        public void onScanText();
        public void onPickPhoto();
    }
    
    private View mTakePhotoView;
    private View mScanTextView;
    private View mFromGalleryView;
    
    public EditGetImageLayout(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and wires the three buttons, so clicks are handled as
     * soon as a listener is set.
     */
    public EditGetImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.edit_get_image_layout, this);
        initview();
    }
    
    private void initview() {
        mFromGalleryView = findViewById(R.id.from_gallery);
        mFromGalleryView.setOnClickListener(this);
        mTakePhotoView = findViewById(R.id.take_photo);
        mTakePhotoView.setOnClickListener(this);
        mScanTextView = findViewById(R.id.scan_text);
        mScanTextView.setOnClickListener(this);
    }
    
    public void setInsertImageListener(InsertImageListener listener) {
        mInsertImageListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        // Without a listener every click is dropped; ids other than the three buttons match no
        // case and do nothing.
        if (null != mInsertImageListener) {
            switch(v.getId()) {
                case R.id.take_photo:
                    mInsertImageListener.onTakePhoto();
                    break;
                case R.id.from_gallery:
                    mInsertImageListener.onPickPhoto();
                    break;
                case R.id.scan_text:
                    mInsertImageListener.onScanText();
                    break;
            }
        }
    }
    
    
}
