/*
 * Stand-in for the legacy WeChat SDK (WeChat is not installed here): receives what the WeChat
 * app sends back to the app's wxapi activities.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
