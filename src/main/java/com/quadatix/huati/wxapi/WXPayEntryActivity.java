package com.quadatix.huati.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat returns after a payment: the result code goes to the page that paid, through the
 * handler wxPayMoney set, as nativeCore.wxPayCallback(errCode) (0 paid, -2 cancelled).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        // The activity shows nothing of its own. It closes as soon as the intent has been handed
        // to the WeChat SDK.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // With no handler set, the payment result is dropped. errCode goes into the call as a
        // number: 0 means paid and -2 means cancelled.
        if (payHandler != null) {
            Message message = new Message();
            // 6 is the message code that the handler set by wxPayMoney reads. obj carries the
            // javascript: URL for the page.
            message.what = 6;
            message.obj = "javascript:nativeCore.wxPayCallback(" + resp.errCode + ")";
            payHandler.sendMessage(message);
        }
    }
}
