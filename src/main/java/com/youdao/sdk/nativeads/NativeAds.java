/*
 * Wraps the ads of one multi-ad result as a list of NativeResponse objects and reports their
 * impressions as one batch. The first constructor casts the given NativeAdData to
 * YouDaoCustomEventMultiNative.MultiNativeAd and builds one response per child ad, passing the
 * listeners, download options and the tracking fields copied from the child. The second
 * constructor adopts an existing response list. destroy destroys every response and puts the empty
 * listeners back, and recordImpression sends one report listing the first impression tracker of
 * each response that records an impression.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.other.AdResponseField;
import com.youdao.sdk.other.NativeAdData;
import com.youdao.sdk.other.ReportSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAds{

    List<NativeResponse> nativeResponses = new ArrayList<NativeResponse>(4);
    private final Context mContext;
    private final String mAdUnitId;
    private NativeIndividualDownloadOptions mNativeIndividualDownloadOptions;

    /**
     * Defaults apply only with the second constructor; the first overwrites them with the
     * arguments it gets.
     */
    private YouDaoNative.YouDaoNativeEventListener mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;

    private YouDaoNative.YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener = YouDaoNative.EMPTY_CONFIRMCLICK_LISTENER;

    public NativeAds(final Context context, final String adUnitId, final NativeAdData nativeInstance, YouDaoNative.YouDaoNativeEventListener listener,
                     NativeIndividualDownloadOptions nativeIndividualDownloadOptions,YouDaoNative.YouDaoConfirmDialogClickListener confirmDialog) {
        // Only the application context is kept, so the object does not hold on to an activity.
        mContext = context.getApplicationContext();
        mAdUnitId = adUnitId;
        this.mYouDaoNativeEventListener = listener;
        this.mNativeIndividualDownloadOptions = nativeIndividualDownloadOptions;
        this.mYouDaoConfirmDialogClickListener = confirmDialog;
        initialAds(nativeInstance,context);
    }

    public NativeAds(final Context context, final List<NativeResponse> nativeResponses, final String adUnitId) {
        mContext = context.getApplicationContext();
        mAdUnitId = adUnitId;
        this.nativeResponses = nativeResponses;
    }

    public void setmYouDaoNativeEventListener(YouDaoNative.YouDaoNativeEventListener eventListener,YouDaoNative.YouDaoConfirmDialogClickListener confirmDialog){
        this.mYouDaoNativeEventListener = eventListener;
        this.mYouDaoConfirmDialogClickListener = confirmDialog;
    }


    private void initialAds(NativeAdData nativeInstance,Context context){

        // The cast fails with ClassCastException if the data is not a multi-ad result.
        List<NativeAdData> nativeAds =
                ((YouDaoCustomEventMultiNative.MultiNativeAd)nativeInstance).getNativeAds();
        if(nativeAds!=null){
            for (NativeAdData nativeAd : nativeAds) {

                Map<String,Object> adInfos = new HashMap<String, Object>();

                // The response gets the child's impression URL, its click tracker extra under the
                // click-through key, and its full click tracker list under the click trackers key.
                String clickUrlKey = NativeResponse.Parameter.CLICK_TRACKER.name;
                String clickUrlsKey = NativeResponse.Parameter.CLICK_TRACKERS.name;

                adInfos.put(AdResponseField.IMPRESSION_URL.getKey(), nativeAd.getImpressionUrl());
                adInfos.put(AdResponseField.CLICKTHROUGH_URL.getKey(), nativeAd.getExtra(clickUrlKey));
                adInfos.put(clickUrlsKey, nativeAd.getClickTrackers());

                NativeResponse nativeResponse = new NativeResponse(context, mAdUnitId, nativeAd, mYouDaoNativeEventListener, adInfos, mYouDaoConfirmDialogClickListener);
                // Download options are set only when given, so a null leaves the response's own
                // setting untouched.
                if (mNativeIndividualDownloadOptions != null) {
                    nativeResponse.setNativeIndividualDownloadOptions(mNativeIndividualDownloadOptions);
                }
                nativeResponses.add(nativeResponse);
            }
        }
    }

    public void destroy() {
        if(nativeResponses!=null){
            for (NativeResponse nativeResponse : nativeResponses) {
                nativeResponse.destroy();
            }
        }

        // After destroy, any later callback goes to the empty listeners.
        mYouDaoNativeEventListener =  YouDaoNative.EMPTY_EVENT_LISTENER;

        mYouDaoConfirmDialogClickListener = YouDaoNative.EMPTY_CONFIRMCLICK_LISTENER;

    }

    /**
     * One report is sent per call; it is skipped when the list is null or empty or when no
     * response records an impression.
     */
    private void recordImpression(View view, List<NativeResponse> nativeResponses) {

        if(nativeResponses!=null && nativeResponses.size()>0){
            ImpressionReport ImpressionReport = null;
            List<String> impTrackers = new ArrayList<String>();
            for (NativeResponse nativeResponse : nativeResponses) {
                boolean trackerRecorded = nativeResponse.tryRecordImpression(view);
                if(trackerRecorded){
                    // Only the first impression tracker of each response goes into the batch.
                    String impURL = nativeResponse.getImpressionTrackers().iterator().next();
                    impTrackers.add(impURL);
                }
            }
            if(impTrackers.size()>0){
                ImpressionReport = new ImpressionReport(impTrackers);
                Map<String,String> params = new HashMap<String,String>();
                // The JSON body travels as the single request parameter "s".
                params.put("s", ImpressionReport.toJson());
                ReportSender.send(ImpressionReport.getReportUrl(), view.getContext(), params);
            }
        }
    }


    /**
     * Body of a batched impression report with type "imp".
     */
    class ImpressionReport{

        public List<String> trackers = new ArrayList<String>();
        public String type="imp";

        public ImpressionReport(List<String> trackerURLs) {
            this.trackers = trackerURLs;
        }

        private String getReportUrl(){
            String host = "http://report.example/gorgon/mimpr.s";
            return host;
        }

        /**
         * Example: trackers ending in "?a=1" and "?b=2" give
         * {"type":"imp","imptracker":["a=1","b=2"]}.
         */
        public String toJson(){
            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append("{");
			jsonBuilder.append("\"type\":");
			jsonBuilder.append("\"" + type+"\",");
			jsonBuilder.append("\"imptracker\":[");

            boolean isFirst = true;

            for (String trackerUrl : trackers) {
                // only the query part of each tracker is reported
                int index = trackerUrl.indexOf("?")+1;
                // Without a '?' index is 0, and with '?' as the last character index equals the
                // length; both keep the whole tracker.
                if(index>0 && index< trackerUrl.length()){
                    trackerUrl = trackerUrl.substring(index);
                }

                if(!isFirst){
                	jsonBuilder.append(",\"" + trackerUrl+"\"");
                }else{
                	jsonBuilder.append("\"" + trackerUrl+"\"");
                }
                isFirst = false;
            }

            jsonBuilder.append("]}");

            return jsonBuilder.toString();
        }
    }

    public void recordClick(View view,NativeResponse nativeResponse) {
        nativeResponse.recordClick(view);
    }

    public List<NativeResponse> getNativeResponses() {
        return nativeResponses;
    }

    public void setNativeResponses(List<NativeResponse> nativeResponses) {
        this.nativeResponses = nativeResponses;
    }

    public Context getmContext() {
        return mContext;
    }

    public String getmAdUnitId() {
        return mAdUnitId;
    }

    public void setmNativeIndividualDownloadOptions(NativeIndividualDownloadOptions mNativeIndividualDownloadOptions) {
        this.mNativeIndividualDownloadOptions = mNativeIndividualDownloadOptions;
    }
}
