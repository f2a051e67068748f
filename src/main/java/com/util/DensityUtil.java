/*
 * Converts dp to pixels with the system display density, and hides the soft keyboard for an
 * activity.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DensityUtil {

    public static float dpToPx(float dp) {
        // The 0.5 makes a later int cast round to nearest: at density 2, 10 dp gives 20.5, which
        // casts to 20.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies a window token.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
