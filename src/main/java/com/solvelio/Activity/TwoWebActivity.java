/*
 * Shows two web pages stacked vertically: a fixed-height header and a content page below it, both
 * loaded from the web root plus relative paths taken from extras. Each frame gets its own bridge
 * from JsObjCModelStore before its first load. A load failure in either page hides both frames and
 * shows a reload image. Tapping the image reloads both pages, and each frame reappears when its
 * page finishes, provided the image is still hidden. Resume sends phoneAppReShow to both pages,
 * destroy tears down both web views, and permission results go to PermissionManager.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.PermissionManager;
import com.solvelio.AppResources;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.JsObjCModelStore;
import com.solvelio.callback.VoidCallback;

public class TwoWebActivity extends Activity implements HybWebView.OnLoadUrlFailListener {
    /**
     * Header height in dp from the "headHeight" extra, converted to pixels once in onCreate.
     */
    private int                 	headHeight;             // head部分高度(DP)

    private HyWebFrame              headFrame = null;       // 头部分
    private HyWebFrame            	contentFrame = null;    // 内容部分

    /**
     * Both paths are joined as webRoot + "/" + path on every load and reload.
     */
    private String                  headPath;               // head相对路径
    private String                  contentPath;            // content相对路径
    private ImageView 				reloadView;             // 重新加载背影（ImageView）

    // 功能 : Dp to px
    private float dpToPx(float dp) {
        // Density comes from the system resources, not from this activity's resources.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 makes the later int cast round to the nearest value: 45 dp at density 1.5
        // gives 67.5 + 0.5 = 68 px.
        return ((dp * density) + 0.5f);
    }

    /**
     * 网页加载失败监听器
     */
    @Override
    public void onLoadUrlFail() {
        // Both frames hide whichever page failed, leaving the reload image alone in the layout.
        contentFrame.setVisibility(View.GONE);
        headFrame.setVisibility(View.GONE);

        reloadView.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on each failure.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadView.setVisibility(View.GONE);
                // The finish listeners are installed before the reload starts. The GONE check
                // keeps a frame hidden if another failure has shown the reload image again in the
                // meantime.
                headFrame.webView.setWebLoadFinishListener(new VoidCallback() {
                    @Override
                    public void onDone() {
                        if(reloadView.getVisibility() == View.GONE) {
                            headFrame.setVisibility(View.VISIBLE);
                        }
                    }
                });

                contentFrame.webView.setWebLoadFinishListener(new VoidCallback() {
                    @Override
                    public void onDone() {
                        if(reloadView.getVisibility() == View.GONE) {
                            contentFrame.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Both pages reload even if only one failed.
                headFrame.webView.getRefreshableView().loadUrl(HybPreferences.getWebRoot(TwoWebActivity.this) + "/" + headPath);
                contentFrame.webView.getRefreshableView().loadUrl(HybPreferences.getWebRoot(TwoWebActivity.this) + "/" + contentPath);
            }
        });
    }

    // 功能 : 设定网页环境
    protected void setWebClient() {
        // Each frame gets a separate bridge; onCreate runs this before the first loadUrl.
        HybridJsBridge headBridge = JsObjCModelStore.loadJsObjCModel(this);
        headFrame.webView.setupWebView(headBridge);

        HybridJsBridge contentBridge = JsObjCModelStore.loadJsObjCModel(this);
        contentFrame.webView.setupWebView(contentBridge);
    }

    // 功能 : 实体创建初期化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headPath = this.getIntent().getExtras().getString("headPath");
        // An absent "headHeight" reads as 0, which gives a zero-height header.
        headHeight = this.getIntent().getExtras().getInt("headHeight");
        contentPath = this.getIntent().getExtras().getString("contentPath");

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setBackgroundColor(Color.WHITE);
        setContentView(contentLayout);

        headFrame = new HyWebFrame(this);
        headFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)dpToPx(headHeight)));
        contentLayout.addView(headFrame);

        contentFrame = new HyWebFrame(this);
        // In the vertical layout, the content frame fills the height left under the header. The
        // reload image after it gets room only while both frames are GONE.
        contentFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(contentFrame);

        reloadView = new ImageView(this);
        reloadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reloadView.setImageResource(AppResources.drawable.empty_reload_view);
        reloadView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Starts hidden; only onLoadUrlFail shows it.
        reloadView.setVisibility(View.GONE);
        contentLayout.addView(reloadView);

        /**读取页网址**/
        setWebClient();
        // Both views report failures to the same onLoadUrlFail.
        headFrame.webView.setOnLoadUrlFailListener(this);
        contentFrame.webView.setOnLoadUrlFailListener(this);
        headFrame.webView.getRefreshableView().loadUrl(HybPreferences.getWebRoot(TwoWebActivity.this) + "/" + headPath);
        contentFrame.webView.getRefreshableView().loadUrl(HybPreferences.getWebRoot(TwoWebActivity.this) + "/" + contentPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both web views are torn down after super.onDestroy.
        headFrame.webView.destroyWebView();
        contentFrame.webView.destroyWebView();

        Log.e("WebNormalActivity", "WebNormalActivity onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to the PermissionManager singleton.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first one right after onCreate.
        headFrame.webView.getRefreshableView().loadUrl("javascript:phoneAppReShow()");
        contentFrame.webView.getRefreshableView().loadUrl("javascript:phoneAppReShow()");
    }
}
