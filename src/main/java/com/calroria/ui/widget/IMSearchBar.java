/*
 * A search bar that inflates its layout into itself, exposes the typed keyword and the hint, and
 * sends click listeners to its search button. Its left_layout finishes the hosting activity, so
 * the bar's context must be an Activity.
 */
package com.calroria.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calroria.AppResources;

public class IMSearchBar extends RelativeLayout {
    EditText input;
    Button searchButton;

    public IMSearchBar(Context context) {
        super(context);
        initView(context, null);
    }

    public IMSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, so defStyle is ignored.
     */
    public IMSearchBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(AppResources.layout.im_search_bar, this);
        input = (EditText) findViewById(AppResources.id.edKeyword);
        searchButton = (Button) findViewById(AppResources.id.btnSearch);

        findViewById(AppResources.id.left_layout).setOnClickListener(new View.OnClickListener() {
            // Throws ClassCastException if the bar was created with a context that is not an
            // Activity.
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * Returns the raw text, which may be empty; it is not trimmed.
     */
    public String getKeyword() {
        return input.getText().toString();
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    // Routes clicks to the search button instead of the whole bar.
    public void setOnClickListener(OnClickListener listener) {
        searchButton.setOnClickListener(listener);
    }
}
