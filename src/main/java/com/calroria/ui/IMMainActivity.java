/*
 * Hosts a single IMMainFragment in the container view and adds it only when the activity is first
 * created.
 */
package com.calroria.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calroria.AppResources;

public class IMMainActivity extends IMFragmentBaseActivity {
    private IMMainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_test);
        if (savedInstanceState != null) { // 重建时碎片已恢复
            return;
        }

        // Adding again after recreation would put a second fragment on top of the restored one; in
        // that case mainFragment stays null.
        mainFragment = new IMMainFragment();
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(AppResources.id.container, mainFragment);
        fragmentTransaction.show(mainFragment).commit();
    }
}
