// Stand-in for the WeChat open SDK's WXMediaMessage (not served): the shared content (title, description,
// thumbnail, and a web page or image object).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** The content a message carries: WXWebpageObject or WXImageObject. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
