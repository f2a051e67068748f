/*
 * Stand-in for the legacy WeChat SDK (WeChat is not installed here): the WeChat app's answer;
 * errCode 0 is success and -2 a cancel.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
