/*
 * Pull-to-refresh WebView for hybrid pages: setupWebViewWithCacheCheck must run first, since it
 * fetches the inner WebView, clears stale cache by version, enables JavaScript and storage,
 * exposes the bridge to pages as NativeObj and registers a broadcast receiver. Native code reaches
 * the page by loading javascript: URLs such as the pull callbacks, notifyNewMessage and
 * closeCallBack. messageHandler turns Messages into UI actions on its own thread: navigation,
 * refresh mode changes and calls to the listener fields, each skipped while null. destroyWebView
 * ends the view and unregisters the receiver.
 */
package com.solvelio.HybridCore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.solvelio.R;
import com.solvelio.callback.BooleanCallback;
import com.solvelio.callback.ErrorCallback;
import com.solvelio.callback.FlagCallback;
import com.solvelio.callback.IndexCallback;
import com.solvelio.callback.LifecycleCallback;
import com.solvelio.callback.StringCallback;
import com.solvelio.callback.VoidCallback;
import com.loopj.android.http.RequestParams;
import com.umeng.UMHBAnalyticsSDK;
import com.util.AppUtil;
import com.util.Logger;
import com.util.PackageUtils;
import com.util.PermissionManager;

import java.io.File;
import java.net.URLDecoder;

public class HybWebView extends PullToRefreshWebView {
	/**
	 * The inner WebView; null until setup runs, so most methods need setup first.
	 */
	private WebView webView;
	public String uploadUrl;
	
	private BooleanCallback androidBackPressListener;
	private FlagCallback webLoadingListener;
	private IndexCallback progressListener;
	private StringCallback barLeftButtonSettingListener;
	private ErrorCallback barTitleButtonSettingListener;
	private LifecycleCallback barRightButtonSettingListener;
	private VoidCallback webLoadFinishListener;
	private OnLoadUrlFailListener loadUrlFailListener;
	/**
	 * Registered by setup and unregistered by destroyWebView, so the two calls must pair.
	 */
	private WebBroadcastReceiver receiver;
	/**
	 * Shared by all instances; setup compares it with the stored webH5Version, and null means the
	 * cache is never cleared.
	 */
	public static String cacheVersion;
	
	public boolean edit = false;
	public RequestParams requestParams;

    public int quality = 100;
    public int ignoreCompressLength = 0;
    public double cutScale = 0d;
	
	public interface OnLoadUrlFailListener{
		public void onLoadUrlFail();
	}
	
	public HybWebView(Context context) {
		super(context);
	}

	public HybWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public void setupWebView(HybridJsBridge hybridJsBridge){
		setupWebViewWithCacheCheck(hybridJsBridge, true);
	}
	
