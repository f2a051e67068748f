/*
 * Hosts a bottom-tab screen whose tabs are web-page fragments described by JSON in the launching
 * intent. onCreate parses that JSON into one DTabFragment per tab entry, wires the tab bar to
 * onTabSelected and selects the default tab, which adds its fragment to the container the first
 * time it is shown. currentTab is the shared state: tab switching, permission and activity
 * results, pause/resume page notices and back handling all act on the fragment at that index. A
 * receiver registered in onCreate and released in onDestroy restarts the screen in a new task with
 * the same parameters when this app broadcasts a reload key.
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
import com.solvelio.CusWidget.DTabFragment;
import com.solvelio.CusWidget.HyBottomTab;
import com.solvelio.HybridCore.HybPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab bar reports taps through OnTabSelectedListener, so selection is what drives fragment
 * switching here.
 */
public class DTabMainActivity extends FragmentActivity implements HyBottomTab.OnTabSelectedListener {

    protected HyBottomTab bottomTab;
    /**
     * Index i holds the fragment for tabList entry i; the list is filled once in onCreate and
     * never shrinks, so tab indexes stay valid.
     */
    protected List<DTabFragment> fragments = new ArrayList<DTabFragment>();
    /**
     * Starts as defaultSelTab from the JSON and afterwards tracks the last tab handled by
     * onTabSelected.
     */
    private int currentTab = 0;//当前选中的选项卡
    private BoardReceiver boardReceiver;//广播接收者
    /**
     * onCreate calls this first and then uses bottomTab at once, so an override must still set the
     * layout and assign bottomTab.
     */
    protected void initView(){
        setContentView(AppResources.LayoutRes.activity_tab_main);
        bottomTab = (HyBottomTab)findViewById(AppResources.IdRes.bottomTab);
    }

