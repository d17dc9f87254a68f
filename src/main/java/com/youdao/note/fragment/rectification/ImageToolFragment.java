/*
 * Image tool step: shows the current bitmap in RotateImageView, rotates it in 90-degree steps, and
 * leads on to rectify, preview or save. A rotation is only recorded in mRotate until updateBitmap
 * runs before rectify or completion. That call bakes the view matrix into the bitmap and writes
 * the angle into the temp file. When mPicForm is 2, completion and back both go to
 * ImagePreviewFragment; otherwise completion saves directly and back finishes.
 */
package com.youdao.note.fragment.rectification;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.ui.imageProcess.RotateImageView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.IOException;

public class ImageToolFragment extends AbsImageFragment<RotateImageView> {

    /**
     * Net pending rotation in degrees: +90 for each clockwise tap and -90 for each anticlockwise
     * tap. For example, two clockwise taps and one anticlockwise tap give 90. It returns to 0 only
     * after a jpg orientation has been written.
     */
    private float mRotate = 0.0f;
    
    /**
     * Copy of the matrix last baked into the bitmap, compared against the view so the same
     * transform is not applied twice.
     */
    private Matrix mMatrix;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_tool, container, false);
        imageView = (RotateImageView) view.findViewById(R.id.rotate_image_view);
        
        // Registers this fragment as the view's callback target.
        imageView.setCallback(this);
        Bitmap bm = getCurrentBitmap();
        if (null != bm) {
            imageView.setImageBitmap(bm);
        }
        initListener(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any subtitle left over from a previous step in the shared action bar.
        getActionBar().setSubtitle(null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        L.d(this, "ImageNoteFragment resumed");
        initActionBar();
    }
    
    private void initActionBar() {
        ((YNoteActivity)getActivity()).setYNoteTitle(getResources().getString(R.string.image_tool));
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.btn_back);
    }
    
    /**
     * Switches to the preview without saving; the preview's OK button does the saving.
     */
    private void complete() {
        final FragmentManager fragmentManager = getImageToolActivity().getFragmentManager();
        final ImagePreviewFragment fragment = new ImagePreviewFragment();

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
    
    private void initListener(View view) {
        // 边缘侦察和调整
        view.findViewById(R.id.rectification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getCurrentBitmap()) {
                    // Run first, so the rectify view reads a temp file that already contains the
                    // pending rotation.
                    updateBitmap();
                    ImageRectifyFragment imageRectifyFragment = new ImageRectifyFragment();
                    final FragmentTransaction transaction =  getYNoteActivity().getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, imageRectifyFragment);
                    transaction.commit();
                }
            }
        });
        // 逆时针旋转
        view.findViewById(R.id.rotate_anticlockwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRotate(false);
            }
        });
        // 顺时针旋转
        view.findViewById(R.id.rotate_clockwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRotate(true);
            }
        });
        // 完成
        view.findViewById(R.id.completed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mYNote.hasSdCard()) {
                    UIUtilities.showToast(mYNote, R.string.please_check_sdcard);
                    return;
                }
                updateBitmap();
                // Form 2 goes to the preview step. Any other form saves right away, from the temp
                // file if one exists, otherwise from the source.
                if (2 == getImageToolActivity().mPicForm) {
                    complete();
                } else {
                    Uri uri;
                    if (!FileUtils.exist(getImageToolActivity().getImageTmpUri())) {
                        uri = getImageToolActivity().getImageSrcUri();
                    } else {
                        uri = getImageToolActivity().getImageTmpUri();
                    }
                    getImageToolActivity().saveImageAndComplete(uri, getImageToolActivity().getImageDstUri());
                }
            }
        });
    }
    
    /**
     * 记录旋转角度并通知视图旋转，位图和文件在updateBitmap中更新
     */
    private void doRotate(boolean isClockWise) {
        // Without a bitmap, neither the angle nor the view changes.
        if (null != getCurrentBitmap()) {
            if (isClockWise) {
                mRotate += 90.0f;
                imageView.sendMessage(1);
            } else {
                mRotate -= 90.0f;
                imageView.sendMessage(2);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    private void updateBitmap() {
        // Read before the check so it can be compared with mMatrix.
        Matrix m = imageView.getImageMatrix();
        Bitmap b = getCurrentBitmap();
        // 有过旋转操作并且图片矩阵有实际变化后才更新位图
        if (null != b && !b.isRecycled() && mRotate != 0.0f && !m.equals(mMatrix)) {
            try {
                // Copied, so the stored matrix does not follow later changes to the view's matrix.
                mMatrix = new Matrix(m);
                // If the matrix is a pure 90-degree turn, a 400x300 bitmap comes out 300x400. On
                // OutOfMemoryError the old bitmap stays in place.
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mMatrix, false);
                setCurrentBitmap(b);
                imageView.setImageBitmap(b);
            } catch (OutOfMemoryError e) {
                L.e(this, "OOM, give up the change");
            }
        }
        setImageFileRotate();
    }
    
    /**
     * Always writes to the temp path. It reads from the temp file when one exists, otherwise from
     * the source image.
     */
    private void setImageFileRotate() {
        final String path = getImageToolActivity().getImageTmpUri().getPath();
        String pathSrc;
        if (FileUtils.exist(path)) {
            pathSrc = path;
        } else {
            pathSrc = getImageToolActivity().getImageSrcUri().getPath();
        }
        try {
            // jpg文件复制到临时文件后写入旋转角度；其他格式直接保存当前位图
            if (pathSrc.endsWith("jpg") || pathSrc.endsWith("jpg.tmp")) {
                FileUtils.copyFile(pathSrc, path);
                // Adds the pending angle to the stored one; for example, a stored 90 plus a
                // pending 90 writes 180. mRotate is then cleared so the angle is not added again.
                ImageUtils.setOrientation(path, ImageUtils.getOrientationDegree(path) + mRotate);
                mRotate = 0.0f;
            } else {
                ImageUtils.saveBitmap(path, getCurrentBitmap());
            }
        } catch (IOException e) {
            // I/O errors are passed to checkException, and the rotation is not retried.
            UIUtilities.checkException(getApplicationContext(), e);
        }
    }
    
    @Override
    public void dispatchBackPress() {
        // For form 2, back reloads the image through initImage and reopens the preview; for any
        // other form, back closes the activity.
        if (2 == getImageToolActivity().mPicForm) {
            getImageToolActivity().initImage();
            final ImagePreviewFragment fragment = new ImagePreviewFragment();
            final FragmentTransaction transaction = getYNoteActivity().getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        } else {
            finish();
        }
    }
}
