// Stand-in for the WeChat open SDK's WXImageObject (com.tencent.mm.sdk), which no registry serves: a shared image file.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
