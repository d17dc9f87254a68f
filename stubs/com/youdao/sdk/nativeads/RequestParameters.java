// Stand-in for the ad SDK's RequestParameters (com.youdao.sdk.nativeads), whose code is not in this project:
// the targeting of an ad request; the code passes it on as it is.
package com.youdao.sdk.nativeads;

public class RequestParameters {
}
