/*
 * Stand-in for the QR scanner screen of the zxing demo port. No camera runs here: the screen
 * decodes the image file that its intent names (data Uri or extra "imagePath") with zxing core
 * and hands the result to handleDecode, as a scan would.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    // With no camera left running, no idle screen needs closing: a scan has nothing to reset.
    public static class InactivityTimer {
        public void onActivity() {
        }
    }

    protected InactivityTimer inactivityTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inactivityTimer = new InactivityTimer();
        final String path = getIntent().getData() != null ? getIntent().getData().getPath()
                : getIntent().getStringExtra("imagePath");
        if (path == null) {
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                try {
                    Result result = new MultiFormatReader().decode(
                            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                    handleDecode(result, bitmap);
                } catch (NotFoundException e) {
                    // no code in the picture: the screen stays open, as a camera would keep scanning
                }
            }
        });
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
    }

    // Beep and vibration belong to the device; nothing to play here.
    public void playBeepSoundAndVibrate() {
    }
}
