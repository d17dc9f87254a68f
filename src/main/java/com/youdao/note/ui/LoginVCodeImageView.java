/*
 * Loads a login verification-code image through a Retrofit call, using the cookie passed to load.
 * The view implements the call's callback itself: a bitmap is shown on success, and the default
 * image (empty body) or error image is shown when one has been set. The request starts only once
 * the view has a nonzero size, and any pending call is cancelled on detach.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.note.task.network.IAccountServerService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginVCodeImageView extends ImageView implements Callback<Bitmap> {

    private Call<Bitmap> mDownloadCall;
    private IAccountServerService mImageDownloadService;
    private String mVCodeCookie;

    private int mErrorImageId;
    private int mDefaultImageId;

    public LoginVCodeImageView(Context context) {
        this(context, null);
    }

    public LoginVCodeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginVCodeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageDownloadService = IAccountServerService.Instance.get();
    }

    public void load(String vCodeCookie) {
        mVCodeCookie = vCodeCookie;
        loadImageIfNecessary();
    }

    public void setErrorImageId(int errorImageId) {
        mErrorImageId = errorImageId;
    }

    public void setDefaultImageId(int defaultImageId) {
        mDefaultImageId = defaultImageId;
    }

    private void loadImageIfNecessary() {
        final int width = getWidth();
        final int height = getHeight();
        // Does nothing while the view has no size; onLayout calls this again once it does.
        if (width != 0 || height != 0) {
            // Cancels any earlier request, so only one call at a time delivers into this view.
            if (mDownloadCall != null) {
                mDownloadCall.cancel();
                mDownloadCall = null;
            }
            // An empty cookie clears the current image, but the request is still sent with that
            // cookie.
            if (TextUtils.isEmpty(mVCodeCookie)) {
                setImageBitmap(null);
            }
            mDownloadCall = mImageDownloadService.getLoginVerificationCodeImage(mVCodeCookie);
            mDownloadCall.enqueue(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDownloadCall != null) {
            mDownloadCall.cancel();
            setImageBitmap(null);
            mDownloadCall = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when no call is held. Because mDownloadCall is not cleared when a call
        // completes, later layouts do not reload, and load starts new requests.
        if (mDownloadCall == null) {
            loadImageIfNecessary();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void onFailure(Call<Bitmap> call, Throwable t) {
        // A zero id means no error image was set, so the current image is kept.
        if (mErrorImageId != 0) {
            setImageResource(mErrorImageId);
        }
    }

    @Override
    public void onResponse(Call<Bitmap> call, Response<Bitmap> response) {
        if (response.body() != null) {
            setImageBitmap(response.body());
        } else if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        }
    }
}
