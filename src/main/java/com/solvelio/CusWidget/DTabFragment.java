/*
 * Hosts one tab page as a fragment: a styled action bar, an optional head web page above the main
 * content web page, and an image that replaces the content when loading fails. Callers set page
 * and head parameters first; onCreateView inflates the layout, and onActivityCreated wires the
 * views, styles the bar and starts loading. Both web views register this fragment as their bar
 * button listeners, and both bridges take it as their key/value command handler, so either page
 * can change the bar or the frame heights. Every bar tap is reported to the content page through a
 * nativeCore call.
 */
package com.solvelio.CusWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.DensityUtil;
import com.util.PermissionManager;
import com.solvelio.R;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.JsObjCModelStore;
import com.solvelio.callback.ErrorCallback;
import com.solvelio.callback.LifecycleCallback;
import com.solvelio.callback.PairCallback;
import com.solvelio.callback.StringCallback;
import com.solvelio.callback.VoidCallback;
import net.tsz.afinal.FinalBitmap;

public class DTabFragment extends Fragment implements StringCallback, LifecycleCallback, ErrorCallback, PairCallback {

	/**
	 * 头部高度
	 */
	protected int headHeight = 0;
	/***
	 * 底部高度
	 */
	protected int bottomHeight = 0;

	/**
	 * Frame holding the content web view; its top and bottom margins come from headHeight and
	 * bottomHeight.
	 */
	private HyWebFrame contentFrame;
	private HybWebView webView;
	/**
	 * Bridge of the content web view; it stays null until onActivityCreated assigns it.
	 */
	public HybridJsBridge jsBridge;

	private FinalBitmap imageLoader;
	private ActionbarTitle actionBar;
	/**
	 * Set only when headUrl is non-empty, and onDestroy relies on it staying null otherwise.
	 */
	protected HyWebFrame headFrame;
	protected ViewGroup contentLayout;
	private ImageView failImage;
	// 页面参数
	private String pageUrl;// tab的url
	private String pageTitle;// tab的标题
	private boolean hideTitleBar;// 是否隐藏标题条
	/**
	 * Path of the head page, relative to the web root.
	 */
	protected String headUrl;// 头部页面的url
	private OnViewReadyListener viewReadyListener;

	/**
	 * Call before onActivityCreated. Heights are in dp and become the content frame's top and
	 * bottom margins. An empty headUrl drops the head frame.
	 */
	public void setTabParams(String headUrl, int topFrameheight, int bottomFrameHeight) {
		this.headUrl = headUrl;
		this.headHeight = topFrameheight;
		this.bottomHeight = bottomFrameHeight;
	}

	/**
	 * Converts headHeight and bottomHeight from dp and applies them as the content frame's top and
	 * bottom margins. contentFrame must already be found, so this works only after
	 * onActivityCreated has assigned it. If the frame's layout params carry no margins, nothing
	 * changes.
	 */
	private void updateHeadMargins() {
		if (contentFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
			marginParams.setMargins(0, (int) DensityUtil.dpToPx(this.headHeight), 0, (int) DensityUtil.dpToPx(this.bottomHeight));
			// Margins changed in place take effect only after a new layout pass.
			contentFrame.requestLayout();
		}
	}

	/**
	 * Needs rootView from onCreateView and contentFrame from onActivityCreated, which is why it
	 * runs after contentFrame is assigned.
	 */
	protected void setupHeadWebFrame() {
		if (TextUtils.isEmpty(this.headUrl)) {
			// 无头部页面时移除头部frame
			contentLayout.removeView(rootView.findViewById(R.id.hyHeadWebFrame));
			// Returning before updateHeadMargins leaves the content frame with the margins from
			// the layout file; headFrame stays null, so onDestroy skips it.
			return;
		}
		headFrame = (HyWebFrame) rootView.findViewById(R.id.hyHeadWebFrame);
		// A bridge is loaded separately for the head page, and its key/value commands also come to
		// this fragment.
		final HybridJsBridge hybridJsBridge = JsObjCModelStore.loadJsObjCModel(getActivity());
		hybridJsBridge.onJsCmdByKeyValue = this;
		headFrame.webView.setupWebViewWithCacheCheck(hybridJsBridge, false);
		headFrame.webView.setBarRightButtonSettingListener(this);
		headFrame.webView.setBarLeftButtonSettingListener(this);
		headFrame.webView.setBarTitleButtonSettingListener(this);
		// Loads the web root, a slash, then headUrl; for example a headUrl of "head.html" under
		// root R loads R/head.html.
		headFrame.webView.getRefreshableView().loadUrl(HybPreferences.getWebRoot(getActivity()) + "/" + this.headUrl);
		// 更新高度
		updateHeadMargins();

	}

