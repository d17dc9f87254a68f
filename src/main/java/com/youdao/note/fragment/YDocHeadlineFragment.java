/*
 * Starts on a pseudo-folder whose loader reads the user's latest entries up to the requested
 * count; any other record, such as a folder entered from here, uses the parent's loader. Two
 * hidden image headers sit above the list. checkBannerAd and loadInfoAd ask for ads only when ads
 * are enabled, the network is up and the ad class says the ad should show, and they register this
 * fragment as the listener. The showAd callbacks put the image into the matching header and reveal
 * it, and onDestroy removes both listeners.
 */
package com.youdao.note.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.youdao.note.ad.YNoteAd;
import com.youdao.note.ad.YouDaoBannerAd;
import com.youdao.note.loader.YNoteCursorLoader;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.note.ui.config.Consts;

/**
 * The main screen's "latest" page: the user's files, the last modified first, with room for a
 * banner and an info ad above them when the ad service has one.
 */
public class YDocHeadlineFragment extends YDocBrowserFragment implements YouDaoBannerAd.CheckBannerAdListener,
        YNoteAd.CheckAdListener {

    private static final String HEADLINE_ID = "dummy_headline_id";
    private static final String INFO_AD_ID = "headline_info";

    private ImageView mBannerAdView;
    private ImageView mInfoAdView;

    /**
     * The headline pseudo-folder has no title.
     */
    @Override
    protected LoadRecord getInitPathRecord() {
        return new LoadRecord(HEADLINE_ID, null, 0, 0);
    }

    @Override
    protected Loader<Cursor> getYDocListLoader(LoadRecord recordInfo, final int count) {
        // Only the headline id gets the latest-entries query; a folder opened from here falls back
        // to the browser's loader.
        if (!HEADLINE_ID.equals(recordInfo.folderId)) {
            return super.getYDocListLoader(recordInfo, count);
        }
        return new YNoteCursorLoader(getActivity()) {
            @Override
            public Cursor doQuery() {
                return mDataSource.getYDocLatestEntries(count);
            }

            @Override
            public String getLoaderTag() {
                return "YDocHeadlineFragment";
            }
        };
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        // Both headers start GONE, so the list shows no gap until an ad image arrives.
        mBannerAdView = new ImageView(getActivity());
        mBannerAdView.setVisibility(View.GONE);
        mInfoAdView = new ImageView(getActivity());
        mInfoAdView.setVisibility(View.GONE);
        // Headers are added unselectable and without a holder tag, so the browser's onItemClick
        // ignores taps on them.
        mInnerList.addHeaderView(mBannerAdView, null, false);
        mInnerList.addHeaderView(mInfoAdView, null, false);
    }

    /**
     * Nothing happens before initContentViews has built the header, or when any of the ad checks
     * fails.
     */
    public void checkBannerAd() {
        if (mBannerAdView != null && mYNote.isAdEnable() && mYNote.isNetworkAvailable()
                && YouDaoBannerAd.shouldAdNeedShow(YouDaoBannerAd.YDOC_BANNER_AD)) {
            // The listener is set before the request so the banner callback reaches this fragment.
            YouDaoBannerAd.setCheckBannerAdListener(this);
            YouDaoBannerAd.showBannerAd(getActivity(), mBannerAdView, YouDaoBannerAd.YDOC_BANNER_AD, true);
        }
    }

    public void loadInfoAd() {
        if (mInfoAdView != null && mYNote.isAdEnable() && mYNote.isNetworkAvailable()
                && YNoteAd.shouldAdNeedShow(INFO_AD_ID)) {
            YNoteAd.registCheckAdListener(this);
            YNoteAd.requestAd(getActivity(), INFO_AD_ID, Consts.AD_TYPE.HEADLINE_INFO, false);
        }
    }

    @Override
    public void showAd(Bitmap image) {
        if (mBannerAdView != null && image != null) {
            mBannerAdView.setImageBitmap(image);
            mBannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAd(NativeResponse response, Bitmap image) {
        if (mInfoAdView != null && image != null) {
            mInfoAdView.setImageBitmap(image);
            mInfoAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before the parent's teardown so the ad classes stop calling
        // back into a destroyed fragment.
        YNoteAd.unregistCheckAdListener(this);
        YouDaoBannerAd.setCheckBannerAdListener(null);
        super.onDestroy();
    }
}
