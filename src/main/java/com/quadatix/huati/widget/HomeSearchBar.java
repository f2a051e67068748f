/*
 * Search bar row with a location label, a search text label and a right-hand icon loaded from a
 * URL. Construction inflates the merged layout, binds the three public views, applies an asset
 * font to both labels and hides them until text arrives. setRightIcon stores the normal and
 * highlighted image paths and resets the highlight flag. setRightIconHightLight then swaps between
 * those two images, so setRightIcon must be called first.
 */
package com.quadatix.huati.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadatix.huati.R;
import com.solvelio.HybridCore.HybPreferences;

public class HomeSearchBar extends RelativeLayout{

    private boolean highlighted = false;
    private String rightIconHighlight;
    private String rightIcon;
    private net.tsz.afinal.FinalBitmap imageLoader;

    public HomeSearchBar(Context context) {
        super(context);
        initViews();
    }

    public HomeSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {

        imageLoader=net.tsz.afinal.FinalBitmap.create(this.getContext());
        LayoutInflater.from(this.getContext()).inflate(R.layout.merge_home_search_bar, this, true);

        locationView = (TextView) this.findViewById(R.id.tvArea);

        editView = (TextView) this.findViewById(R.id.tvEdit);

        rightIconView = (ImageView) this.findViewById(R.id.ivRight);

        // Both labels use this asset font, so the fa_search and fa_angle_down strings added to
        // their text render in it.
        Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fontawesome-webfont.ttf");
        locationView.setTypeface(typeface);
        editView.setTypeface(typeface);



        locationView.setVisibility(INVISIBLE);
        // The cast requires the layout to give each label a GradientDrawable background; setColor
        // changes that background's fill.
        GradientDrawable locationBackground = (GradientDrawable) locationView.getBackground();
        locationBackground.setColor(Color.RED);

        editView.setVisibility(INVISIBLE);
        GradientDrawable editViewBackground = (GradientDrawable) editView.getBackground();
        editViewBackground.setColor(Color.WHITE);

    }

    public void setEditDes(String des) {

        // Text is still set when empty, so an empty description leaves only the search prefix in
        // the hidden view.
        if(TextUtils.isEmpty(des)) {
            editView.setVisibility(INVISIBLE);
        } else {
            editView.setVisibility(VISIBLE);
        }

        editView.setText(this.getContext().getResources().getString(R.string.fa_search) + des);
    }

    public void setLocationDes(String des) {

        if(TextUtils.isEmpty(des)) {
            locationView.setVisibility(INVISIBLE);
        } else {
            locationView.setVisibility(VISIBLE);
        }


        locationView.setText(des + getResources().getString(R.string.fa_angle_down));
    }

    public void setRightIcon(String imageUrl, String imageUrlHighlight) {

        this.rightIcon = imageUrl;
        this.rightIconHighlight = imageUrlHighlight;
        // Reset so that a later setRightIconHightLight(true) counts as a change and loads the
        // highlighted image.
        this.highlighted = false; // 显示的是普通图标

        if(TextUtils.isEmpty(imageUrl)) {
            rightIconView.setVisibility(INVISIBLE);
        } else {
            rightIconView.setVisibility(VISIBLE);
            // Paths are relative to the web root, e.g. "icons/a.png" becomes the web root plus
            // "/icons/a.png".
            imageLoader.display(rightIconView, HybPreferences.getWebRoot(getContext()) + "/" + this.rightIcon);
        }
    }

    public void setRightIconHightLight(boolean highlighted) {

        // Nothing happens when the state is unchanged or the icon is hidden, and the flag is not
        // updated either, so a call made while hidden is not remembered.
        if(this.highlighted != highlighted && rightIconView.getVisibility() != INVISIBLE) {

            this.highlighted = highlighted;

            // An empty highlighted path falls back to the normal icon.
            if(this.highlighted && !TextUtils.isEmpty(rightIconHighlight)) {
                imageLoader.display(rightIconView, HybPreferences.getWebRoot(getContext()) + "/" + this.rightIconHighlight);
            } else {
                imageLoader.display(rightIconView, HybPreferences.getWebRoot(getContext()) + "/" + this.rightIcon);
            }

        }
    }

    /**
     * Public views assigned in initViews, which callers can reach directly.
     */
    public TextView locationView;
    public TextView editView;
    public ImageView rightIconView;
}
