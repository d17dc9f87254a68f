// Stand-in for the ad SDK's YouDaoNativeMultiAdRenderer (com.youdao.sdk.nativeads), whose code is not in this project:
// the renderer that the code hands on to YouDaoNative; with no ads there is nothing to render.
package com.youdao.sdk.nativeads;

public class YouDaoNativeMultiAdRenderer {
}
