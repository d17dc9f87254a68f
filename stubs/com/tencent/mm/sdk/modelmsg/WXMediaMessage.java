// Stand-in for the WeChat open SDK's WXMediaMessage (com.tencent.mm.sdk), which no registry serves: the shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }
}