	/** 右按钮点击，通知页面 **/
	private View.OnClickListener rightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Taps always go to the content page, even when the head page set up the button. The
			// null checks skip the call while webView is not yet assigned.
			if (webView != null && webView.getRefreshableView() != null) {
				webView.getRefreshableView().loadUrl("javascript:nativeCore.barRightClick()");
			}
		}
	};

	private View.OnClickListener secondRightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (webView != null && webView.getRefreshableView() != null) {
				webView.getRefreshableView().loadUrl("javascript:nativeCore.setBarSecRightButtonCallback()");
			}
		}
	};

	/**
	 * 左按钮点击，通知页面
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (webView != null && webView.getRefreshableView() != null) {
				webView.getRefreshableView().loadUrl("javascript:nativeCore.barLeftClick()");
			}
		}
	};

	@Override
	public void onMessage(String txtOrFile) {
		// Values containing ".png" are image paths under the web root and swap the text button for
		// the image button; anything else becomes the button's text. For example "img/back.png"
		// shows the image at the root plus "/img/back.png", while "Back" shows as text. txtOrFile
		// must not be null.
		if (txtOrFile.contains(".png")) {
			actionBar.leftButton.setVisibility(View.GONE);
			actionBar.leftImageButton.setVisibility(View.VISIBLE);
			imageLoader.display(actionBar.leftImageButton, HybPreferences.getWebRoot(getActivity()) + "/" + txtOrFile);
			actionBar.leftImageButton.setOnClickListener(leftClickListener);
		} else {
			actionBar.leftImageButton.setVisibility(View.GONE);
			actionBar.leftButton.setVisibility(View.VISIBLE);
			actionBar.leftButton.setText(txtOrFile);
			actionBar.leftButton.setOnClickListener(leftClickListener);
		}
	}

	@Override
	public void onError(final String title) {

		// Sets the bar title and makes a tap on it call nativeCore.titleClick() in the content
		// page; each call replaces the previous click listener.
		actionBar.titleView.setText(title);
		actionBar.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (webView != null && webView.getRefreshableView() != null) {
					webView.getRefreshableView().loadUrl("javascript:nativeCore.titleClick()");
				}
			}
		});
	}

	@Override
	public void onStarted(String txtOrFile) {
		// Same rule as onMessage, applied to the right text button and the right icon.
		if (txtOrFile.contains(".png")) {
			actionBar.rightButton.setVisibility(View.GONE);
			actionBar.rightIconView.setVisibility(View.VISIBLE);
			imageLoader.display(actionBar.rightIconView, HybPreferences.getWebRoot(getActivity()) + "/" + txtOrFile);
			actionBar.rightIconView.setOnClickListener(rightClickListener);
		} else {
			actionBar.rightIconView.setVisibility(View.GONE);
			actionBar.rightButton.setVisibility(View.VISIBLE);
			actionBar.rightButton.setText(txtOrFile);
			actionBar.rightButton.setOnClickListener(rightClickListener);
		}
	}

	@Override
	public void onFinished(String txtOrFile) {
		// Only an image path shows the second right icon; any other value hides it, since this
		// slot has no text form.
		if (txtOrFile.contains(".png")) {
			actionBar.rightSecondIconView.setVisibility(View.VISIBLE);
			imageLoader.display(actionBar.rightSecondIconView, HybPreferences.getWebRoot(getActivity()) + "/" + txtOrFile);
			actionBar.rightSecondIconView.setOnClickListener(secondRightClickListener);
		} else {
			actionBar.rightSecondIconView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onEvent(String key, String value) {
		// Both keys take an integer dp value and re-apply both margins. Integer.parseInt throws
		// NumberFormatException for a non-numeric value, and other keys are ignored.
		if (key.equals("HYBJsObjCModel_resetHeadWebHeight")) {// 头部高度
			this.headHeight = Integer.parseInt(value);
			updateHeadMargins();
		} else if (key.equals("HYBJsObjCModel_resetBottomWebHeight")) {// 底部高度
			this.bottomHeight = Integer.parseInt(value);
			updateHeadMargins();
		}
	}

	/**
	 * Loads any URL, including javascript: ones, into the content page, and does nothing before
	 * the content web view is assigned.
	 */
	public void loadUrlInWebView(String pageUrl) {
		if (webView != null && webView.getRefreshableView() != null) {
			webView.getRefreshableView().loadUrl(pageUrl);
		}
	}

	public void callWebView(String returnResult) {
		// Unlike loadUrlInWebView this has no null check, so onActivityCreated must have run.
		webView.callCloseCallback(returnResult);
	}

	// 设置页面参数
	public void setPageParams(String pageUrl, boolean hideActionBar, String pageTitle) {
		// Read by onActivityCreated, so set before it runs; pageUrl is also what a retry after a
		// load failure reloads.
		this.pageUrl = pageUrl;
		this.hideTitleBar = hideActionBar;
		this.pageTitle = pageTitle;
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the views are looked up later in onActivityCreated and
		// setupHeadWebFrame, not here.
		rootView = inflater.inflate(R.layout.d_fragment_tab, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = FinalBitmap.create(getActivity());
		actionBar = (ActionbarTitle) rootView.findViewById(R.id.actionbar);
		failImage = (ImageView) rootView.findViewById(R.id.ivFailLoad);
		// A hidden bar is neither styled nor given a title.
		if (this.hideTitleBar) {
			actionBar.setVisibility(View.GONE);
		} else {
			SharedPreferences sp = this.getActivity().getSharedPreferences("huati_style_configs", Context.MODE_PRIVATE);
			// Colors come from stored preferences, and OR-ing with 0xFF000000 forces full opacity,
			// so a stored 0x00336699 is drawn as 0xFF336699. The defaults apply when a key is
			// absent.
			int background = sp.getInt("navigation_bar_background_color", 0xffc52627);
			background |= 0xFF000000;
			actionBar.setBackgroundColor(background);
			// The stored font sizes go to setTextSize(float), which reads them as sp.
			actionBar.titleView.setTextSize(sp.getInt("title_font_size_android", 20));
			actionBar.rightButton.setTextSize(sp.getInt("right_btn_font_size_android", 12));
			actionBar.titleView.setTextColor(sp.getInt("title_font_color", Color.WHITE) | 0xFF000000);
			actionBar.rightButton.setTextColor(sp.getInt("right_btn_font_color", Color.WHITE) | 0xFF000000);
			actionBar.titleView.setText(this.pageTitle);
		}
		contentLayout = (ViewGroup) rootView.findViewById(R.id.lyContent);
		contentFrame = (HyWebFrame) rootView.findViewById(R.id.hyWebFrame);
		// contentFrame, assigned just above, must exist before setupHeadWebFrame, because
		// updateHeadMargins there reads it.
		webView = contentFrame.webView;

		// 初始化头部webview
		setupHeadWebFrame();

		// 初始化内容webview
		jsBridge = JsObjCModelStore.loadJsObjCModel(getActivity());
		// Key/value commands from the content page come to this fragment as well.
		jsBridge.onJsCmdByKeyValue = this;
		webView.setupWebView(jsBridge);
		webView.setBarRightButtonSettingListener(this);
		webView.setBarLeftButtonSettingListener(this);
		webView.setBarTitleButtonSettingListener(this);

		webView.setOnLoadUrlFailListener(new HybWebView.OnLoadUrlFailListener() {

			@Override
			public void onLoadUrlFail() {
				// On a failed load the content frame is hidden and the fail image shown; tapping
				// the image retries pageUrl.
				contentFrame.setVisibility(View.GONE);
				failImage.setVisibility(View.VISIBLE);
				failImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						failImage.setVisibility(View.GONE);
						// The finish listener is attached before the reload starts, so it is in
						// place when that load completes.
						webView.setWebLoadFinishListener(new VoidCallback() {

							@Override
							public void onDone() {
								// If the retry failed and showed the fail image again, the content
								// frame stays hidden.
								if (failImage.getVisibility() == View.GONE) {
									contentFrame.setVisibility(View.VISIBLE);
								}
							}
						});
						webView.getRefreshableView().loadUrl(pageUrl);

					}
				});
			}
		});

		if (viewReadyListener != null) {
			viewReadyListener.onContentViewSet(rootView);
		}

		Log.e("loadUrl", "loadUrl=" + pageUrl);
		// The first load of the content page comes last, after the bridge and all listeners are
		// attached.
		webView.getRefreshableView().loadUrl(pageUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// webView is assumed set; the head web view is destroyed only if setupHeadWebFrame created
		// it.
		webView.destroyWebView();
		if (headFrame != null) {
			headFrame.webView.destroyWebView();
		}
	}

	// Handed on by DTabMainActivity: the support Fragment of r7 gets no permission results itself.
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Passes the result on to the shared PermissionManager instance.
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Receives the inflated root view once the views are wired, just before the first page load.
	 */
	public static interface OnViewReadyListener {
		public void onContentViewSet(View rootView);
	}
}
