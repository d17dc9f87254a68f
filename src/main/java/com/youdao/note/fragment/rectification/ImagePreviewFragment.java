/*
 * Final preview step of the image tool: shows the activity's current bitmap, lets the user go back
 * to ImageToolFragment to edit, and saves the image on OK. The options menu is replaced by a
 * single cancel text that finishes the activity. Back also finishes, but first reports RESULT_OK.
 */
package com.youdao.note.fragment.rectification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.note.ui.imageProcess.ImageActivityView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

@SuppressWarnings("unchecked")
public class ImagePreviewFragment extends AbsImageFragment<ImageActivityView> {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the cancel action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        imageView = (ImageActivityView) view.findViewById(R.id.preview_image_view);
        final Bitmap bm = getCurrentBitmap();
        // With no bitmap the view stays empty, and the edit button below also refuses to switch
        // fragments.
        if (null != bm) {
            imageView.setImageBitmap(bm);
        }
        initListener(view);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        L.d(this, "ImagePreviewFragment Resume");
        // Set on every resume, because the other steps in the same container change the title and
        // custom view.
        initActionBar();
    }
    
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setTitle(R.string.take_photo_again);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so that only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.image_preview_menu, menu);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        final View actionView = menu.findItem(R.id.menu_image).getActionView();
        // The title view is looked up with an id from org.xwalk.core.R, so the action view layout
        // must contain that id or this returns null.
        final TextView textView = (TextView) actionView.findViewById(org.xwalk.core.R.id.title);
        textView.setText(R.string.cancel);
        textView.setOnClickListener(clickListener);
    }
    
    private void initListener(View view) {
        // 编辑图片
        view.findViewById(R.id.image_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs a loaded bitmap; without one the tap is ignored.
                if (null != getCurrentBitmap()) {
                    final ImageToolFragment fragment = new ImageToolFragment();
                    final FragmentTransaction transition =  getFragmentManager().beginTransaction();
                    transition.replace(R.id.container, fragment);
                    transition.commit();
                }
            }
        });
        // 保存照片
        view.findViewById(R.id.image_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mYNote.hasSdCard()) {
                    UIUtilities.showToast(mYNote, R.string.please_check_sdcard);
                    return;
                }
                Uri uri;
                // The temp file holds any rotation or rectification, so it is preferred. The
                // untouched source is used only when no temp file exists.
                if (!FileUtils.exist(getImageToolActivity().getImageTmpUri())) {
                    uri = getImageToolActivity().getImageSrcUri();
                } else {
                    uri = getImageToolActivity().getImageTmpUri();
                }
                getImageToolActivity().saveImageAndComplete(uri, getImageToolActivity().getImageDstUri());
            }
        });
    }

    @Override
    public void dispatchBackPress() {
        // Back counts as accepting the image and returns RESULT_OK, while the cancel menu item
        // finishes without setting a result.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
