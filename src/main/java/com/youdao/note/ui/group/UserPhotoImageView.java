package com.youdao.note.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.IPullListener;
import com.youdao.note.utils.L;
import com.youdao.note.utils.image.BitmapUtils;
import com.youdao.note.utils.image.ImageUtils;

import java.io.File;

/**
 * 显示用户的圆形头像：本地有缓存就显示，没有就先显示默认图并下载，下载好后换上。
 * 默认图类型 1（默认）为灰色圆形头像，2 为灰色方形底图。
 */
public class UserPhotoImageView extends ImageView implements IPullListener<GroupUserMeta> {

    public static final int DEFAULT_PHOTO_ROUND_HEAD = 1;
    public static final int DEFAULT_PHOTO_PLAIN = 2;

    private static final int PHOTO_SIZE = 100;

    private GroupUserMeta mUser;
    private int mDefaultPhotoType = DEFAULT_PHOTO_ROUND_HEAD;
    private boolean mIsWaiting = false;

    public UserPhotoImageView(Context context) {
        super(context);
    }

    public UserPhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultPhotoType(int type) {
        mDefaultPhotoType = type;
        if (mUser == null) {
            showDefaultPhoto();
        }
    }

    public void load(GroupUserMeta user) {
        mUser = user;
        if (user == null) {
            showDefaultPhoto();
            return;
        }
        String path = YNoteApplication.getInstance().getDataSource().getUserInfoCache()
                .getAbsolutePath(user.genRelativePath());
        Bitmap photo = null;
        if (new File(path).exists()) {
            try {
                photo = ImageUtils.getBitmapFromUri(path, PHOTO_SIZE, PHOTO_SIZE, true);
            } catch (Exception e) {
                L.e(this, "decode user photo failed: " + path, e);
            }
        }
        if (photo != null) {
            setImageBitmap(BitmapUtils.genRoundUserHeadImage(photo, null));
            setWaiting(false);
        } else {
            showDefaultPhoto();
            setWaiting(true);
            LoadUserPhotoManager.getInstance().load(user, PHOTO_SIZE, PHOTO_SIZE);
        }
    }

    private void showDefaultPhoto() {
        setImageBitmap(mDefaultPhotoType == DEFAULT_PHOTO_PLAIN ? ImageUtils.getDefaultBitmap()
                : ImageUtils.getDefaultUserHeadBitmap());
    }

    private void setWaiting(boolean waiting) {
        mIsWaiting = waiting;
        if (waiting) {
            LoadUserPhotoManager.getInstance().registerListener(this);
        } else {
            LoadUserPhotoManager.getInstance().unregisterListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoadUserPhotoManager.getInstance().unregisterListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsWaiting) {
            LoadUserPhotoManager.getInstance().registerListener(this);
        }
    }

    @Override
    public void onSucceed(GroupUserMeta data) {
        if (mUser != null && data != null && mUser.getUserID() != null
                && mUser.getUserID().equals(data.getUserID())) {
            load(mUser);
        }
    }

    @Override
    public void onFailed(GroupUserMeta data, Exception e) {
    }

    @Override
    public void onProgress(GroupUserMeta data, int progress) {
    }
}
