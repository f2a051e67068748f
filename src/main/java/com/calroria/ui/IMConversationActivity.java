/*
 * Uses a single IMMainView as the whole screen: it is built and initialized in onCreate, refreshed
 * on every resume and released on destroy.
 */
package com.calroria.ui;

import android.os.Bundle;

import com.calroria.ui.widget.IMMainView;

public class IMConversationActivity extends IMBaseActivity {
    IMMainView mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = new IMMainView(this);
        setContentView(mainView);
        mainView.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainView.refresh();
    }
}
