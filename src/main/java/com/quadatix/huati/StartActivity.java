/*
 * Gates app start in order: it needs a server address, then a one-time guide, then the hybrid web
 * bundle. Each step that needs user input is a screen started for a result, and onActivityResult
 * re-runs next(), so the saved preferences decide which step comes next. Once HybridLoader reports
 * the initial page, it opens that page in a web activity and finishes itself.
 */
package com.quadatix.huati;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calroria.util.ChatHelper;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybridLoader;
import com.solvelio.InputServerIpActivity;

/**
 * The app's start: asks for the server address once, shows the guide on the first start, then lets
 * HybridLoader pick the web root and opens the first page that the style config names.
 */
public class StartActivity extends Activity
    {
    private static final int REQUEST_SERVER = 1;
    private static final int REQUEST_GUIDE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("notifyClickData"))
        {
            // A notification's click data is saved before any gating, so it survives the server
            // and guide screens.
            ChatHelper.saveLastNotifyClick(this, getIntent().getStringExtra("notifyClickData"));
        }
        next();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than OK, for example backing out of the server screen, ends the start
        // instead of asking again.
        if (resultCode == RESULT_OK)
        {
            next();
        } else
        {
            finish();
        }
    }

    private void next()
    {
        SharedPreferences server = getSharedPreferences("server_ip", MODE_PRIVATE);
        SharedPreferences start = getSharedPreferences("start", MODE_PRIVATE);
        // Only the first octet is checked; missing later octets become "" in the URL below.
        if (!server.contains("edIp0"))
        {
            startActivityForResult(new Intent(this, InputServerIpActivity.class), REQUEST_SERVER);
        } else if (!start.getBoolean("guided", false))
        {
            // Marked as guided before the guide opens, so even a guide that is cancelled (which
            // finishes this activity) is not shown on the next start.
            start.edit().putBoolean("guided", true).commit();
            // The guide receives its images as a JSON array string of drawable ids.
            startActivityForResult(new Intent(this, StartGuideActivity.class).putExtra("guideList",
                    "[" + R.drawable.guide_1 + "," + R.drawable.guide_2 + "," + R.drawable.guide_3 + "]"), REQUEST_GUIDE);
        } else
        {
            String base = "http://" + server.getString("edIp0", "") + "." + server.getString("edIp1", "") + "."
                    + server.getString("edIp2", "") + "." + server.getString("edIp3", "") + ":"
                    + getResources().getInteger(R.integer.server_port);
            String hybridDir = getFilesDir() + "/_hybrid";
            HybridLoader.getInstance().init(this, base, "/web", hybridDir, "file://" + hybridDir + "/upZip/web", "version.json",
                    "hybrid.zip", "/config.json", HYBJsObjCModelSport.class, getPackageName(), R.drawable.ic_launcher, null,
                    new HybridLoader.InitHtmlListener()
                        {
                            @Override
                            public void onHtmlLoaded(String data_init_html)
                            {
                                // The page URL is the web root that HybridLoader stored, plus "/"
                                // plus the initial html name it reported.
                                startActivity(new Intent(StartActivity.this, SportWebNormalActivity.class)
                                        .putExtra("title", getString(R.string.app_name))
                                        .putExtra("url", HybPreferences.getWebRoot(StartActivity.this) + "/" + data_init_html));
                                // Finishing here keeps Back from the first page from returning to
                                // this empty activity.
                                finish();
                            }
                        });
        }
    }
    }
