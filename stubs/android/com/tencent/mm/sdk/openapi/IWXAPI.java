// Stand-in for the WeChat open SDK's IWXAPI (not served): the calls the share code makes; getLastReq lets a
// test read what was sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** True only when the package com.tencent.mm is installed. */
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Keeps the request; true when WeChat is installed to take it. */
    boolean sendReq(SendMessageToWX.Req req);

    /** The last request this api was sent, or null. */
    SendMessageToWX.Req getLastReq();
}
