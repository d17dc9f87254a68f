/*
 * Shares a SharerObject (url, title, description, thumbnail and flags) to a channel picked by an
 * integer type: WeChat, Yixin, QQ, Weibo-style sites via WeiboShareTransferer, the clipboard, a QR
 * screen or the system share sheet. Both constructors fetch the application singletons and build a
 * ThirdPartyShareDialogFragment, which the many setters configure and showCommonShareDialog
 * displays with a caller-supplied listener. doSharing is the single dispatch point to the private
 * per-channel methods. The Weibo path keeps its transferer in a field so onModuleResult can
 * forward activity results to it and onDestory can release it. The WeChat, Yixin and Weibo paths
 * recycle the object's thumbnail, so its bitmap cannot be shared again afterwards.
 */
package com.youdao.note.share;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.QRShareActivity;
import com.youdao.note.activity2.ShareToWeiboActivity2;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.log.LogReporter;
import com.youdao.note.logic.AbsLogicModule;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.social.QQUtils;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.utils.social.YXUtils;
import com.youdao.note.yz.R;

import im.yixin.sdk.api.IYXAPI;

public abstract class YDocCommonSharer extends AbsLogicModule implements ShareSchema {

    /**
     * Temp file name handed to storeThumbnailInTempFile when a directory or non-note is shared to
     * Weibo with a thumbnail.
     */
    private static final String TEMP_WB_THUMB_FILE = "TempWbShareThumb.jpg";

    /**如果没有从外面设置分享场景，使用默认值*/
    private int mShareForm = 1;

    /**分享列表展示窗*/
    private ThirdPartyShareDialogFragment mDialogFragment;

    /**微博跳板*/
    private WeiboShareTransferer mWBTransferer;

    protected YNoteApplication mYNote;

    protected LogRecorder mLogRecorder;

    protected LogReporter mLogReporter;

    protected YNoteActivity mActivity;


    /**
     * initDialogFragment runs after super(), so getYNoteActivity from the base module is available
     * when it sets mActivity.
     */
    public YDocCommonSharer(YNoteActivity ynoteActivity){
        super(ynoteActivity);
        mYNote = YNoteApplication.getInstance();
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        initDialogFragment();
    }

    public YDocCommonSharer(YNoteFragment ynoteFragment) {
        super(ynoteFragment);
        mYNote = YNoteApplication.getInstance();
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        initDialogFragment();
    }

    public void showCommonShareDialog(YNoteActivity activity, ThirdPartyShareDialogFragment.ThirdPartyShareListener listener) {
        mDialogFragment.setThirdPartyShareListener(listener);
        mDialogFragment.show(activity.getFragmentManager(), ThirdPartyShareDialogFragment.class.getName());
    }

    /**
     * Types not listed fall back to VALUE_TO_WEB; for example 9, 10 and 14, which doSharing routes
     * to QQ and the system share sheet, all map to VALUE_TO_WEB here.
     */
    public static ShareSchema.TO_VALUE convertShareTypeToPublishType(int type) {
        ShareSchema.TO_VALUE to = ShareSchema.TO_VALUE.VALUE_TO_WEB;
        switch (type) {
            case 1:
                to = ShareSchema.TO_VALUE.VALUE_TO_YIXIN;
                break;
            case 2:
                to = ShareSchema.TO_VALUE.VALUE_TO_YIXINF;
                break;
            case 3:
                to = ShareSchema.TO_VALUE.VALUE_TO_WEIXIN;
                break;
            case 4:
                to = ShareSchema.TO_VALUE.VALUE_TO_WEIXINF;
                break;
            case 5:
                to = ShareSchema.TO_VALUE.VALUE_TO_TSINA;
                break;
            case 6:
                to = ShareSchema.TO_VALUE.VALUE_TO_WQQ;
                break;
            case 7:
                to = ShareSchema.TO_VALUE.VALUE_TO_MAIL;
                break;
            case 8:
                to = ShareSchema.TO_VALUE.VALUE_TO_COPY;
                break;
            case 11:
                to = ShareSchema.TO_VALUE.VALUE_TO_QRCODE;
                break;
            default:
                break;
        }
        return to;
    }

    /**
     * Mail is disabled by default; callers turn it back on with setIsMailEnable.
     */
    private void initDialogFragment(){
        mActivity = getYNoteActivity();
        mDialogFragment = new ThirdPartyShareDialogFragment();
        mDialogFragment.setMailEnable(false);
    }

    /**
     * 设置分享来源
     */
    public void setShareFrom(int shareFrom) {
        // Only read by the Weibo path, where it becomes bundle_from for objects marked isNotNote;
        // when never called it stays 1.
        this.mShareForm = shareFrom;
    }

    //==============分享方法==================