	/**
	 * When cacheEnabled is false, the version check is skipped and the stored version is left
	 * unchanged.
	 */
	public void setupWebViewWithCacheCheck(HybridJsBridge hybridJsBridge, boolean cacheEnabled){
		hybridJsBridge.setHybWebView(this);
		
		webView = getRefreshableView();
		setMode(Mode.DISABLED);
		setOnRefreshListener(new OnRefreshListener2<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pull gestures do not reload natively; they only call back into the page, and the
				// spinner stops on message 2 or when a page finishes loading.
				webView.loadUrl("javascript:nativeCore.pullStartCallBack()");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				webView.loadUrl("javascript:nativeCore.pullEndCallBack()");
			}

		});
		
		String webH5Version = getContext().getSharedPreferences(getResources().getString(R.string.hyb_preferences), Context.MODE_PRIVATE).
				getString("webH5Version", "");
		// The cache is cleared when the static version is empty or differs from the saved one:
		// cacheVersion "5" with saved "4" clears and saves "5"; null never clears; "" clears on
		// every setup.
		if(cacheEnabled && cacheVersion != null && (cacheVersion.equals("") || !cacheVersion.equals(webH5Version))){
			Logger.info("HybWebView", "HybWebView=确实要清除缓存");
			// clearCache uses webView, which is why the inner view is fetched above, before this
			// check.
			clearCache();
			SharedPreferences.Editor editor = getContext().getSharedPreferences
					(getResources().getString(R.string.hyb_preferences), Context.MODE_PRIVATE).edit();
			editor.putString("webH5Version", cacheVersion);
			editor.commit();
		}else{
			Logger.info("HybWebView", "HybWebView=不需要清除缓存，versionH5Cache=" 
					+ cacheVersion + "，webH5Version=" + webH5Version);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = getContext().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(databasePath);
		
		webView.getSettings().setAppCacheEnabled(true);
		// This is the same directory that clearCache deletes.
		String appCachePath = getContext().getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCachePath);
		// Cached copies are used even when stale, so new page versions reach the user only through
		// the version-based clearing above.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，我们设置的是8M
		webView.getSettings().setAllowFileAccess(true);
		
		webView.addJavascriptInterface(hybridJsBridge, "NativeObj");// 添加JS监听
		webView.setWebViewClient(new HybWebViewClient());
		webView.setWebChromeClient(new HybWebChromeClient());
		
		webView.loadData("", "text/html", "UTF-8");
		
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");  
				  
		receiver = new WebBroadcastReceiver();
		// Only broadcasts sent by holders of the permission from PackageUtils are delivered.
		getContext().registerReceiver(receiver, intentFilter, PackageUtils.getBroadcastPermission(getContext()), null);
	}
	
	// 转义后放入JS单引号字符串
	private static String escapeJsString(String text){
		// Null stays null, which string concatenation then writes as the text null inside the
		// quoted JS argument.
		if(text == null){
			return null;
		}
		// Backslashes are escaped first, so the ones added before quotes are not doubled; for
		// example it's 5% becomes it\'s 5%25, so the % stays literal if the javascript: URL is
		// percent-decoded.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
	}
	
	private class WebBroadcastReceiver extends BroadcastReceiver{  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	String fromApp = intent.getStringExtra("packageName");
        	String myApp = PackageUtils.getAppPackageName(getContext());
        	// Only broadcasts whose packageName extra equals this app's package are forwarded; a
        	// missing extra is logged and ignored.
        	if(myApp.equals(fromApp)){
        		String key = intent.getExtras().getString("key");
            	String value = intent.getExtras().getString("value");
            	Logger.info("BroadCastWebView", "BroadCastWebView key=" + key + ", value=" + value);
            	webView.loadUrl("javascript:notifyNewMessage('" + escapeJsString(key) + "', '"
            			+ escapeJsString(value) + "')");
        	}else{
        		Logger.info("BroadCastWebView", "BroadCastWebView fromApp=" + fromApp + ", myApp=" + myApp);
        	}
        }  
          
    }
	
	/**
	 * Removes a file, or a directory tree depth-first, because File.delete cannot remove a
	 * non-empty directory; the results of delete are not checked.
	 */
	public void deleteFile(File dirFile){
		Logger.debug("HybWebView", "delete file path=" + dirFile.getAbsolutePath());
		if(dirFile.exists()){
			if(dirFile.isFile()){
				Logger.info("HybWebView", "HybWebView应该删除的文件=" + dirFile.getName());
				dirFile.delete();
			}else if(dirFile.isDirectory()){
				File[] files = dirFile.listFiles();
				for(int i = 0; i < files.length; i++){
					deleteFile(files[i]);
				}
			}
			Logger.info("HybWebView", "HybWebView应该删除的文件=" + dirFile.getName());
			dirFile.delete();
		}else{
			Logger.info("HybWebView", "delete file no exists " + dirFile.getAbsolutePath());
		}
	}
	
	private class HybWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stops any pull-to-refresh spinner, then runs the page's phoneAppInit before the
			// load-finish listener is told.
			onRefreshComplete();
			webView.loadUrl("javascript:phoneAppInit()");
			if(webLoadFinishListener != null){
				webLoadFinishListener.onDone();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(loadUrlFailListener != null){
				loadUrlFailListener.onLoadUrlFail();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load rather than letting it go on.
			handler.cancel();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The call starts only once CALL_PHONE is granted, and the page reloads at once either
			// way.
			if(url.startsWith("tel:")){
				final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
				PermissionManager.getInstance().requestPermissions((Activity)getContext(), permissions, 
						new PermissionManager.PermissionCallback() {
					
					@Override
					public void onGranted() {
						getContext().startActivity(callIntent);
					}
				});
				view.reload();
			}else{
				try {
					Logger.info("UMHybrid", "shouldOverrideUrlLoading url:"+ url);
				    // Decoding can fail on a malformed % sequence; the catch then just loads the
				    // raw URL.
				    String jsonStr = URLDecoder.decode(url, "UTF-8");
				    // The prefix test uses the raw URL, while UMHBAnalyticsSDK.execute receives
				    // the decoded text.
				    if(url.startsWith("umanalytics")){
				    	 UMHBAnalyticsSDK.getInstance(getContext()).execute(jsonStr, view);
				    } else {
				    	 view.loadUrl(url);
				    }
				} catch (Exception e) {
				    e.printStackTrace();
				    view.loadUrl(url);
				}
			}
			return true;// 返回true表示由此处处理该URL，WebView不再自行加载
		}
	}

	public class HybWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each progress value, 0 to 100, goes to the listener before the base class handles
			// it.
			if(progressListener != null){
				progressListener.onIndex(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	public void callCloseCallback(String sessionKey) {
		// Tells the page that a session closed, with the key escaped for the quoted argument.
		webView.loadUrl("javascript:nativeCore.closeCallBack('"+ escapeJsString(sessionKey) +"')");
	}
	
	public void setWebLoadingListener(FlagCallback webLoadingListener) {
		this.webLoadingListener = webLoadingListener;
	}
	
	public LifecycleCallback getBarRightButtonSettingListener() {
		return barRightButtonSettingListener;
	}
	
	public void setBarRightButtonSettingListener(
			LifecycleCallback barRightButtonSettingListener) {
		this.barRightButtonSettingListener = barRightButtonSettingListener;
	}
	
	public void setBarLeftButtonSettingListener(
			StringCallback barLeftButtonSettingListener) {
		this.barLeftButtonSettingListener = barLeftButtonSettingListener;
	}
	
	public void setAndroidBackPress(BooleanCallback androidBackPressListener){
		this.androidBackPressListener = androidBackPressListener;
	}
	
	public void setBarTitleButtonSettingListener(
			ErrorCallback barTitleButtonSettingListener) {
		this.barTitleButtonSettingListener = barTitleButtonSettingListener;
	}
	
	public void setOnLoadUrlFailListener(OnLoadUrlFailListener loadUrlFailListener){
		this.loadUrlFailListener = loadUrlFailListener;
	}
	
	public void setWebLoadFinishListener(VoidCallback webLoadFinishListener){
		this.webLoadFinishListener = webLoadFinishListener;
	}
	
	public void setProgressListener(IndexCallback progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Clears the image cache, the WebView databases, the app cache directory set in setup, the
	 * webviewCache folder and the WebView's own cache; each step on disk has its own try, so one
	 * failure does not stop the rest.
	 */
	public void clearCache(){
		//清除afinal缓存
		net.tsz.afinal.FinalBitmap.create(getContext()).clearCache();
		//清除WebView缓存
		try {
			getContext().deleteDatabase("webview.db");
			getContext().deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File appCacheDir = getContext().getApplicationContext()
					.getDir("cache", Context.MODE_PRIVATE);
			Logger.info("HybWebView", "appCacheDir path=" + appCacheDir.getAbsolutePath());
			if(appCacheDir.exists()){
				deleteFile(appCacheDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath()+"/webviewCache");
			Logger.info("HybWebView", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
			if(webviewCacheDir.exists()){
				deleteFile(webviewCacheDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs webView set, so this runs only after setup has fetched it.
		webView.clearCache(true);
	}
	
	public void destroyWebView(){
		try {
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Throws if the receiver was never registered, so call this after setup and only once.
		getContext().unregisterReceiver(receiver);
	}

	// 按msg.what分发界面操作
	public Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 8 destroys the WebView, passes msg.obj as RETURN_RESULT with RESULT_OK when it is
			// present, then finishes the Activity with a back animation.
			case 8:
				try {
					webView.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(msg.obj != null){
					Intent result = new Intent();
					result.putExtra("RETURN_RESULT", msg.obj.toString());
					((Activity)getContext()).setResult(Activity.RESULT_OK, result);
				}
				((Activity)getContext()).finish();
				((Activity)getContext()).overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
			case 7:
				// 7 and 15 need msg.obj to be an Intent; 7 starts it for a result from an Activity
				// context, or plainly otherwise.
				Intent nextIntent = (Intent) msg.obj;
				if(getContext() instanceof Activity){
					((Activity)getContext()).startActivityForResult(nextIntent, 4660);
					((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else{
					getContext().startActivity(nextIntent);
				}
				break;
			case 15:
				Intent activityIntent = (Intent) msg.obj;
				getContext().startActivity(activityIntent);
				break;
			case 11:
				// 11 asks for camera and storage access, then captures a photo into temp.jpg in
				// the external cache, shared through a content Uri.
				String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionManager.getInstance().requestPermissions((Activity)getContext(), permissions, new PermissionManager.PermissionCallback() {
					
					@Override
					public void onGranted() {
						File temp = new File(getContext().getExternalCacheDir(), "temp.jpg");
						Uri imageUri = AppUtil.getUriForFile(getContext(),temp);
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Lets the camera app read the Uri on releases after M.
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
			            	cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			            }
		                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		                ((Activity)getContext()).startActivityForResult(cameraIntent, 4661);
					}
				});
				break;
			case 3:
				// 3 allows pulling from the start only, 5 disables pulling, and 4 allows both
				// ends.
				setMode(Mode.PULL_FROM_START);
				break;
			case 5:
				setMode(Mode.DISABLED);
				break;
			case 4:
				setMode(Mode.BOTH);
				break;
			case 12:
				// 12 asks for storage access, then opens the image picker for a result.
				String[] permissions2 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionManager.getInstance().requestPermissions((Activity)getContext(), permissions2, new PermissionManager.PermissionCallback() {
					
					@Override
					public void onGranted() {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
				        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				        ((Activity)getContext()).startActivityForResult(intent, 4662);
					}
				});
				break;
			case 6:
				if(msg.obj != null){
					// 6 loads msg.obj as a URL and ignores null.
					webView.loadUrl(msg.obj.toString());
				}
				break;
			case 9:
				// 9 and 16 cast msg.obj to Boolean; 10, 13 and 14 call toString on it, so those
				// need a non-null obj.
				if(webLoadingListener != null){
					webLoadingListener.onFlag((Boolean)msg.obj);
				}
				break;
			case 13:
				if(barLeftButtonSettingListener != null){
					barLeftButtonSettingListener.onMessage(msg.obj.toString());
				}
				break;
			case 14:
				if(barTitleButtonSettingListener != null){
					barTitleButtonSettingListener.onError(msg.obj.toString());
				}
				break;
			case 10:
				if(barRightButtonSettingListener != null){
					barRightButtonSettingListener.onStarted(msg.obj.toString());
				}
				break;
			case 2:
				// 2 ends the refresh spinner and 0 starts it.
				onRefreshComplete();
				break;
			case 0:
				setRefreshing(true);
				break;
			case 16:
				if(androidBackPressListener != null){
					androidBackPressListener.onResult((Boolean)msg.obj);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
