/*
 * Builds the home screen's user head icon as a cached BitmapDrawable. load() looks up the
 * logged-in user's meta and uses the cached photo file if it exists; otherwise it asks
 * LoadUserPhotoManager to download it. Because the loader registers itself as that manager's pull
 * listener, onSucceed calls storeHomeIcon again once the current user's download finishes.
 * storeHomeIcon decodes, masks and pads the bitmap, and rebuilds only when the path or VIP state
 * differs from the cache. Each pass through the rebuild branch posts invalidateOptionsMenu to the
 * activity, which is held weakly.
 */
package com.youdao.note.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.DockerMainActivity;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.IPullListener;
import com.youdao.note.ui.group.LoadUserPhotoManager;
import com.youdao.note.utils.image.BitmapUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class MainHomeIconLoader implements IPullListener<GroupUserMeta> {
    /**
     * Cache of the built icon, together with the file path it was decoded from and the VIP state
     * it was drawn with; storeHomeIcon compares against the last two to decide whether to rebuild.
     */
    private BitmapDrawable mStoredHomeIcon;
    private String mStorePath;
    private boolean mStoreVipState;
    private YNoteApplication mYnote;
    /**
     * Pixel sizes read once from dimens; the output bitmap is fLeftPadding + fWidth wide and
     * fHeight tall.
     */
    private final int fLeftPadding, fWidth, fHeight;
    private GroupUserMeta mMeta;
    private WeakReference<DockerMainActivity> mActivityRef;

    public MainHomeIconLoader(DockerMainActivity activity) {
        mActivityRef = new WeakReference<DockerMainActivity>(activity);
        LoadUserPhotoManager.getInstance().registerListener(this);
        mYnote = YNoteApplication.getInstance();
        Resources resource = mYnote.getResources();
        fLeftPadding = resource.getDimensionPixelOffset(R.dimen.home_head_icon_left_padding);
        fWidth = resource.getDimensionPixelOffset(R.dimen.home_head_icon_width);
        fHeight = resource.getDimensionPixelOffset(R.dimen.home_head_icon_height);
    }

    public void load() {
        if (mYnote.isLogin()) {
            // The previous meta is kept only to compare user ids after the fresh lookup.
            final GroupUserMeta lastMeta = mMeta;
            mMeta = mYnote.getDataSource().getGroupUserMetaById(mYnote.getUserId_2());
            // A first load, a user not stored yet or a different user id clears the cache, so the
            // previous user's icon is not reused.
            if (lastMeta == null || mMeta == null || !mMeta.getUserID().equals(lastMeta.getUserID())) { // Login different user.
                mStoredHomeIcon = null;
                mStorePath = null;
                mStoreVipState = false;
            }
        }

        // A null path means no usable photo yet, either because there is no user meta or because
        // the file is still being downloaded.
        String path = null;
        if (mMeta != null) {
            path = mYnote.getDataSource().getUserInfoCache().getAbsolutePath(mMeta.genRelativePath());
            File file = new File(path);
            if (!file.exists()) {
                // Starts a download whose completion comes back through onSucceed; the default
                // head is used until then.
                LoadUserPhotoManager.getInstance().load(mMeta, fWidth, fHeight);
                path = null;
            }
        }
        storeHomeIcon(path);
    }

    public BitmapDrawable getStoredHomeIcon() {
        return mStoredHomeIcon;
    }

    public void storeHomeIcon(String path) {
        // Rebuilds when there is no path (the default icon may be needed), when the path changed,
        // or when the VIP state flipped since the last build, because the mask depends on it.
        if (path == null || !path.equals(mStorePath) || mStoreVipState != mYnote.isSeniorAccount()) {
            Bitmap headUser = null;
            if (path != null) {
                try {
                    // A decode failure is swallowed and leaves headUser null, which falls through
                    // to the default-icon rule below.
                    headUser = ImageUtils.getBitmapFromUri(path, fWidth, fHeight, true);
                } catch (Exception e) {
                }
            }
            // The default head is used only when no real photo was ever stored. For example, with
            // "/a.png" already stored and a null path now, the old drawable is kept. Resetting
            // path to null keeps mStorePath null, so a later real path still differs and triggers
            // a rebuild.
            if (headUser == null && mStorePath == null
                    && (mStoredHomeIcon == null || mStoreVipState != mYnote.isSeniorAccount())) {
                headUser = ImageUtils.getDefaultUserHeadBitmap();
                path = null;
            }
            // If nothing could be decoded or defaulted, the cache is left unchanged.
            if (headUser != null) {
                Bitmap result = processBitmap(headUser);
                mStoredHomeIcon = new BitmapDrawable(mYnote.getResources(), result);
                mStorePath = path;
                mStoreVipState = mYnote.isSeniorAccount();
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DockerMainActivity activity = mActivityRef.get();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    @Override
    public void onSucceed(GroupUserMeta data) {
        // Ignores downloads for other users and rebuilds the same cache path that load() checks.
        if (mMeta != null && mMeta.getUserID().equals(data.getUserID()))
            storeHomeIcon(mYnote.getDataSource().getUserInfoCache().getAbsolutePath(mMeta.genRelativePath()));
    }

    @Override
    public void onFailed(GroupUserMeta data, Exception e) {
    }

    @Override
    public void onProgress(GroupUserMeta data, int progress) {
    }

    /**
     * Rounds the head with the VIP mask and draws it shifted right by the padding. For padding 10,
     * width 40 and height 40, the output is 50x40 and the image fills the rect (10,0,50,40),
     * leaving a transparent strip on the left.
     */
    private Bitmap processBitmap(Bitmap headUser) {
        Bitmap mask = getVipMaskBitmap(), bitmap = BitmapUtils
                .genRoundUserHeadImage(headUser, mask);

        Bitmap output = Bitmap.createBitmap(fLeftPadding + fWidth, fHeight,
                Bitmap.Config.ARGB_8888);
        Rect dst = new Rect(fLeftPadding, 0, fLeftPadding + fWidth, fHeight);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        // Alpha 0 keeps the background and the padding strip transparent.
        canvas.drawARGB(0, 255, 255, 255);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, null, dst, paint);
        // The intermediate rounded bitmap and the mask are recycled because only the output is
        // kept.
        bitmap.recycle();
        if (mask != null) {
            mask.recycle();
        }
        return output;
    }

    /**
     * Chooses the VIP or non-VIP mask; when logged out it returns null and the head is rounded
     * without a mask.
     */
    private Bitmap getVipMaskBitmap() {
        Bitmap mask = null;
        if (mYnote.isLogin()) {
            if (mYnote.isSeniorAccount()) {
                mask = ImageUtils.getBitmapFromRes(R.drawable.home_vip_mask);
            } else {
                mask = ImageUtils.getBitmapFromRes(R.drawable.home_unvip_mask);
            }
        }
        return mask;
    }
}