    /** 分享 */
    public void doSharing(SharerObject object, int type) {
        // Types 5 and 6 both go to onWBShare, with the type passed on to choose the auth type; any
        // type without a case, such as 7, does nothing.
        switch (type) {
            case 1:
                onYXShare(object, false);
                break;
            case 2:
                onYXShare(object, true);
                break;
            case 3:
                onWXShare(object, false);
                break;
            case 4:
                onWXShare(object, true);
                break;
            case 5:
                onWBShare(object, 5);
                break;
            case 6:
                onWBShare(object, 6);
                break;
            case 8:
                onLinkShare(object);
                break;
            case 9:
                onQqShare(object, false);
                break;
            case 10:
                onQqShare(object, true);
                break;
            case 11:
                onQRCodeShare(object);
                break;
            case 14:
                onMoreShare(object);
                break;
            default:
                break;
        }
    }


    /**
     * Character limits for the title and summary in the text generated for Weibo.
     */
    private static final int TITLE_MAX_LEN = 20;
    private static final int SUMMARY_MAX_LEN = 60;


    /*===========微信===========*/
    private void onWXShare(SharerObject object, boolean isTimeline) {
        // result stays false when there is no thumbnail, so WeChat is not attempted and the
        // failure toast is shown.
        boolean result = false;
        if (object.thumbBitmap != null) {
            // The thumbnail is scaled to 100x100 and the caller's original bitmap is recycled,
            // so the SharerObject's thumbBitmap cannot be reused after this call.
            Bitmap bitmap = Bitmap.createScaledBitmap(object.thumbBitmap, 100, 100, true);
            // createScaledBitmap can return the same instance when the source is already 100x100;
            // recycling only when it differs keeps the bitmap about to be encoded alive.
            if (bitmap != object.thumbBitmap) {
                object.thumbBitmap.recycle();
            }
            result = new WXUtils.WXShareReceptor().
                    setUrl(object.url)
                    .setTitle(object.title)
                    .setDescription(object.description)
                    .setThumbData(ImageUtils.getSnapshotBytes(bitmap))
                    .share(isTimeline);
            // Runs after getSnapshotBytes has produced the bytes, so the bitmap is no longer
            // needed.
            bitmap.recycle();
            System.gc();
        }
        if (!result) {
            UIUtilities.showToast(getContext(), R.string.wx_share_failed);
        }
    }

    /*===========易信===========*/
    private void onYXShare(SharerObject object, boolean isTimeline) {
        // Unlike WeChat, the share is attempted even with a null thumbnail; the bitmap is recycled
        // afterwards whatever the result.
        boolean result = new YXUtils.YXShareReceptor().setUrl(object.url)
                .setTitle(object.title)
                .setDescription(object.description)
                .setThumbData(ImageUtils.getSnapshotBytes(object.thumbBitmap))
                .share(isTimeline);
        if (object.thumbBitmap != null) {
            object.thumbBitmap.recycle();
            System.gc();
        }
        // Toast choice: failure with Yixin installed shows the failure text; Yixin not installed
        // shows the not-installed text whatever the result; success with Yixin installed shows
        // nothing.
        IYXAPI yxApi = YXUtils.getIYXAPI();
        if (!result && yxApi.isYXAppInstalled()) {
            UIUtilities.showToast(getContext(), R.string.yx_share_failed);
        } else if (!yxApi.isYXAppInstalled()) {
            // 分享失败需要判断下是否依然安装易信
            UIUtilities.showToast(getContext(), R.string.yx_not_installed);
        }
    }

    /*===========QQ===========*/
    private void onQqShare(SharerObject object, boolean isQQZone) {
        // The thumbnail is handed on and not recycled here.
        QQUtils.share(mContext, object.url, object.title, object.description, object.thumbBitmap, object.isDirectory, isQQZone);
    }

