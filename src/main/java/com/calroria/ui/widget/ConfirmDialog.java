/*
 * A dialog that shows a title and a message read from string resources and reports whether the
 * user chose OK or Cancel. The constructor resolves both strings and stores the listener, extras
 * and cancel flag. onCreate then inflates the layout, fills the text views and wires both buttons
 * to one click listener that dispatches by view id. Either button dismisses the dialog and then
 * calls the listener with true or false and the same extras bundle given at construction. Touching
 * outside also closes it, but no result is reported for that, since no cancel listener is set
 * here.
 */
package com.calroria.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calroria.AppResources;

public class ConfirmDialog extends Dialog {
    private String title;
    private String message;
    private ConfirmListener listener;
    private Bundle extras;

    public interface ConfirmListener {
        void onResult(boolean isOk, Bundle extras);
    }

    /**
     * When true, the Cancel button is made visible in onCreate; when false, it keeps whatever
     * visibility the layout gives it.
     */
    private boolean showCancel = false;

    public ConfirmDialog(Context context, int title_id, int msg_id, Bundle extras, ConfirmListener listener, boolean showCancel) {
        super(context);

        // The resource ids are resolved here, so a bad id throws Resources.NotFoundException when
        // the dialog is constructed, not when it is shown.
        this.title = context.getResources().getString(title_id);
        this.message = context.getResources().getString(msg_id);
        this.listener = listener;
        this.extras = extras;
        this.showCancel = showCancel;

        this.setCanceledOnTouchOutside(true);
    }

    public void onOkClicked(View view) {
        // Dismisses before calling back, so the dialog is already closing when the listener runs;
        // extras is returned unchanged and may be null.
        dismiss();
        if (listener != null) {
            listener.onResult(true, this.extras);
        }
    }

    public void onCancelClicked(View view) {
        dismiss();
        if (listener != null) {
            listener.onResult(false, this.extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.layout.ease_alert_dialog);
        Button btnCancel = (Button) findViewById(AppResources.id.btn_cancel);
        Button btnOk = (Button) this.findViewById(AppResources.id.btn_ok);
        TextView titleText = (TextView) findViewById(AppResources.id.title);

        // This sets the window title, which FEATURE_NO_TITLE hides; the visible title is the
        // layout's TextView filled below.
        this.setTitle(this.title);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == AppResources.id.btn_ok) {
                    onOkClicked(v);
                } else if (v.getId() == AppResources.id.btn_cancel) {
                    onCancelClicked(v);
                }
            }
        };

        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);

        if (this.title != null) {
            titleText.setText(this.title);
        }

        if (this.showCancel) {
            btnCancel.setVisibility(View.VISIBLE);
        }

        if (this.message != null) {
            TextView msgText = (TextView) findViewById(AppResources.id.alert_message);
            msgText.setText(this.message);
        }
    }
}
