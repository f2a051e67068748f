/*
 * Displays a loading layout in a dialog that a touch outside cannot close; setMessage writes into
 * the TextView looked up in onCreate, so it needs the dialog to have been created first.
 */
package com.solvelio.CusWidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.solvelio.AppResources;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, AppResources.StyleRes.select_dlg_style2);
        setContentView(AppResources.LayoutRes.view_web_other_loading);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView = (TextView) findViewById(AppResources.IdRes.tv);
    }
}
