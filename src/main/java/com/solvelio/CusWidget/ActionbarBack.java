/*
 * Builds a custom action bar entirely in code by adding child views to a RelativeLayout. The child
 * views are a centered title, a thin progress strip along the bottom, a hidden text button and a
 * back icon on the left, and a hidden text button and two hidden icons on the right. Tapping the
 * back icon closes the hosting Activity with a slide-back animation. Page-loading progress arrives
 * through onIndex and drives the progress strip. Callers reach the public child fields directly to
 * set text, icons, visibility and listeners.
 */
package com.solvelio.CusWidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvelio.AppResources;
import com.solvelio.callback.IndexCallback;

public class ActionbarBack extends RelativeLayout implements IndexCallback {

    private ProgressBar progressBar;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public ImageView backButton;
    public ImageView rightIconView;
    public ImageView rightSecondIconView;
    private Context context;

    /**
     * These static style values are shared by every instance and are read only inside initViews,
     * so changing one affects bars built afterwards, not bars that already exist.
     */
    public static int backgroundColor = 0xffc52627;
    /**
     * setTextSize(float) reads these sizes as scaled pixels (sp).
     */
    public static int titleTextSize = 20;
    public static int buttonTextSize = 12;
    public static int titleTextColor = Color.WHITE;

    public static int buttonTextColor = Color.WHITE;

    public ActionbarBack(Context context) {
        super(context);
        initViews();

    }

    public ActionbarBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ActionbarBack(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The order of children matters: RelativeLayout draws later children on top, so the full-size
     * title added first sits beneath the buttons and icons that share its area.
     */
    private void initViews() {

        context = getContext();
        this.setBackgroundColor(backgroundColor);
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(titleTextColor);
        titleView.setTextSize(titleTextSize);
        // The title spans the whole bar, so centering it with gravity keeps the text in the middle
        // whatever sits at the sides.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setText("主题");
        titleView.setBackgroundColor(buttonTextSize);
        addView(titleView, params);

        // This is a 4-pixel strip pinned to the bottom edge. The horizontal style is what makes
        // setProgress draw a determinate fill.
        LayoutParams progressParams = new LayoutParams(LayoutParams.FILL_PARENT,
                4);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.addView(progressBar, progressParams);
        // The strip stays hidden until onIndex reports a value other than 100.
        progressBar.setVisibility(View.INVISIBLE);

        // This button is hidden by default and shares the left edge with the back icon; callers
        // show it and set its text through the public field.
        leftButton = new Button(getContext());
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setVisibility(View.GONE);
        leftButton.setTextColor(buttonTextColor);
        leftButton.setTextSize(buttonTextSize);

        LayoutParams leftParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftButton, leftParams);

        backButton = new ImageView(getContext());
        backButton.setImageResource(AppResources.drawable.icon_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The width comes from the bar_height dimension. getDimension returns pixels as a float,
        // and the cast drops any fraction.
        LayoutParams backParams = new LayoutParams(
                (int) getResources().getDimension(AppResources.Dimens.bar_height),
                LayoutParams.FILL_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        addView(backButton, backParams);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭页面处理

                if (getContext() instanceof Activity) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(
                            AppResources.AnimRes.back_left_in,
                            AppResources.AnimRes.back_right_out);

                }

            }
        });

        rightButton = new Button(getContext());
        rightButton.setVisibility(View.GONE);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setTextColor(buttonTextColor);
        rightButton.setTextSize(buttonTextSize);

        LayoutParams rightParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightButton, rightParams);

        rightIconView = new ImageView(getContext());
        // A fixed id is given here so that the second icon's LEFT_OF rule below can refer to this
        // view.
        rightIconView.setId(AppResources.IdRes.TAG1234);
        rightIconView.setVisibility(View.GONE);
        LayoutParams rightIconParams = new LayoutParams(
                (int) getResources()
                        .getDimension(AppResources.Dimens.right_btn_width),
                LayoutParams.FILL_PARENT);
        rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rightIconView.setPadding(
                (int) getResources()
                        .getDimension(
                                AppResources.Dimens.right_btn_width_padding),
                0,
                (int) getResources()
                        .getDimension(
                                AppResources.Dimens.right_btn_width_padding),
                0);

        addView(rightIconView, rightIconParams);

        rightSecondIconView = new ImageView(getContext());
        rightSecondIconView.setVisibility(View.GONE);
        LayoutParams rightSecondIconParams = new LayoutParams(
                (int) getResources()
                        .getDimension(AppResources.Dimens.right_btn_width),
                LayoutParams.FILL_PARENT);
        // Places the second icon directly to the left of the first icon instead of on top of it at
        // the right edge.
        rightSecondIconParams.addRule(RelativeLayout.LEFT_OF, rightIconView.getId());

        // The left padding is twice the padding dimension and the right padding is zero; for
        // example, a padding of 8px gives 16px on the left and 0 on the right.
        rightSecondIconView.setPadding((int) getResources().getDimension(
                AppResources.Dimens.right_btn_width_padding) * 2, 0, 0, 0);

        addView(rightSecondIconView, rightSecondIconParams);

    }

    /**
     * A value of exactly 100 hides the strip; any other value shows it and sets that value. For
     * example, onIndex(40) shows the strip 40% full against ProgressBar's default maximum of 100,
     * and onIndex(0) keeps it visible but empty.
     */
    @Override
    public void onIndex(int progress) {
        if (progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Replaces the placeholder text set in initViews.
     */
    public void setTitle(String title) {

        titleView.setText(title);
    }

}
