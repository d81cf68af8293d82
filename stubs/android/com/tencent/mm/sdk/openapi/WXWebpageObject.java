// Stand-in for the WeChat open SDK's WXWebpageObject (not served): a shared web page link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
