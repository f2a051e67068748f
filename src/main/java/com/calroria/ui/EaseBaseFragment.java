/*
 * Base fragment that, once its activity exists, looks up the input method service and the title
 * bar view, then runs the subclass hooks initView and initData in that order.
 */
package com.calroria.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.calroria.AppResources;
import com.calroria.ui.widget.EaseTitleBar;

public abstract class EaseBaseFragment extends Fragment {
    protected InputMethodManager inputMethodManager;
    protected EaseTitleBar titleBar;

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields are set before the hooks run, so initView and initData can use them.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        titleBar = (EaseTitleBar) getView().findViewById(AppResources.id.title_bar);
        initView();
        initData();
    }

}
