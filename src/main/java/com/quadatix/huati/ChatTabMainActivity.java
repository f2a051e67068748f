package com.quadatix.huati;

import com.solvelio.Activity.TabMainActivity;

/**
 * The tab main screen that openChatTabMain opens; it reads the same PARAMS_KEY as TabMainActivity.
 */
public class ChatTabMainActivity extends TabMainActivity
    {
    }
