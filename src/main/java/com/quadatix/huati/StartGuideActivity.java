package com.quadatix.huati;

import android.content.Intent;

import com.solvelio.Activity.GuideActivity;

/**
 * The first start's guide; its last page goes on with the start.
 */
public class StartGuideActivity extends GuideActivity
    {
    @Override
    protected void launchNext(Intent intent)
    {
        // OK tells StartActivity to go on; the given intent is not used.
        setResult(RESULT_OK);
        finish();
    }
    }
