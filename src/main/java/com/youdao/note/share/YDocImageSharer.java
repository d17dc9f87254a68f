/*
 * Base image sharer. It holds an image URL and thumbnail, shows a third-party share dialog with
 * the QR, link and "more" options turned off, and routes the chosen target code to a per-platform
 * method. shareImageUrl stores both values before showing the dialog, and the platform methods
 * read them from the fields later. Weibo is an empty hook for subclasses.
 * convertShareTypeToPublishType maps the same numeric codes to TO_VALUE publish targets.
 */
package com.youdao.note.share;

import android.graphics.Bitmap;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.logic.AbsLogicModule;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.QQUtils;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.utils.social.YXUtils;
import com.youdao.note.yz.R;

public class YDocImageSharer extends AbsLogicModule implements ShareSchema {

    protected Bitmap mThumbnail;
    protected String mImageUrl;
    protected ThirdPartyShareDialogFragment mDialogFragment;

    public YDocImageSharer(YNoteActivity activity) {
        super(activity);
        // Called from the constructor, so an override runs before the subclass's own constructor
        // body has run.
        initDialogFragment();
    }

    public YDocImageSharer(YNoteFragment fragment) {
        super(fragment);
        initDialogFragment();
    }

    protected void initDialogFragment() {
        mDialogFragment = new ThirdPartyShareDialogFragment();
        mDialogFragment.setQREnable(false);
        mDialogFragment.setLinkEnable(false);
        mDialogFragment.setMoreEnable(false);
    }

    /**
     * Application singleton; subclasses use it for the data source and the task manager.
     */
    protected YNoteApplication mYNote = YNoteApplication.getInstance();
    /**
     * Dismisses the dialog, then dispatches. Codes 1/2 go to Yixin, 3/4 to WeChat and 9/10 to QQ,
     * with the second code of each pair passing true (timeline or QQ Zone). Code 5 goes to Weibo,
     * and any other code does nothing.
     */
    private ThirdPartyShareDialogFragment.ThirdPartyShareListener mListener = new ThirdPartyShareDialogFragment.ThirdPartyShareListener() {
        @Override
        public void onThirdPartyShare(ThirdPartyShareDialogFragment dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 1:
                    onYXShare(false);
                    break;
                case 2:
                    onYXShare(true);
                    break;
                case 3:
                    onWXShare(false);
                    break;
                case 4:
                    onWXShare(true);
                    break;
                case 5:
                    onWBShare();
                    break;
                case 9:
                    onQqShare(false);
                    break;
                case 10:
                    onQqShare(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSharePermissionChange(SharePermissionState state) {
        }
    };

    /**
     * Empty here, so the Weibo option has no effect unless a subclass overrides this.
     */
    protected void onWBShare() {

    }

    protected void onYXShare(boolean timeline) {
        // The share reads the URL and thumbnail stored by shareImageUrl; a false return from share
        // shows the Yixin failure toast.
        boolean share = new YXUtils.YXImageShareRecepter().setImageUrl(mImageUrl).setThumb(mThumbnail).share(timeline);
        if( !share ) {
            UIUtilities.showToast(getContext(), R.string.yx_share_failed);
        }
    }

    protected void onQqShare(boolean inQqZone) {
        // QQ gets only the image URL, no thumbnail, and no failure toast is shown here.
        QQUtils.share(mContext, mImageUrl, inQqZone);
    }

    protected void onWXShare(boolean timeline) {
        boolean share = new WXUtils.WXImageShareRecepter().setImageUrl(mImageUrl).setThumb(mThumbnail).share(timeline);
        if( !share ) {
            UIUtilities.showToast(getContext(), R.string.wx_share_failed);
        }
    }

    protected void showImageShareDialog(YNoteActivity activity) {
        // The listener is attached right before each show, so every dialog opened here dispatches
        // through mListener.
        mDialogFragment.setThirdPartyShareListener(mListener);
        mDialogFragment.show(activity.getFragmentManager(), ThirdPartyShareDialogFragment.class.getName());
    }

    public void shareImageUrl(String url, Bitmap bmp) {
        // Both fields must be set before the dialog opens, because the platform handlers read them
        // only after the user picks a target.
        mThumbnail = bmp;
        mImageUrl = url;
        showImageShareDialog(getYNoteActivity());
    }

    /**
     * Codes with no case, such as 9 and 10, keep the VALUE_TO_WEB default; for example 5 gives
     * VALUE_TO_TSINA while 9 gives VALUE_TO_WEB.
     */
    public static TO_VALUE convertShareTypeToPublishType(int shareType) {
        TO_VALUE value = TO_VALUE.VALUE_TO_WEB;
        switch (shareType) {
            case 1:
                value = TO_VALUE.VALUE_TO_YIXIN;
                break;
            case 2:
                value = TO_VALUE.VALUE_TO_YIXINF;
                break;
            case 3:
                value = TO_VALUE.VALUE_TO_WEIXIN;
                break;
            case 4:
                value = TO_VALUE.VALUE_TO_WEIXINF;
                break;
            case 5:
                value = TO_VALUE.VALUE_TO_TSINA;
                break;
            case 6:
                value = TO_VALUE.VALUE_TO_WQQ;
                break;
            case 7:
                value = TO_VALUE.VALUE_TO_MAIL;
                break;
            case 8:
                value = TO_VALUE.VALUE_TO_COPY;
                break;
            case 11:
                value = TO_VALUE.VALUE_TO_QRCODE;
                break;
        }
        return value;

    }

}
