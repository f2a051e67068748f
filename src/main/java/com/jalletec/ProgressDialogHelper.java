/*
 * Wraps an AlertDialog that shows a status line and a 0 to 100 progress bar for a download. Its
 * system alert window type lets it appear from a non-activity context such as a service, which
 * needs the overlay permission. The back key cannot close it; one button only hides it while the
 * caller's work continues, and the other runs the listener the caller supplies.
 */
package com.jalletec;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogHelper {
	private AlertDialog dialog;
	private TextView tvStatus;
	private ProgressBar progressbar;

	public ProgressDialogHelper(Context context,View.OnClickListener cancelDownload ) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setCancelable(false);
		View body=LayoutInflater.from(context).inflate(R.layout.dlg_process_alert, null);
		builder.setView(body);
		tvStatus=(TextView)body.findViewById(R.id.tvState);
		progressbar=(ProgressBar)body.findViewById(R.id.progressbar);
		dialog=builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//系统级别的
		body.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener() {//在后台
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// The caller decides what cancelling means; this class only wires the button to the
		// listener.
		body.findViewById(R.id.btnCancelDownload).setOnClickListener(cancelDownload);
	}
	public void dismiss(){
		dialog.cancel();
	}
	public void setStatus(String status){
		tvStatus.setText(status);
	}
	public void setStatusAndProgress(String status,int value){
		tvStatus.setText(status);
		// The max is set to 100 on every call, so value is read as a percent.
		progressbar.setMax(100);
		progressbar.setProgress(value);
	}
	public void show(){
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
