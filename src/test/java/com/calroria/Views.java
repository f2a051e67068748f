package com.calroria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/**
 * Finding a view of a type on a screen, and waiting, with the main looper running, until a
 * screen's work done on other threads shows.
 */
public class Views {
    /**
     * The search is depth-first and includes the view itself, so the first match in child order
     * wins. It returns null when nothing matches.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times at 20 ms, about 6 seconds. The main looper runs between checks so
        // that results posted from other threads can land.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final check, so a condition that is never met fails the test.
        assertTrue(done.call());
    }
}
