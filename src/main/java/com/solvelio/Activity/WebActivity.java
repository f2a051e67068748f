/*
 * Shows one web page, whose URL comes from the "url" extra of the starting intent, in the hybrid
 * WebView with a JavaScript bridge attached. Results from child activities are passed to the
 * page's close callback, and permission results go to PermissionManager. Swiping the layout
 * finishes the activity, and the WebView is torn down in onDestroy.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.util.PermissionManager;
import com.solvelio.AppResources;
import com.solvelio.CusWidget.SildingFinishLayout;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;

/**
 * WebActivity
 * <p>
 * 通用活页，你只需要告诉它url，就会打开url指定的网页对象
 */
public class WebActivity extends Activity {

	HybWebView hybWebView;
	HyWebFrame webFrame;

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_web);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(AppResources.IdRes.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {

					@Override
					public void onSildingFinish() {
						// Finishes directly, so the custom back animation in onBackPressed is not
						// applied.
						WebActivity.this.finish();
					}
				});

		webFrame = (HyWebFrame) findViewById(AppResources.IdRes.hyWebFrame);
		hybWebView = webFrame.webView;
		hybWebView.setupWebView(new HybridJsBridge(this));
		webView = hybWebView.getRefreshableView();
		// The starting intent must carry extras with a "url" string. Without extras, getExtras
		// returns null and this line throws.
		webView.loadUrl(this.getIntent().getExtras().getString("url"));
	}

	/**
	 * 页面跳转回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. RESULT_OK passes the child's
		// RETURN_RESULT extra to the page, and every other result is ignored.
		switch (resultCode) {
			case Activity.RESULT_OK:
				// 调用注册的回调函数
				String retJson = data.getExtras().getString("RETURN_RESULT");
				hybWebView.callCloseCallback(retJson);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Runs after super has finished the activity, so this reverse animation replaces the
		// default exit transition.
		overridePendingTransition(AppResources.AnimRes.back_left_in, AppResources.AnimRes.back_right_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hybWebView.destroyWebView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
