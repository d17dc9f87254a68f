/*
 * Displays one image file named by the launching intent and lets the user open it in another app
 * or save a copy. onCreate needs mounted external storage; without it the activity toasts and
 * finishes, and otherwise it reads the "imgName" and "imgPath" extras and calls updateCenterView
 * to decode the bitmap and set the loading indicator. Tapping the image hides or shows the action
 * bar. The "more" menu item builds a popup on first use; its open action fires an ACTION_VIEW
 * intent with a MIME type taken from the name's extension, and its save action copies the file in
 * a LocalTask while a saving dialog is shown. The path and name are assigned only in onCreate and
 * are read by every later step.
 */
package com.youdao.note.activity2;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.youdao.note.activity2.delegate.EditNoteActionBarDelegate;
import com.youdao.note.task.LocalTask;
import com.youdao.note.ui.PopUpWindow;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImageViewActivity extends LockableActivity {
    
    private ImageView mScaleView;
    /**
     * Path of the file on screen, from the "imgPath" extra; it stays null if the extra is absent,
     * and loading, opening and saving all read it.
     */
    private String mImagePath;
    private View mLoading;
    /**
     * From the "imgName" extra; its extension picks the MIME type for opening, and it becomes the
     * suffix of the saved copy's file name.
     */
    private String mImageName;
    /**
     * Built on the first "more" press and reused after that; onDestroy dismisses it if it is still
     * showing.
     */
    private TopMenuPopUpWindow mTopMenu;
    
    /**
     * True only when the storage state is MEDIA_MOUNTED; it is checked again before menu handling
     * and before saving, because the card can be removed while the screen is open.
     */
    private boolean hasSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set. Overlay mode lets the bar float
        // over the image, so hiding the bar does not resize the image.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image);
        mScaleView = (ImageView)findViewById(R.id.scale_gallery);
        // Without storage the activity finishes at once, and the else branch is skipped, so no
        // extras are read and nothing is loaded.
        if (!hasSdCard()){
            UIUtilities.showToast(this, R.string.please_check_sdcard);
            this.finish();
        } else {       
            mImageName = getIntent().getStringExtra("imgName");
            mImagePath = getIntent().getStringExtra("imgPath");
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.subtransparent_action_bar));
            // With the title cleared, only the up arrow and the menu items appear over the image.
            getActionBar().setTitle(null);
            mLoading = findViewById(R.id.loading);
            mScaleView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    toggleFullScreen();
                    
                }
            });
            updateCenterView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.ab_save_image_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While storage is missing, handled stays true, so every item, home/up included, is
        // consumed and only a toast is shown.
        boolean handled = true;
        if (!hasSdCard()){
            UIUtilities.showToast(this, R.string.please_check_sdcard);
        } else {
            if (R.id.menu_more == item.getItemId()){
                if (mTopMenu == null){
                    View contentView = LayoutInflater.from(this).inflate(R.layout.ori_image_menu, null);
                    // The popup is anchored to the image view and keeps the action bar so it can
                    // place itself below the bar.
                    mTopMenu = new TopMenuPopUpWindow(contentView, mScaleView, getActionBar());
                }
                // A second press on "more" closes the open popup instead of showing it again.
                if (mTopMenu.isShowing()){
                    mTopMenu.dismiss();
                } else {
                    mTopMenu.show();
                }
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }
    
    
    
    /**
     * Both checks run before the saving dialog appears, so a missing card or a deleted source
     * gives only a toast and no dialog. The copy runs in the task's onExecute, and onSucceed or
     * onFailed then closes the dialog.
     */
    private void saveCurrentImage(){
        if (!hasSdCard()){
            UIUtilities.showToast(this, R.string.please_check_sdcard);
            return;
        }
        boolean hasOriImage = FileUtils.exist(mImagePath);
        if (!hasOriImage){
            UIUtilities.showToast(this, R.string.ydocfile_already_not_exist);
            return;
        }
        showDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>(){

            @Override
            protected Boolean onExecute() throws Exception {
                // Name is public dir + separator + time string + "_" + image name; for "a.jpg"
                // that gives "<publicDir>/<time>_a.jpg", so repeated saves differ whenever the
                // time string differs.
                String dst = mYNote.getPublicDir() + File.separator + StringUtils.currentTimeStr() + "_"
                             + mImageName;
                FileUtils.copyFile(mImagePath , dst);
                ImageUtils.addImageToMedia(ImageViewActivity.this, dst);                
                return true;
            }
            
            @Override
            protected void onFailed(Exception e) {
               // A toast and a log entry appear only when there is an exception object, but the
               // dialog is dismissed either way.
               if (e != null){
                   UIUtilities.showToast(ImageViewActivity.this, R.string.ydocfile_save_failed);
                   L.e(this, "Save image failed", e);
               }
               dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
            }
            
            @Override
            protected void onSucceed(Boolean result) {
                dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                UIUtilities.showToast(mYNote, R.string.save_image_sucess);
            }            
        };
        task.execute();
    }
    
    
    /**
     * The action bar's visibility is the only state. Hiding also dims the system bars with
     * LOW_PROFILE, and showing restores VISIBLE first. The flag calls are limited to SDK 14 and
     * above, where that flag exists.
     */
    private void toggleFullScreen() {
        if (getActionBar().isShowing()) {
            getActionBar().hide();
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                mScaleView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                mScaleView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            getActionBar().show();
        }
    }
    
    @Override
    public void onDestroy() {
        // Closing the popup first keeps its window from staying attached to an activity that is
        // being destroyed.
        if (mTopMenu != null && mTopMenu.isShowing()) {
            mTopMenu.dismiss();
        }
        super.onDestroy();
    }

    private class TopMenuPopUpWindow extends PopUpWindow<PopUpWindowOffsetContext> {
        /**
         * Added to the action bar height in yOffset, so the popup sits below the bar.
         */
        private static final int GAP = 42;
        
        public TopMenuPopUpWindow(View contentView, View parent, ActionBar actionBar) {
            super(contentView, parent, new PopUpWindowOffsetContext(actionBar), Gravity.TOP | Gravity.RIGHT);
        }
        

        @Override
        protected void initListener(View contentView) {
            contentView.findViewById(R.id.menu_open).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Each action closes the popup before it runs, so the popup never stays over
                    // the next screen or dialog.
                    dismiss();
                    File file = new File(mImagePath);                 
                    // If the file no longer exists, the tap only closes the popup.
                    if (file != null && file.exists()){
                        Uri uri = Uri.fromFile(file);
                        try {
                            URLDecoder.decode(uri.toString(), "utf8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return;
                        }
                        
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String extension = FileUtils.getFileExtension(mImageName);
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // An unknown extension makes the lookup return null, and the intent then
                        // carries only the file URI.
                        String mimeType = mime.getMimeTypeFromExtension(extension);
                        
                        intent.setDataAndType(uri, mimeType);
                        // When no installed app accepts the intent, the user gets a toast instead
                        // of a crash.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            UIUtilities.showToast(ImageViewActivity.this, R.string.no_application);
                        }
                    }
                    
                }
            });
            contentView.findViewById(R.id.menu_save).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismiss();
                    saveCurrentImage();
                }
            });
            
        }
        
        @Override
        protected int yOffset(PopUpWindowOffsetContext offsetContext) {
            // Reads the bar height at call time, so a bar of 56 gives 56 + 42 = 98.
            return offsetContext.mActionBar.getHeight() + GAP;
        }
    }
    
    /**
     * Carries the action bar into the popup base class so yOffset can measure it.
     */
    private class PopUpWindowOffsetContext {
        public final ActionBar mActionBar;
        public PopUpWindowOffsetContext(ActionBar actionBar) {
            mActionBar=actionBar;
        }
    }
    /**
     * Loads the bitmap first, then sets the loading view. If the file is missing and the network
     * is up, the view is visible and brought in front of the image; a missing file while offline,
     * or a file that is present, hides it.
     */
    private void updateCenterView(){
        if (mScaleView != null){
            updateImage();
        }
        boolean isOriFileExist = FileUtils.exist(mImagePath);
        if (mLoading != null){
            if (!isOriFileExist){
                mLoading.setVisibility(View.VISIBLE);
                mLoading.bringToFront();
            } else {
                mLoading.setVisibility(View.GONE);
            }
            if (!mYNote.isNetworkAvailable()){
                mLoading.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * Decodes the file at the size computed from its own path, composites PNGs onto white, and
     * falls back to the default bitmap, so the view is always given a bitmap.
     */
    private void updateImage(){
        Bitmap bm = null;
        try {
            ImageUtils.Size size = ImageUtils.Size.computeSize(mImagePath);
            bm = ImageUtils.getBitmapFromUri(mImagePath, size.width, size.height, true);
            
            // PNG images are drawn onto a white background
            if (bm != null && (mImagePath != null && (mImagePath.endsWith(".PNG") || mImagePath.endsWith(".png")))) {
                Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
                // An opaque white fill followed by drawing the original at the origin replaces
                // transparent pixels with white while keeping the same width and height.
                bitmap.eraseColor(0xffffffff);
                Canvas cv = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                cv.drawBitmap(bm, 0f, 0f, paint);
                bm = bitmap;
            }
            
        } catch (FileNotFoundException e) {
            L.e(this, "load image failed", e);
        }
        // A null decode, a missing file and FileNotFoundException all end here with the default
        // bitmap.
        if (bm == null){
            bm = ImageUtils.getDefaultBitmap();
        }
        mScaleView.setImageBitmap(bm);
       
    }

}
