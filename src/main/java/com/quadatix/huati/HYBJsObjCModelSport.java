/*
 * Exposes native features to the JavaScript of a hybrid web view. Methods marked
 * @JavascriptInterface parse a JSON argument string and then open activities, run QQ or WeChat
 * login through ShareSDK, start WeChat Pay or Alipay, read a Baidu location, launch map navigation
 * apps, show a share dialog, or forward to a chat helper. Results go back to the page as
 * "javascript:nativeCore..." strings posted with what 6 on the web view's messageHandler, and new
 * screens are posted as Intents with what 7. Bridge calls arrive off the UI thread, so UI work is
 * moved onto it with runOnUiThread, and listener fields set by the host receive search, filter,
 * input and chat-tab updates. setHybWebView must run before any em* method, because it creates the
 * chat helper they delegate to.
 */
package com.quadatix.huati;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.crashmail.ErrorReporter;
import com.util.AppUtil;
import com.util.Logger;
import com.util.PermissionManager;
import com.location.BaiduLocationHelper;
import com.quadatix.huati.callback.ChatListSettingListener;
import com.quadatix.huati.callback.HomeSearchBarListener;
import com.quadatix.huati.callback.InputContentListener;
import com.quadatix.huati.callback.PopupFilterListener;
import com.quadatix.huati.widget.ShareDialog;
import com.quadatix.huati.wxapi.WXPayEntryActivity;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;
import com.hyphenate.util.EasyUtils;
import com.calroria.util.ChatHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selvalio.uvod.example.VideoWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HYBJsObjCModelSport extends HybridJsBridge {

    /**
     * Receives hint, value and keyboard state from setInputWinHint; while null, that bridge call
     * returns without doing anything.
     */
    public InputContentListener inputContentListener;
    /**
     * Set directly or through setOnHomeSearchBarListener; setHomeSearchBar checks it for null on
     * the UI thread when its runnable runs, not when the call arrives.
     */
    public HomeSearchBarListener onHomeSearchBarListener;
    /**
     * Shared by searchWinResetNavData and openSearchPopupDlg, which both check it for null before
     * posting to the UI thread, so parsed JSON is dropped when it is unset.
     */
    public PopupFilterListener onOpenPopupFilterListener;
    /**
     * Target of setChatTabList; null means the parsed tab array is ignored.
     */
    public ChatListSettingListener onChatListSettingListener;

    /**
     * Created only in setHybWebView with the web view's inner WebView, so every em* method depends
     * on that call having happened first.
     */
    private ChatHelper chatHelper;

    public HYBJsObjCModelSport() {
    }

    /**
     * Many methods cast mContxt to Activity for runOnUiThread, dialogs and PayTask, so the context
     * passed here must be an Activity.
     */
    public HYBJsObjCModelSport(Context context) {
        super(context);
    }

    @JavascriptInterface
    public void wxLogin(){
        loginThirdParty(Wechat.NAME);
    }

    @JavascriptInterface
    public void qqLogin(){
        loginThirdParty(QQ.NAME);
    }

    /**
     * Starts ShareSDK authorization for the named platform and reports the result to the page
     * through one of three JS callbacks per outcome (error, complete, cancel). Which callback is
     * used depends on platformName: QQ and WeChat get their own functions, and any other name
     * falls through to the thirdpaty* variants. Each outcome posts a what 6 message, the same code
     * used for every JS string in this class.
     */
    public void loginThirdParty(final String platformName) {
        // The SDK is initialised before getPlatform, because the platform object is looked up from
        // it.
        ShareSDK.initSDK(mContxt);
        Platform platform = ShareSDK.getPlatform(mContxt, platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                Message message = new Message();
                message.what = 6;
                if(QQ.NAME.equals(platformName)){
                    message.obj = "javascript:nativeCore.qqLoginError()";
                }else if(Wechat.NAME.equals(platformName)){
                    message.obj = "javascript:nativeCore.wxLoginError()";
                }else{
                    message.obj = "javascript:nativeCore.thirdpatyError()";
                }
                getHybWebView().messageHandler.sendMessage(message);
                t.printStackTrace();
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                Message message = new Message();
                message.what = 6;
                if(QQ.NAME.equals(platformName)){
                    // User id, token and user name come from the platform's stored data after
                    // authorization and are each passed through escapeJs, because they are placed
                    // inside single-quoted JS arguments.
                    message.obj = "javascript:nativeCore.qqLoginSuccess('"+escapeJs(plat.getDb().getUserId())+"', '"+escapeJs(plat.getDb().getToken())+"', '"+escapeJs(plat.getDb().getUserName())+"')";
                }else if(Wechat.NAME.equals(platformName)){
                    message.obj = "javascript:nativeCore.wxLoginComplete('"+escapeJs(plat.getDb().getUserId())+"', '"+escapeJs(plat.getDb().getToken())+"', '"+escapeJs(plat.getDb().getUserName())+"')";
                }else{
                    message.obj = "javascript:nativeCore.thirdpatyComplete('"+escapeJs(plat.getDb().getUserId())+"', '"+escapeJs(plat.getDb().getToken())+"', '"+escapeJs(plat.getDb().getUserName())+"')";
                }
                getHybWebView().messageHandler.sendMessage(message);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                Logger.debug("onCancel", "onCancel");
                Message message = new Message();
                message.what = 6;
                if(QQ.NAME.equals(platformName)){
                    message.obj = "javascript:nativeCore.qqLoginCancel()";
                }else if(Wechat.NAME.equals(platformName)){
                    message.obj = "javascript:nativeCore.wxLoginCancel()";
                }else{
                    message.obj = "javascript:nativeCore.thirdpatyCancel()";
                }
                getHybWebView().messageHandler.sendMessage(message);
            }
        });
        // The listener has to be attached before authorize, since authorize starts the flow that
        // fires these callbacks.
        platform.SSOSetting(false);
        platform.authorize();
    }

    @JavascriptInterface
    public void umeng(String count5Str) {
    }

    @JavascriptInterface
    public void openInputWin(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String path = jsonObject.getString("path");
            String title = jsonObject.optString("title", "");
            String umengPageName = jsonObject.optString("umengPageName", "");
            // Only path is required: getString throws when it is missing, the catch prints the
            // stack trace, and no window opens. title and umengPageName default to an empty string
            // and inputMode defaults to 0.
            int inputMode = jsonObject.optInt("inputMode", 0);

            Intent intent = new Intent(mContxt, InputWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("inputMode", inputMode);
            // The page URL is the web root joined to path with a slash, e.g. path "a/b.html" gives
            // "<webRoot>/a/b.html".
            intent.putExtra("url", HybPreferences.getWebRoot(mContxt) + "/" + path);
            intent.putExtra("umengPageName", umengPageName);

            // The Intent is not started here; it is posted as a what 7 message, so the web view's
            // handler decides how to start it.
            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            getHybWebView().messageHandler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setInputWinHint(final String json) {
        // Checked on the calling thread before anything is posted, so with no listener the JSON is
        // never parsed.
        if(inputContentListener == null){
            return;
        }

        ((Activity) mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String hint = jsonObject.getString("hint");
                    String value = jsonObject.getString("value");
                    // All three keys are read before any setter runs, so a missing key throws and
                    // leaves the input untouched rather than half updated.
                    boolean isOpenKeyboard = jsonObject.getBoolean("isOpenKeyboard");
                    inputContentListener.setHint(hint);
                    inputContentListener.setValue(value);
                    inputContentListener.toggleInput(isOpenKeyboard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a WeChat PayReq from the JSON fields appid, partnerid, prepayid, noncestr, timestamp,
     * package and sign. Every one of them is required: getString throws on a missing key, the
     * catch prints the stack trace, and no request is sent.
     */
    @JavascriptInterface
    public void wxPayMoney(String wechatPay){
        Logger.debug("HYBJsObjCModelSport", "HYBJsObjCModelSport wechatPay="+wechatPay);
        try {
            JSONObject payParams = new JSONObject(wechatPay);
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mContxt, null);
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
            PayReq request = new PayReq();
            request.appId = payParams.getString("appid");
            request.partnerId = payParams.getString("partnerid");
            request.prepayId = payParams.getString("prepayid");
            request.nonceStr = payParams.getString("noncestr");
            request.timeStamp = payParams.getString("timestamp");
            request.packageValue = payParams.getString("package");
            request.sign = payParams.getString("sign");
            request.extData = "app data";
            // The static handler is replaced on every call before sendReq, so it always points at
            // the web view that started the most recent payment.
            WXPayEntryActivity.payHandler = getHybWebView().messageHandler;
            msgApi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by aliPay's worker thread, because a toast must be shown from the UI thread.
     */
    private void showToastOnUiThread(final String str){
        ((Activity)mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContxt, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 转义后可安全放入 JS 单引号字符串
    private static String escapeJs(String value){
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again; e.g. a'b becomes a\'b, not a\\'b. String.valueOf turns a null
        // input into the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Re-encodes an "&"-joined Alipay order string and runs payV2 on a new thread. The outcome is
     * reported to the page as aliPayCallback with the resultStatus value in double quotes.
     */
    @JavascriptInterface
    public void aliPay(final String payInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String[] params = payInfo.split("&");

                // 把 sign 参数移到最后
                for(int i=0; i<params.length; i++){
                    // Only the first pair that starts with "sign=" is swapped with the last pair,
                    // e.g. [a=1, sign=x, b=2] becomes [a=1, b=2, sign=x]. If no pair starts with
                    // "sign=", the last pair is still treated as the sign below.
                    if(params[i].indexOf("sign=") == 0 && i!=params.length-1){
                        String signParam = params[i];
                        params[i] = params[params.length-1];
                        params[params.length-1] = signParam;
                        break;
                    }
                }

                // replace removes every "sign=" in the last pair, not only the prefix, before the
                // value is URL-encoded.
                String sign = params[params.length-1].replace("sign=", "");
                try {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    showToastOnUiThread("sign值无法编码，支付失败");
                    return;
                }

                String encodedPayInfo = "";
                for(int i=0; i<params.length-1; i++){
                    // Each pair other than the last is expected in key=value form. The limit of 2
                    // keeps any "=" inside the value, e.g. "k=a=b" gives key "k" and value "a=b",
                    // and only the value is URL-encoded.
                    String[] kvParams = params[i].split("=", 2);

                    try {
                        kvParams[1] = URLEncoder.encode(kvParams[1], "UTF-8");
                        encodedPayInfo += kvParams[0] + "="+kvParams[1]+"&";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showToastOnUiThread("其他值无法编码，支付失败");
                        return;
                    }
                }
                // The sign goes last because the loop above stops one short of the final pair.
                encodedPayInfo += "sign="+sign;

                PayTask alipay = new PayTask((Activity)mContxt);
                // The true argument asks the Alipay SDK to show its loading UI while payV2 blocks
                // this worker thread until payment ends.
                Map<String, String> result = alipay.payV2(encodedPayInfo, true);

                Message message = new Message();
                message.what = 6;
                message.obj = "javascript:nativeCore.aliPayCallback(\""+result.get("resultStatus")+"\")";
                getHybWebView().messageHandler.sendMessage(message);

            }
        };

        // 在后台线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    @JavascriptInterface
    public void openWin(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String path = jsonObject.getString("path");
            String title = jsonObject.optString("title", "");
            String umengPageName = jsonObject.optString("umengPageName", "");
            int inputMode = jsonObject.optInt("inputMode", 0);

            // Works like openInputWin with the same JSON keys and defaults, but opens
            // SportWebNormalActivity.
            Intent intent = new Intent(mContxt, SportWebNormalActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("inputMode", inputMode);
            intent.putExtra("url", HybPreferences.getWebRoot(mContxt) + "/" + path);
            intent.putExtra("umengPageName", umengPageName);

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            getHybWebView().messageHandler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void searchWinResetNavData(String params) {
        try {
            // Parsed on the calling thread, so malformed JSON is printed and never reaches the UI
            // thread.
            final JSONObject jsonObject = new JSONObject(params);
            if(onOpenPopupFilterListener != null){
                ((Activity) mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onOpenPopupFilterListener.onResetNavData(jsonObject);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void openTwoWebWin(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String headPath = jsonObject.getString("headPath");
            // headHeight is read with getInt and is required, like both paths. Unlike the other
            // open* methods, headPath and contentPath are passed as given, without the web root
            // prefix.
            int headHeight = jsonObject.getInt("headHeight");
            String contentPath = jsonObject.getString("contentPath");
            String umengPageName = jsonObject.optString("umengPageName", "");

            Intent intent = new Intent(mContxt, SportTwoWebActivity.class);
            intent.putExtra("headPath", headPath);
            intent.putExtra("headHeight", headHeight);
            intent.putExtra("contentPath", contentPath);
            intent.putExtra("umengPageName", umengPageName);

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            getHybWebView().messageHandler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openSearchWin(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String path = jsonObject.getString("path");
            // optJSONObject returns null when "params" is absent or not an object, and
            // String.valueOf then stores the text "null" in the extra.
            JSONObject paramsJsonObject = jsonObject.optJSONObject("params");
            String umengPageName = jsonObject.optString("umengPageName", "");
            int inputMode = jsonObject.optInt("inputMode", 0);

            Intent intent = new Intent(mContxt, SearchWebNormalActivity.class);
            // The title is always empty for search windows, whatever the JSON holds.
            intent.putExtra("title", "");
            intent.putExtra("inputMode", inputMode);
            intent.putExtra("params", String.valueOf(paramsJsonObject));
            intent.putExtra("url", HybPreferences.getWebRoot(mContxt) + "/" + path);
            intent.putExtra("umengPageName", umengPageName);

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            getHybWebView().messageHandler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnHomeSearchBarListener(HomeSearchBarListener listener){
        this.onHomeSearchBarListener = listener;
    }

    @JavascriptInterface
    public void setHomeSearchBar(final String obj) {
        Logger.debug("setHomeSearchBar", "obj=" + obj);
        try {
            // Parsing happens before the switch to the UI thread; the listener is read only when
            // the runnable runs, so a listener set in between is still used.
            final JSONObject jsonObject = new JSONObject(obj);
            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(onHomeSearchBarListener != null){
                        onHomeSearchBarListener.onSetHomeSearchBar(jsonObject);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setChatTabList(final String obj){
        Logger.debug("setChatTabList", "obj=" + obj);

        try {
            // The argument must be a JSON array, not an object; anything else throws here and
            // nothing is posted.
            final JSONArray jsonArray = new JSONArray(obj);
            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(onChatListSettingListener != null){
                        onChatListSettingListener.onSetChatTabList(jsonArray);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openChatTabMain(final String obj){
        Logger.debug("openChatTabMain", "obj=" + obj);

        try {
            final JSONObject jsonObject = new JSONObject(obj);

            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContxt, ChatTabMainActivity.class);
                    // The whole JSON object is passed on as a string under PARAMS_KEY for the chat
                    // tab activity to parse.
                    intent.putExtra("PARAMS_KEY", jsonObject.toString());

                    // isRoot defaults to false, which simply pushes the chat screen on top of the
                    // current one.
                    if (jsonObject.optBoolean("isRoot", false)) {
                        // When EasyUtils reports a single activity, the new screen is started and
                        // this activity finished, so the chat screen takes its place.
                        if (EasyUtils.isSingleActivity(mContxt)) {
                            mContxt.startActivity(intent);

                            ((Activity)mContxt).finish();
                        } else {
                            // 让新开的Activity从一个新的History栈中启动
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                            // FLAG_ACTIVITY_NEW_TASK, and the pair removes the existing activities
                            // so the chat screen becomes the task root.
                            mContxt.startActivity(intent);
                        }
                    } else {
                        mContxt.startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openSearchPopupDlg(String params) {
        try {
            final JSONObject jsonObject = new JSONObject(params);
            if(onOpenPopupFilterListener != null){
                ((Activity) mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onOpenPopupFilterListener.onOpenPopupFilter(jsonObject);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void playVideo(final String value){
        Toast.makeText(mContxt, "视频播放器暂时被裁剪掉", Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void openVideoWeb(final String json){
        // JSON is parsed only after storage permission is granted, so malformed input stays
        // unnoticed when permission is denied.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionManager.getInstance().requestPermissions((Activity)mContxt, permissions, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                ((Activity)mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)mContxt).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String videoUrl = jsonObject.getString("videoUrl");
                                    String webPath = jsonObject.getString("webPath");

                                    Intent intent = new Intent(mContxt, VideoWebViewActivity.class);
                                    // These integer extras pass flags to the player activity: 0
                                    // and 1 are off and on for live streaming, hardware decoding,
                                    // start on prepare, background play and debug info. Only
                                    // start-on-prepared is on.
                                    intent.putExtra("live-streaming", 0);
                                    intent.putExtra("mediacodec", 0);
                                    intent.putExtra("start-on-prepared", 1);
                                    intent.putExtra("enable-background-play", 0);
                                    intent.putExtra("show-debug-info", 0);
                                    intent.putExtra("uri", videoUrl);
                                    // videoUrl and webPath are both required; a missing key throws
                                    // before the activity starts.
                                    intent.putExtra("webPath", webPath);

                                    mContxt.startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void baiduGps(){
        // Both storage and fine location are requested, and the location client is built only in
        // onGranted.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionManager.getInstance().requestPermissions((Activity) mContxt, permissions, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                ((Activity) mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final BaiduLocationHelper locationClient = new BaiduLocationHelper(mContxt);
                        locationClient.registerListener(new BDLocationListener() {
                            @Override
                            public void onReceiveLocation(BDLocation bdLocation) {
                                Message message = new Message();
                                message.what = 6;
                                // Latitude, longitude, radius and location type are written as
                                // bare numeric JS arguments, not quoted strings.
                                message.obj = "javascript:nativeCore.baiduGpsCallback("+bdLocation.getLatitude()+", "+bdLocation.getLongitude()+", "+bdLocation.getRadius()+", "+bdLocation.getLocType()+")";
                                getHybWebView().messageHandler.sendMessage(message);

                                // 只定位一次
                                locationClient.unregisterListener(this);
                                locationClient.stop();
                            }
                        });
                        // The option must be set before start, because start begins locating with
                        // the client's current settings.
                        locationClient.setLocationOption(locationClient.getDefaultOption());
                        locationClient.start();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void openShareDialog(final String json) {
        ((Activity) mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString without a default yields an empty string for a missing key, so a
                    // share dialog opens even with sparse JSON; pyq also defaults to empty.
                    String title = jsonObject.optString("title");
                    String text = jsonObject.optString("text");
                    String imageUrl = jsonObject.optString("imageUrl");
                    String url = jsonObject.optString("url");
                    String pyq = jsonObject.optString("pyq", "");
                    ShareDialog shareDialog = new ShareDialog(mContxt, title, text, imageUrl, url, pyq);
                    // Share results are not reported back to the page; only errors are printed.
                    shareDialog.show(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openAmap(final String json){
        // Installation is checked on the calling thread before parsing, and the result is only
        // used to choose which dialog to show if launching fails.
        final boolean isAmapInstalled =  AppUtil.isAppInstalled(mContxt, "com.autonavi.minimap");
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // dlat, dlon, dname, appName and mode are all required; a missing one throws here and
            // a "parameter error" toast is shown.
            final double dlat = jsonObject.getDouble("dlat");
            final double dlon = jsonObject.getDouble("dlon");
            final String dname = jsonObject.getString("dname");
            final String appName = jsonObject.getString("appName");

            final String type = jsonObject.getString("mode");
            final int modeCode;
            // mode becomes the t parameter of the route URI: "transit" gives 1, "driving" gives 2,
            // and any other value, such as "walking" or a typo, gives 3.
            if(type.equals("transit"))
                modeCode = 1;
            else if(type.equals("driving"))
                modeCode = 2;
            else
                modeCode = 3;

            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setPackage("com.autonavi.minimap");
                        // appName and dname are URI-encoded because they can hold spaces or
                        // non-ASCII text, while the coordinates are appended as Java double text,
                        // e.g. 39.9.
                        intent.setData(Uri.parse("androidamap://route?sourceApplication="+Uri.encode(appName)+"&dlat="+dlat+"&dlon="+dlon+"&dname="+Uri.encode(dname)+"&dev=0&t="+modeCode));
                        mContxt.startActivity(intent);
                    } catch (Exception ex) {
                        if(!isAmapInstalled){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContxt);
                            dialog.setMessage("您尚未安装高德地图app，无法导航").setPositiveButton("前往安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    AppUtil.startActivityIfFound(mContxt, intent);
                                }
                            }).setNegativeButton("取消", null).create().show();
                        }else{
                            // Copied into a final local so the inner click listener can hand the
                            // exception to the error reporter.
                            final Exception ex2 = ex;
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(mContxt);
                            dialog.setMessage("抱歉，无法打开导航，请更新最新版高德地图。").setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    AppUtil.startActivityIfFound(mContxt, intent);
                                }
                            }).setNegativeButton("已是最新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing "already latest" reports the launch exception and
                                    // then shows a second dialog saying it was reported.
                                    ErrorReporter.reportError(ex2);

                                    AlertDialog.Builder reportDialog = new AlertDialog.Builder(mContxt);
                                    reportDialog.setMessage("该问题已经上报给技术人员，我们会尽快解决").setPositiveButton("知道了", null).create().show();
                                }
                            }).create().show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContxt, "参数有误！", Toast.LENGTH_LONG).show();
        }

    }

    @JavascriptInterface
    public void openBaiduMap(final String json){
        // Same flow as openAmap, but for the Baidu Map app and its package.
        final boolean isBdMapInstalled = AppUtil.isAppInstalled(mContxt, "com.baidu.BaiduMap");
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final double dlat = jsonObject.getDouble("dlat");
            final double dlon = jsonObject.getDouble("dlon");
            final String appName = jsonObject.getString("appName");
            final String region = jsonObject.getString("region");
            // mode is passed through URI-encoded as given, with no mapping to numeric codes as
            // openAmap does.
            final String mode = jsonObject.getString("mode");

            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The destination is written as "lat,lon". The Intent has data but no
                        // explicit action or package, so resolution depends on which apps handle
                        // the baidumap scheme.
                        Uri uri = Uri.parse("baidumap://map/direction?region="+Uri.encode(region)+"&destination="+dlat+","+dlon+"&mode="+Uri.encode(mode)+"&src="+Uri.encode(appName));
                        Intent intent = new Intent();
                        intent.setData(uri);
                        mContxt.startActivity(intent);
                    } catch (Exception ex) {
                        if(!isBdMapInstalled){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContxt);
                            dialog.setMessage("您尚未安装百度地图app，无法导航").setPositiveButton("前往安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    AppUtil.startActivityIfFound(mContxt, intent);
                                }
                            }).setNegativeButton("取消", null).create().show();
                        }else{
                            final Exception ex2 = ex;
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(mContxt);
                            dialog.setMessage("抱歉，无法打开导航，请更新最新版百度地图。").setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    AppUtil.startActivityIfFound(mContxt, intent);
                                }
                            }).setNegativeButton("已是最新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ErrorReporter.reportError(ex2);

                                    AlertDialog.Builder reportDialog = new AlertDialog.Builder(mContxt);
                                    reportDialog.setMessage("该问题已经上报给技术人员，我们会尽快解决").setPositiveButton("知道了", null).create().show();
                                }
                            }).create().show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContxt, "参数有误！", Toast.LENGTH_LONG).show();
        }

    }

    @JavascriptInterface
    public boolean emIsAutoLogin(){
        // Returns the chat helper's answer directly to JS; it needs setHybWebView to have created
        // chatHelper first.
        return chatHelper.syncIfLoggedIn();
    }

    @Override
    public void setHybWebView(HybWebView webView) {
        // The superclass is set up first, and the chat helper is then bound to the web view's
        // inner WebView. Calling this again replaces the helper.
        super.setHybWebView(webView);

        WebView refreshableView = webView.getRefreshableView();
        chatHelper = new ChatHelper(mContxt, refreshableView);
    }

    @JavascriptInterface
    public void emLogin(String json){
        chatHelper.login(json);
    }

    @JavascriptInterface
    public void emLogout(){
        chatHelper.logout();
    }

    @JavascriptInterface
    public String emGetConversionList(){
        return chatHelper.getConversationList();
    }

    @JavascriptInterface
    public void emOpenConversionsNaWin(){
        chatHelper.openContacts();
    }

    @JavascriptInterface
    public void emOpenChatActivity(String toChatUserName){
        // JSONObject.quote escapes the name as a JSON string, so e.g. ab"c becomes
        // {"userId":"ab\"c"} and cannot break the object.
        chatHelper.openChat("{\"userId\":" + JSONObject.quote(toChatUserName) + "}");
    }

    @JavascriptInterface
    public int emGetUnreadMessageCount(){
        return chatHelper.getUnreadCount();
    }

    @JavascriptInterface
    public void emDeleteConversation(String name){
        chatHelper.deleteConversation(name);
    }

    @JavascriptInterface
    public void emSendChatTxtMessage(String json){
        chatHelper.sendTextMessage(json);
    }

    @JavascriptInterface
    public void emClearUnread(String name){
        chatHelper.markConversationRead(name);
    }

    @JavascriptInterface
    public void emSetNickname(String data){
        chatHelper.setNickname(data);
    }

    @JavascriptInterface
    public void emSetPortrait(String data){
        chatHelper.setPortrait(data);
    }

    @JavascriptInterface
    public void emRegister(String data){
        chatHelper.register(data);
    }

    /**
     * Forwards to the chat helper's notification reset.
     */
    @JavascriptInterface
    public void emNotifyRetset(){
        chatHelper.notifyReset();
    }

    @JavascriptInterface
    public String emGetNotifyClickData(){
        return chatHelper.getLastNotifyClick();
    }

    @JavascriptInterface
    public void emClearNotifyClickData(){
        chatHelper.clearLastNotifyClick();
    }

    @JavascriptInterface
    public void emOpenHelpChatActivity(String json){
        // Passes the JSON through unchanged; the chat helper decides how to read the phone data.
        chatHelper.openChatWithPhone(json);
    }

    @JavascriptInterface
    public void emClearMyNickAvatar(){
        chatHelper.clearChatCache();
    }

    /**
     * Reports WeChat availability as one of three strings. Support for the API is only checked
     * once the app is known to be installed, so "AppNoInstalled" wins over "AppNotSupport".
     */
    @JavascriptInterface
    public String isWechatVal(){
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(mContxt, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        if(!msgApi.isWXAppInstalled()){
            return "AppNoInstalled";
        }else if(!msgApi.isWXAppSupportAPI()){
            return "AppNotSupport";
        }else{
            return "AppVal";
        }
    }
}