    /*===========其他===========*/
    private void onMoreShare(SharerObject object) {
        // Only the url goes in the text body; the title becomes the subject. If no app handles
        // ACTION_SEND the error is logged and the user sees nothing.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, object.title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, object.url);
        intent.setType("text/plain");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e(this, e.toString());
        }
    }

    /*===========复制链接===========*/
    private void onLinkShare(SharerObject object) {
        copyLink(object);
    }

    private void copyLink(SharerObject object){
        // Uses mActivity, resolved once at construction, rather than the context of the current
        // call.
        ClipboardManager cbm = (ClipboardManager) mActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cbm.setText(object.url);
        UIUtilities.showToast(mActivity, R.string.hint_copy_link_succeed);
    }

    /*===========二维码===========*/
    private void onQRCodeShare(SharerObject object) {
        Intent intent = new Intent(mContext, QRShareActivity.class);
        intent.putExtra("extra_name", object.title);
        intent.putExtra("extra_link", object.url);
        // True only when the object is neither from a group nor marked isNotNote.
        intent.putExtra("key_is_from_ydoc", !object.isFromGroup && !object.isNotNote);
        startActivity(intent);
    }

    /*============微博============*/
    private void onWBShare(SharerObject object, int type){
        // Any type other than 5 or 6 leaves authType null and the whole method does nothing.
        String authType = null;
        switch (type) {
            case 5:
                authType = AuthMeta.TYPE_SINA;
                break;
            case 6:
                authType = AuthMeta.TYPE_WQQ;
                break;
        }
        if (authType != null) {
            Bundle params = new Bundle();
            params.putString("bundle_url", object.url);
            // Every branch of the if/else chain below writes bundle_from again, so this value is
            // replaced.
            params.putInt("bundle_from", 1);
            // The large-image file is written from the thumbnail before the recycle below; moving
            // this step after it would encode a recycled bitmap.
            if ((object.isDirectory || object.isNotNote) && object.thumbBitmap != null) {
                String pathThumb = ShareToWeiboActivity2.storeThumbnailInTempFile(ImageUtils.getSnapshotBytes(object.thumbBitmap), TEMP_WB_THUMB_FILE);
                params.putString("bundle_bigimg_file", pathThumb);
            }
            // The thumbnail is encoded a second time for the small preview, then recycled, so the
            // caller's bitmap is unusable after a Weibo share.
            if (object.thumbBitmap != null) {
                params.putByteArray("bundle_thumbnail", ImageUtils.getSnapshotBytes(object.thumbBitmap));
                object.thumbBitmap.recycle();
            }
            params.putString("bundle_text", object.description);

            // isNotNote is checked first, so a non-note directory gets mShareForm; a plain note
            // gets 2 plus its id and group flag; a directory note gets 4.
            if (object.isNotNote) {
                params.putInt("bundle_from", mShareForm);
            } else if (!object.isDirectory) {
                params.putInt("bundle_from", 2);
                params.putString("bundle_note_id", object.id);
                params.putBoolean("bundle_is_group", object.isFromGroup);
            } else {
                params.putInt("bundle_from", 4);

            }
            // A new transferer replaces any earlier one on each share; only the latest receives
            // results in onModuleResult and the release in onDestory.
            mWBTransferer = new WeiboShareTransferer(this);
            mWBTransferer.transfer(params, new WeiboShareTransferer.ShortUrlTextGenerator() {
                @Override
                public String generate(String shortUrl) {
                    // Called with the short url once it is available. Example: title "Weekly plan"
                    // (under 20 characters) and a summary give "【Weekly plan】summary shortUrl"
                    // followed by the share_from_ynote string.
                    String title = StringUtils.ellipsizeTextMax(object.title, TITLE_MAX_LEN);
                    String summary = StringUtils.ellipsizeTextMax(object.description, SUMMARY_MAX_LEN);
                    return "【" + title + "】" + summary + " " + shortUrl + " " + mContext.getResources().getString(R.string.share_from_ynote);
                }
            }, authType);
        }
    }


    @Override
    protected void onModuleResult(int requestCode, int resultCode, Intent data) {
        // 处理微博相关子界面的结果
        if (mWBTransferer != null) {
            // The returned flag is not acted on; super.onModuleResult runs for every result either
            // way.
            if (mWBTransferer.onActivityResult(requestCode, resultCode, data)) {
            }
        }
        super.onModuleResult(requestCode, resultCode, data);
    }


    /*-----------------权限相关-------------------*/

    public void setIsMailEnable(boolean flag) {
        mDialogFragment.setMailEnable(flag);
    }

    public void setIsCorpEnable(boolean flag) {
        mDialogFragment.setCorpEnable(flag);
    }

    public void setIsQrEnable(boolean flag) {
        mDialogFragment.setQREnable(flag);
    }

    public void setIsLongImageEnable(boolean flag) {
        mDialogFragment.setLongImageEnable(flag);
    }

    public void setSharePermissionSetting(SharePermissionState permissionSetting) {
        mDialogFragment.setPermissionSetting(permissionSetting);
    }

    public void setShowCollabView(boolean flag) {
        mDialogFragment.setShowCollabView(flag);
    }

    public void setShowCommentView(boolean flag) {
        mDialogFragment.setShowCommentView(flag);
    }

    public void setShowSearchView(boolean flag){
        mDialogFragment.setShowSearchView(flag);
    }

    public void setModifyPermissionEnable(boolean flag) {
        mDialogFragment.setModifyPermissionEnable(flag);
    }

    public void updateSharePermissionSetting(SharePermissionState permissionSetting) {
        mDialogFragment.updatePermissionSetting(permissionSetting);
    }

    public void setTitle(String title, Drawable drawable) {
        mDialogFragment.setTitle(title, drawable);
    }

    @Override
    public void onDestory() {
        // The transferer is released before the base module is torn down; it is null if no Weibo
        // share happened.
        if (mWBTransferer != null) {
            mWBTransferer.onDestory();
        }
        super.onDestory();
    }

}
