/*
 * Sends load, load success, load failure, impression and click reports for ads served by a
 * third-party network. Each public method builds the common parameters from device info and the
 * ThirdNetWork, adds one event flag set to "1" plus any event fields, and hands the map to a new
 * YouDaoLogTracker through thirdReport.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;

import com.youdao.sdk.other.DeviceInfo;
import com.youdao.sdk.other.NativeAdData;

import java.util.HashMap;
import java.util.Map;

public class ThirdNetworkConversionTracker {

    /**
     * Common fields: package name, app version, SDK version, our slot id, and the third party's
     * name, slot id and ad id.
     */
    private static Map<String,String> getBasicParams(ThirdNetWork thirdNetwork, Context context){

        Map<String,String> params = new HashMap<String, String>();

        String packageName = DeviceInfo.getInstance(context).getPackageName();
        String appVersion = DeviceInfo.getInstance(context).getAppVersion();
        String sdkVersion = DeviceInfo.getInstance(context).getSdkVersion();

        params.put("packageName",packageName);
        params.put("appVersion",appVersion);
        params.put("slotId",thirdNetwork.getmAdUnitId());
        params.put("thirdName",thirdNetwork.getNetWorkName());
        params.put("thirdSlotId",thirdNetwork.getNetWorkId());
        params.put("variantId", thirdNetwork.getThirdAdId());
        params.put("sv",sdkVersion);

        return params;
    }

    public static void reportThirdNetworkLoad(Context context, ThirdNetWork thirdNetwork) {

        Map<String,String> params = getBasicParams(thirdNetwork,context);

        YouDaoLogTracker logTracker = new YouDaoLogTracker();

        params.put("load","1");
        logTracker.thirdReport(params,context);
    }

    public static void reportThirdNetworkLoadSuccess(NativeAdData summmary,Context context, ThirdNetWork thirdNetwork) {

        Map<String,String> params = getBasicParams(thirdNetwork,context);

        // Success, impression and click reports also carry the ad title, so the summary must not
        // be null.
        params.put("title", summmary.getTitle());
        params.put("loadSuc","1");

        YouDaoLogTracker logTracker = new YouDaoLogTracker();
        logTracker.thirdReport(params,context);

    }

    public static void reportThirdNetworkLoadFail(Context context, ThirdNetWork thirdNetwork,
                                                    int errorCode,String errorMessage) {

        Map<String,String> params = getBasicParams(thirdNetwork,context);

        YouDaoLogTracker logTracker = new YouDaoLogTracker();

        // Failure reports carry the numeric code as a string together with the message.
        params.put("errorCode", String.valueOf(errorCode));
        params.put("errorMessage", errorMessage);
        params.put("loadFail","1");
        logTracker.thirdReport(params,context);



    }

    public static void reportThirdNetworkImp(NativeAdData summary,Context context, ThirdNetWork thirdNetwork) {

        Map<String,String> params = getBasicParams(thirdNetwork,context);

        params.put("title", summary.getTitle());
        params.put("imp","1");

        YouDaoLogTracker logTracker = new YouDaoLogTracker();
        logTracker.thirdReport(params,context);

    }

    public static void reportThirdNetworkClk(NativeAdData summmary, Context context, ThirdNetWork thirdNetwork) {
        Map<String,String> params = getBasicParams(thirdNetwork,context);

        params.put("title", summmary.getTitle());
        params.put("clk","1");

        YouDaoLogTracker logTracker = new YouDaoLogTracker();
        logTracker.thirdReport(params,context);

    }
}