    @Override
    public void onTabSelected(int tappedSel) {
        // Work is skipped only when the same tab is tapped again and its fragment is already
        // added; if the fragment at currentTab was never added, as when the default tab is first
        // shown, the add-and-show path runs without hiding anything.
        if(currentTab!=tappedSel ||!fragments.get(tappedSel).isAdded()){
            //启动新的
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //隐藏当前的
            if (currentTab!=tappedSel) {
                // The outgoing fragment is hidden rather than removed, so its page stays loaded
                // and is told it went hidden through a JavaScript call.
                transaction.hide(fragments.get(currentTab));
                fragments.get(currentTab).loadUrlInWebView("javascript:phoneAppHide()");
            }
            //启动新fragment
            if(!fragments.get(tappedSel).isAdded()){
                // First display adds the fragment to the container; a newly added page gets no
                // reshow call.
                transaction.add(AppResources.IdRes.fragment_container,fragments.get(tappedSel));
            }else{
                // An already-added fragment is only being unhidden, so its page is told it is
                // shown again.
                fragments.get(tappedSel).loadUrlInWebView("javascript:phoneAppReShow()");
            }
            // Hide, add and show happen in one committed transaction, so the switch is applied as
            // a single step.
            transaction.show(fragments.get(tappedSel)).commit();
            //记录位置
            currentTab = tappedSel;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the fragment at currentTab receives the permission result.
        fragments.get(currentTab).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current fragment's view must exist, because its web frame is looked up by id in it;
        // if the upload handler accepts the result, nothing else runs.
        if (new UploadResultHandler(this, (HyWebFrame) fragments.get(currentTab).getView().findViewById(AppResources.IdRes.hyWebFrame))
                .handle(requestCode, resultCode, data)) {
            return;
        }
        if(resultCode == RESULT_OK){//通用返回操作
            // Request code 4660 is routed to the current tab's page, with the "RETURN_RESULT"
            // extra; any other OK result only shows a toast.
            if(requestCode == 4660){
                // With request code 4660, data and its extras must be present, and the
                // RETURN_RESULT string goes to the current tab's page through callWebView.
                Bundle bundle = data.getExtras();
                String value = bundle.getString("RETURN_RESULT");
                fragments.get(currentTab).callWebView(value);
            }else{
                // Any other OK result only shows a toast carrying the request code.
                Toast.makeText(DTabMainActivity.this,"未知返回="+requestCode,Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 从主页启动时，3秒内连按两次返回键才退出
     */
    private long lastBackPressTime =0l;//上一次单击back的时间
    /**
     * Example of the home-launch case: a press at 10000 ms stores 10000 and shows the hint; a
     * press at 12500 ms is 2500 ms later, under 3000, so the activity exits; a press at 14000 ms
     * instead would store again and show the hint.
     */
    @Override
    public void onBackPressed(){
        // Home-launch is detected by the intent flags matching NEW_TASK | CLEAR_TASK exactly; any
        // other flag mix backs out at once.
        boolean launchFromImHome  = (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)==getIntent().getFlags();
        // The two checks exclude each other because launchFromImHome does not change between them.
        if(!launchFromImHome){
            super.onBackPressed();//正常情况下使用super退出当前activity
        }
        // The reload broadcast restarts this screen with exactly these two flags, so a reloaded
        // screen also needs the double press.
        if(launchFromImHome){
            long now = new Date().getTime();
            if(now - lastBackPressTime<3*1000){//3秒内连续两次点击
                super.onBackPressed();
            }else{
                lastBackPressTime =now;
                Toast.makeText(DTabMainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            }
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The extras bundle must be present; a missing PARAMS_KEY yields an empty string, which
        // fails JSON parsing and closes the screen.
        Bundle bundle = getIntent().getExtras();
        // Expects "PARAMS_KEY" JSON with a tabList; a parse error closes the screen.
        String paramsStr = bundle.getString("PARAMS_KEY","");
        try {
            JSONObject tabJson = new JSONObject(paramsStr);
            currentTab = tabJson.optInt("defaultSelTab",0);
            JSONArray tabList = tabJson.getJSONArray("tabList");
            // The normal and pressed text colours fall back to 0 when absent.
            bottomTab.setupTabs(tabList,tabJson.optInt("tab_n_txt_color",0),tabJson.optInt("tab_p_txt_color",0));
            // ORing in 0xff000000 forces full alpha, so 0x336699 becomes 0xff336699 and a colour
            // sent without alpha is opaque.
            bottomTab.setBackgroundColor(tabJson.optInt("tab_bg_color",0) | 0xff000000);
            for (int index=0;index<tabList.length();index++){
                JSONObject tabObject = tabList.getJSONObject(index);
                // Each tab page URL is the configured web root, a slash, and the entry's html
                // path.
                String url =HybPreferences.getWebRoot(this) + "/" + tabObject.getString("html");
                // These typed getters throw when a field is missing or of the wrong type, so one
                // bad tab entry closes the whole screen through the catch below.
                boolean hideActionbar = tabObject.getBoolean("hideActionbar");
                String navbarTitle = tabObject.getString("title");
                String headpath = tabObject.getString("headPath");
                int headheight = tabObject.getInt("headHeight");
                int bottomheight = tabObject.getInt("bottomHeight");
                //构建
                DTabFragment tabFragment = new DTabFragment();
                tabFragment.setTabParams(headpath,headheight,bottomheight);
                tabFragment.setPageParams(url, hideActionbar,navbarTitle);
                fragments.add(tabFragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning skips the listener and receiver setup, leaving boardReceiver null, which
            // onDestroy checks before unregistering.
            finish();
            return;
        }
        bottomTab.setOnBottomTabListener(this);
        // Selection is applied after the listener is set so the default tab's fragment goes
        // through onTabSelected.
        bottomTab.selectTab(currentTab);
        //注册观察者广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvelio.Activity.TabMainActivity.BOARD_CAST");
        boardReceiver = new BoardReceiver();
        // The receiver is registered with the permission from PackageUtils, so only broadcasts
        // from senders holding it are delivered.
        registerReceiver(boardReceiver, filter, PackageUtils.getBroadcastPermission(this), null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("TabMainActivity", "TabMainActivity onDestroy");
        // The tab bar's own receiver is unregistered on every destroy, including after a parse
        // failure.
        bottomTab.unregisterTabReceiver();//注销广播
        if (boardReceiver != null) {
            unregisterReceiver(boardReceiver);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TabMainActivity", "TabMainActivity onNewIntent");
    }

    /**
     * 当应用切换到后台时（或者是高优先级的acitivity盖在上面）执行：
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The isAdded check keeps the JavaScript notice from being sent to a fragment that was
        // never put on screen.
        if(fragments.get(currentTab).isAdded()){
            fragments.get(currentTab).loadUrlInWebView("javascript:phoneAppHide()");
        }
    }

    /**
     * 当应用切换到前台时（或者high优先级的activity被销毁浮动回来）执行：
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Same guard as onPause; the page is told it is shown again when the activity comes back
        // to the front.
        if(fragments.get(currentTab).isAdded()){
            fragments.get(currentTab).loadUrlInWebView("javascript:phoneAppReShow()");
        }
    }

    private class BoardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String packageName =    intent.getStringExtra("packageName");
            // Broadcasts whose packageName extra differs from this app's package are ignored.
            if(PackageUtils.getAppPackageName(DTabMainActivity.this).equals(packageName)){//广播的是该app发的，则用当前页面选项卡展现模板重现加载本activity
                String key =    bundle.getString("key");
                if("BOARD_RELOAD".equals(key)){
                    Intent tabIntent = new Intent(DTabMainActivity.this,DTabMainActivity.this.getClass());
                    Bundle tabBundle = new Bundle();
                    // The new instance reuses this activity's own PARAMS_KEY, so it rebuilds the
                    // same tabs from scratch.
                    tabBundle.putString("PARAMS_KEY",DTabMainActivity.this.getIntent().getExtras().getString("PARAMS_KEY",""));
                    tabIntent.putExtras(tabBundle);
                    tabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);//跳转后清空整个包栈空间
                    startActivity(tabIntent);
                }
            }
        }
    }
}
