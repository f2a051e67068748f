/*
 * Stand-in for afinal's FinalBitmap (image loader; afinal is not on Maven Central).
 * Loads http(s) and file images off the main thread, keeps them in a memory cache and
 * shows them in the view: as the image of an ImageView, as the background of any other view.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps only a 32-entry memory cache, with no disk cache and no loading or failure images, all of
 * which afinal's FinalBitmap offers.
 */
public class FinalBitmap {

    private static FinalBitmap instance;

    private final Context context;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final ExecutorService loader = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }

    public void display(final View view, final String uri) {
        if (view == null || uri == null || uri.length() == 0) {
            return;
        }
        view.setTag(uri);
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            show(view, cached);
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) {
                    return;
                }
                cache.put(uri, bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag())) {
                            show(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);
    }

    // Loads the image off the main thread and hands it over on the main thread; null if it fails.
    public void loadBitmap(final String uri, final LoadCallback callback) {
        Bitmap cached = uri == null ? null : cache.get(uri);
        if (cached != null || uri == null || uri.length() == 0) {
            callback.onLoaded(cached);
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    cache.put(uri, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(bitmap);
                    }
                });
            }
        });
    }

    public void clearCache() {
        cache.evictAll();
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static Bitmap load(String uri) {
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
        } catch (Exception e) {
            return null;
        }
    }
}
