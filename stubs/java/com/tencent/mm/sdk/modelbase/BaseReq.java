/*
 * Stand-in for the legacy WeChat SDK (WeChat is not installed here): a request to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
