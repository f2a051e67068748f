/*
 * Handles a successful scan by storing the decoded text in the SolveLio private preferences under
 * ScanQrCodeResult, returning it to the caller as the code extra with RESULT_OK, and broadcasting
 * it with this app's package name. inactivityTimer and playBeepSoundAndVibrate come from
 * CaptureActivity.
 */
package com.solvelio.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.util.Logger;
import com.util.PackageUtils;
import com.google.zxing.Result;
import com.zijunlin.Zxing.Demo.CaptureActivity;

public class QrCodeActivity extends CaptureActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("继承成功","继承成功");
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        Logger.log("扫描结果", "扫描结果=" + String.valueOf(rawResult.getText()));
        //开一个sharedpreference缓存结果，再返回上一级界面
        SharedPreferences appSP = getSharedPreferences("SolveLio", MODE_PRIVATE);
        SharedPreferences.Editor appSPEditor = appSP.edit();
        appSPEditor.putString("ScanQrCodeResult", rawResult.getText());
        // commit writes synchronously, so the stored value is in place before this method goes on.
        appSPEditor.commit();
        //返回扫描结果并关闭
        Intent intent = new Intent();
        intent.putExtra("code",rawResult.getText());
        setResult(RESULT_OK, intent);
        // finish only schedules closing; the rest of this method still runs, so the broadcast is
        // sent.
        finish();
        //广播该数据带包名
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
        // The package name extra lets receivers drop scan results sent by other apps.
        broadcastIntent.putExtra("packageName", PackageUtils.getAppPackageName(this));
        broadcastIntent.putExtra("key", "ScanQrCodeResult");
        broadcastIntent.putExtra("value", rawResult.getText());
        sendBroadcast(broadcastIntent);
    }
}
