/*
 * Hosts a row of web-page tabs configured by a JSON string passed under "PARAMS_KEY". onCreate
 * builds the bottom bar and one TabFragment per tabList entry, then selects defaultSelTab. Each
 * fragment is added to the container the first time its tab is shown and is only hidden
 * afterwards. Leaving or entering a page, whether by tab switch or by pause and resume, calls
 * phoneAppHide or phoneAppReShow in it. Activity results go first to UploadResultHandler with the
 * current tab's web frame; after that, request 4660 forwards RETURN_RESULT to that tab. A
 * BOARD_RELOAD broadcast restarts the activity in a cleared task with the same parameters.
 */
package com.solvelio.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.util.PackageUtils;
import com.solvelio.AppResources;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.media.UploadResultHandler;
import com.solvelio.CusWidget.HyBottomTab;
import com.solvelio.CusWidget.TabFragment;
import com.solvelio.HybridCore.HybPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMainActivity extends FragmentActivity implements HyBottomTab.OnTabSelectedListener {
    private HyBottomTab         tabBar          = null;     // 底部导航（TAB）
    private TabReloadReceiver   tabReceiver     = null;     // 导航（TAB）网页重新加载接收器

    /**
     * Index i holds the page for tabList entry i, so tab positions index straight into this list.
     */
    protected List<TabFragment> fragments       = new ArrayList<TabFragment>();         // TAB碎片列表
    /**
     * Starts as defaultSelTab before the first selection and is updated only after a tab
     * transaction commits.
     */
    private int                 currentTab      = 0;        // 当前选择的tab
    /**
     * Zero until the first back press, so the first press always shows the toast rather than
     * exiting.
     */
    private long 			    lastBackPressTime;          // 上次返回键按下时间（连按两次退出）

    /**
     * 底部导航（TAB）栏切换事件
     * @param position 切换到的TAB序号
     */
    @Override
    public void onTabSelected(int position) {
        // The early return needs both the same index and an attached fragment. On first display
        // currentTab already equals defaultSelTab but nothing is added, so it falls through and
        // adds the fragment without hiding anything.
        if(currentTab == position && fragments.get(position).isAdded()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab != position) {
            transaction.hide(fragments.get(currentTab)); //将当前的fragment隐藏
            // The old page is hidden, not removed, so it keeps its state and is told it went to
            // the background.
            fragments.get(currentTab).loadUrl("javascript:phoneAppHide()");
        }

        // A first visit adds the fragment; a later visit only shows it and notifies the page, so
        // phoneAppReShow is never sent on the first display.
        if (!fragments.get(position).isAdded()) {
            transaction.add(AppResources.IdRes.fragment_container, fragments.get(position));
        }	else {
            fragments.get(position).loadUrl("javascript:phoneAppReShow()");
        }

        transaction.show(fragments.get(position)).commit();//显示需要显示的fragment
        // Updated last, so the hide above targeted the tab being left.
        currentTab = position;
    }

    /**
     * 返回处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the visible tab's fragment, and super is not called.
        fragments.get(currentTab).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The upload handler gets the HyWebFrame inside the current tab's view and claims the
        // result by returning true; otherwise the generic handling below runs.
        if (new UploadResultHandler(this, (HyWebFrame) fragments.get(currentTab).getView().findViewById(AppResources.IdRes.hyWebFrame))
                .handle(requestCode, resultCode, intent)) {
            return;
        }
        if(resultCode == RESULT_OK) {
            // Results for 4660 carry a "RETURN_RESULT" string that the current tab handles. Any
            // other successful code only shows a toast with its number, and unsuccessful results
            // are ignored.
            if (requestCode == 4660) {
                String vResult = intent.getExtras().getString("RETURN_RESULT");
                fragments.get(currentTab).handleReturnResult(vResult);
            } else {
                Toast.makeText(TabMainActivity.this, "未知返回=" + requestCode, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        // Compares for exact equality with NEW_TASK plus CLEAR_TASK, the flags the reload receiver
        // sets; any other flag value goes straight back. For example, a press at 10000 ms stores
        // the time and shows the toast, a press at 12500 is 2500 ms later and exits, and a press
        // at 14000 would restart the wait instead.
        if(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK == this.getIntent().getFlags()) {
            long nowTime = new Date().getTime();                // 这次返回键被按下时间
            if (nowTime - lastBackPressTime < 3000) {
                super.onBackPressed();
            } else {
                lastBackPressTime = nowTime;
                Toast.makeText(TabMainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * 实体创建处理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_tab_main);
        tabBar = (HyBottomTab) findViewById(AppResources.IdRes.bottomTab);

        /**导入创建页面参数使用（重要）**/
        String paramStr = this.getIntent().getExtras().getString("PARAMS_KEY", "");

        try {
            /**设定导航（Tab）**/
            JSONObject jsonParams = new JSONObject(paramStr);
            // A missing defaultSelTab selects tab 0.
            currentTab = jsonParams.optInt("defaultSelTab", 0);
            JSONArray jTabList = jsonParams.getJSONArray("tabList");
            tabBar.setupTabs(jTabList,
                    jsonParams.optInt("tab_n_txt_color", 0),
                    jsonParams.optInt("tab_p_txt_color", 0));
            // ORing in 0xff000000 forces full opacity, so 0x3366cc becomes 0xff3366cc.
            tabBar.setBackgroundColor(jsonParams.optInt("tab_bg_color", 0) | 0xff000000);

            for(int i=0; i<jTabList.length(); i++) {
                // Each entry must have "html", "hideActionbar" and "title"; a missing one throws
                // JSONException and closes the screen.
                JSONObject oneTab = jTabList.getJSONObject(i);
                // The page path is the web root plus "/" plus the html value, for example root +
                // "/index.html".
                String localPath = HybPreferences.getWebRoot(this) + "/" + oneTab.getString("html");
                boolean hideActionbar = oneTab.getBoolean("hideActionbar");
                String title = oneTab.getString("title");
                TabFragment fragment = new TabFragment();
                fragment.setPageParams(localPath, hideActionbar, title);
                fragments.add(fragment);
            }
        } catch (JSONException e) {
            // A parse error closes the screen: its tabs and pages would not match.
            e.printStackTrace();
            finish();
            return;
        }
        /**设定Tab切换回调**/
        tabBar.setOnBottomTabListener(this);
        tabBar.selectTab(currentTab);

        /**接收器创建加载**/
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvelio.Activity.TabMainActivity.BOARD_CAST");
        tabReceiver = new TabReloadReceiver();
        // Delivery is limited to senders holding the permission returned by
        // PackageUtils.getBroadcastPermission.
        registerReceiver(tabReceiver, filter, PackageUtils.getBroadcastPermission(this), null);
    }

    /**
     * 实体释放处理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("TabMainActivity", "TabMainActivity onDestroy");
        tabBar.unregisterTabReceiver();             // 释放tab栏广播接收器

        // tabReceiver stays null when onCreate ended early on a JSON error, so nothing is
        // unregistered in that case.
        if (tabReceiver != null) {
            unregisterReceiver(tabReceiver);
        }
    }

    /**
     * 新加参数处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TabMainActivity", "TabMainActivity onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an attached page is told it is hidden.
        if(fragments.get(currentTab).isAdded()) {
            fragments.get(currentTab).loadUrl("javascript:phoneAppHide()");
        }
    }

    /**
     * 返回原页面处理
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(fragments.get(currentTab).isAdded()) {
            fragments.get(currentTab).loadUrl("javascript:phoneAppReShow()");
        }
    }

    /**
     * tab重新加载接收器
     */
    private class TabReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String recivePackageName = intent.getStringExtra("packageName");
            String appPackageName = PackageUtils.getAppPackageName(TabMainActivity.this);
            // Broadcasts naming another package are ignored.
            if(appPackageName.equals(recivePackageName)) {
                String key = intent.getExtras().getString("key");
                if ("BOARD_RELOAD".equals(key)) {
                    // 重新加载MAIN
                    Intent iRestartBoard = new Intent(TabMainActivity.this, TabMainActivity.this.getClass());
                    // The same parameter string is passed on, so the new instance rebuilds
                    // identical tabs.
                    String paramStr = TabMainActivity.this.getIntent().getExtras().getString("PARAMS_KEY", "");
                    iRestartBoard.putExtra("PARAMS_KEY", paramStr);
                    // Clearing the task replaces this instance, and this exact flag value is what
                    // enables the double-press exit.
                    iRestartBoard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iRestartBoard);
                }
            }
        }
    }
}
