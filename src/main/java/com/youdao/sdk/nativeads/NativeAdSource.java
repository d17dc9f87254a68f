/*
 * Keeps a small cache of native ad responses for one ad unit and refills it through a YouDaoNative
 * loader. attachRequest, or loadAd, which builds the loader first, resets all state, stores the
 * request and calls loadIfNeeded, which starts at most one request at a time while the cache is
 * below maxCachedAds. nextResponse hands out cached responses from the front, posts the fill
 * runnable to the handler, and drops expired ones. It lets an optional select listener reject ads,
 * and their creative ids go into the next request. The fill runnable and network listener are
 * built with this instance, and the static accessors expose its private fields to code outside the
 * class.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.other.AdSourceFillRunnable;
import com.youdao.sdk.other.AdSourceNetworkListener;
import com.youdao.sdk.other.ListUtils;
import com.youdao.sdk.other.TimestampedValue;

import java.util.ArrayList;
import java.util.List;

public class NativeAdSource {

    /**
     * When true, nextResponse does not post the fill runnable; loadIfNeeded does not check this
     * flag.
     */
    public boolean paused;

    private RequestParameters requestParameters;
    private YouDaoNative.YouDaoNativeEventListener eventListener;
    private YouDaoAdAdapter.YouDaoAdSelectListener selectListener;
    private NativeIndividualDownloadOptions downloadOptions;
    /**
     * Milliseconds; starts at 1000, is doubled by increaseRetryDelay up to 300000, and is set back
     * to 1000 by resetRetryDelay and reset.
     */
    public int retryDelay;
    private YouDaoNativeMultiAdRenderer multiAdRenderer;
    /**
     * Ids of creatives the select listener rejected; sent with the next load request and emptied
     * by reset.
     */
    public CreativeIdsColllection creativeIds = new CreativeIdsColllection();

    public interface SourceCallback {
        void onAdsNeeded();
    }

    /**
     * nextResponse always takes from index 0, so the front entry is served first.
     */
    private final List<TimestampedValue<NativeResponse>> cachedResponses;
    private final Handler handler;
    private final Runnable fillRunnable;
    private SourceCallback listener;
    private YouDaoNative youDaoNative;
    private final YouDaoNative.YouDaoNativeNetworkListener networkListener;
    /**
     * Position handed to the select listener in nextResponse and loadIfNeeded; reset puts it back
     * to 0.
     */
    private int adPosition = 0;
    private int positionCounter = 0;


    /**
     * Both helpers are created with this instance, so they act on this source's cache and flags.
     */
    NativeAdSource(final List<TimestampedValue<NativeResponse>> cachedResponses,
                   final Handler handler) {
        this.cachedResponses = cachedResponses;
        this.handler = handler;
        this.fillRunnable = new AdSourceFillRunnable(this);
        this.networkListener = new AdSourceNetworkListener(this);
        this.requestIndex = 0;
        creativeIds.empty();
        this.adPosition = 0;

        this.retryDelay = 1000;
    }

    public static void setAdPosition(NativeAdSource nativeAdSource, int position) {
        nativeAdSource.adPosition = position;

    }

    public static int getAdPosition(NativeAdSource nativeAdSource) {
        return nativeAdSource.adPosition;
    }

    public static void setPositionCounter(NativeAdSource nativeAdSource, int positionCounter) {
        nativeAdSource.positionCounter = positionCounter;
    }

    public static int getPositionCounter(NativeAdSource nativeAdSource) {
        return nativeAdSource.positionCounter;
    }

    /**
     * A cancelled source makes loadIfNeeded do nothing until attachRequest clears the flag.
     */
    public static void setCancelled(NativeAdSource nativeAdSource, boolean cancelled) {
        nativeAdSource.cancelled = cancelled;
    }

    public static YouDaoNativeMultiAdRenderer getMultiAdRenderer(NativeAdSource nativeAdSource) {
        return nativeAdSource.multiAdRenderer;
    }


    /**
     * Uses a one-slot list and a Handler bound to the calling thread's looper.
     */
    NativeAdSource() {
        this(new ArrayList<TimestampedValue<NativeResponse>>(1),
                new Handler());
    }

    void setListener(final SourceCallback listener) {
        this.listener = listener;
    }

    public static List getCachedResponses(NativeAdSource nativeAdSource) {
        return nativeAdSource.cachedResponses;
    }

    public static Handler getHandler(NativeAdSource nativeAdSource) {
        return nativeAdSource.handler;
    }

    public static Runnable getFillRunnable(NativeAdSource nativeAdSource) {
        return nativeAdSource.fillRunnable;
    }

    public static  SourceCallback getListener(NativeAdSource nativeAdSource) {
        return nativeAdSource.listener;
    }

    public static YouDaoNative getYouDaoNative(NativeAdSource nativeAdSource) {
        return nativeAdSource.youDaoNative;
    }

    public static YouDaoAdAdapter.YouDaoAdSelectListener getSelectListener(NativeAdSource nativeAdSource) {
        return nativeAdSource.selectListener;
    }



    public final void setEventListener(
            final YouDaoNative.YouDaoNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private int maxCachedAds = 1;

    /**
     * Values below 1 are clamped, so 0 or -5 become 1 and at least one ad can always be requested.
     */
    public final void setMaxCachedAds(int maxCachedAds) {
        if (maxCachedAds < 1) {
            this.maxCachedAds = 1;
        } else {
            this.maxCachedAds = maxCachedAds;
        }


    }

    public final void setSelectListener(final YouDaoAdAdapter.YouDaoAdSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Set when loadIfNeeded starts a request and cleared by reset; while true, neither
     * loadIfNeeded nor nextResponse starts another fill.
     */
    public boolean loading;
    private volatile boolean cancelled = false;


    /**
     * The new loader reports back through networkListener, so results reach this source.
     */
    void loadAd(final Context context,
                final String adUnitId,
                final RequestParameters requestParameters) {
        final YouDaoNative youDaoNative = new YouDaoNative(context,
                adUnitId,
                networkListener);
        youDaoNative.setmNativeIndividualDownloadOptions(downloadOptions);

        attachRequest(requestParameters, youDaoNative);
    }

    void attachRequest(final RequestParameters requestParameters,
                       final YouDaoNative youDaoNative) {
        // Reset runs first so the previous loader and cached responses are destroyed before the
        // new ones are stored.
        reset();
        // Clearing cancelled here is what lets the loadIfNeeded call below go ahead.
        cancelled = false;
        this.requestParameters = requestParameters;
        this.youDaoNative = youDaoNative;
        this.youDaoNative.setmMultiAdRenderer(multiAdRenderer);
        if(this.youDaoNative!=null && eventListener!=null){
            this.youDaoNative.setNativeEventListener(eventListener);
        }
        loadIfNeeded();
    }

    /**
     * Returns the source to its constructed state: loader destroyed, cache destroyed and emptied,
     * indexes and rejected ids cleared, retry delay back to 1000.
     */
    void reset() {
        if (youDaoNative != null) {
            youDaoNative.destroy();
            youDaoNative = null;
        }

        requestParameters = null;

        for (TimestampedValue<NativeResponse> cachedResponse : cachedResponses) {
            cachedResponse.value.destroy();
        }
        cachedResponses.clear();
        // Drops messages with code 0 still queued on the handler.
        handler.removeMessages(0);

        loading = false;
        this.requestIndex = 0;
        this.adPosition = 0;
        this.creativeIds.empty();
        resetRetryDelay();

    }

    /**
     * Returns null when every cached entry has expired or been rejected.
     */
    NativeResponse nextResponse() {
        final long now = SystemClock.uptimeMillis();
        // The refill is posted, not run inline, so it happens after this call returns.
        if(!loading && !paused)
            handler.post(fillRunnable);
        while (!cachedResponses.isEmpty()) {
            TimestampedValue<NativeResponse> wrappedResponse = cachedResponses.remove(0);

            // cached responses expire after 15 minutes
            if (now - wrappedResponse.timestamp < 900000) {
                // A listener result of 0 accepts the ad; any other value rejects it and the loop
                // moves to the next entry.
                if(selectListener == null || selectListener.onShowAdSelect(wrappedResponse.value,requestIndex,adPosition) == 0){
                    return wrappedResponse.value;
                }else{
                    // A rejected ad is already removed from the cache; only its creative id is
                    // kept for the next request.
                    creativeIds.add(wrappedResponse.value.getCreativeId());
                }
            }
        }

        return null;
    }

    /**
     * Starting from 1000 the delay goes 2000, 4000 and on to 256000; the next doubling, 512000, is
     * cut to 300000.
     */
    public void increaseRetryDelay(){
        retryDelay = (int) (retryDelay * 2.0);
        if(retryDelay>300000){
            retryDelay = 300000;
        }
    }

    public void resetRetryDelay(){
        retryDelay = 1000;
    }
    
    public void loadIfNeeded() {
        // Loads only when the select listener (if any) does not stop retries at this position, the
        // source is not cancelled and no request is in flight.
        if( (selectListener==null || !selectListener.retrySelectStop(adPosition)) && (!cancelled && !loading)) {
            if(youDaoNative!=null) {
                if (cachedResponses.size() < maxCachedAds) {
                    loading = true;
                    // The rejected creative ids travel with the request as one comma-joined
                    // string.
                    youDaoNative.loadNativeAd(requestParameters, requestIndex,creativeIds.toUniqueIdString());
                }
            }
        }
    }




    /**
     * Starts at 0 and is reset to 0; passed to both the loader and the select listener.
     */
    public int requestIndex;

    public class CreativeIdsColllection{

        List<String> ids = new ArrayList<String>(10);

        public synchronized void add(String creativeId){
            ids.add(creativeId);
        }

        /**
         * Replaces the list with the result of ListUtils.distinct, then joins the ids with commas.
         */
        public synchronized String toUniqueIdString(){
            unique();
            return ListUtils.join(ids, ",");
        }

        public synchronized  void empty(){
            ids.clear();
        }

        private void unique(){
            this.ids = ListUtils.distinct(ids);
        }


    }

    public void setMultiAdRenderer(YouDaoNativeMultiAdRenderer multiAdRenderer) {
        this.multiAdRenderer = multiAdRenderer;
    }

    public void setDownloadOptions(NativeIndividualDownloadOptions downloadOptions) {
        this.downloadOptions = downloadOptions;
    }
}
