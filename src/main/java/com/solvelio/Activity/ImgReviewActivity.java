/*
 * Shows one image full-screen on black, taking its URL from the imgUrl field of the JSON in the
 * jsonString extra and loading it with FinalBitmap. A background thread waits one second and then,
 * on the UI thread, attaches PhotoViewAttacher to the view for zooming; the wait is fixed and not
 * tied to when the bitmap finishes loading.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgReviewActivity extends Activity {
    ImageView imageView;
    FinalBitmap bitmapLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(imageView);
        bitmapLoader = FinalBitmap.create(this);
        Bundle bundle = getIntent().getExtras();
        String jsonString =         bundle.getString("jsonString");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String imgUrl = jsonObject.getString("imgUrl");
            // A JSON error is only logged; the view stays empty, but the delayed zoom attach below
            // still runs.
            bitmapLoader.display(imageView,imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is logged and the attach proceeds anyway.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The attacher works on the view, so it is created on the UI thread rather than
                // the sleeping thread.
                ImgReviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PhotoViewAttacher(imageView).update();
                    }
                });
            }
        }).start();
    }
}
