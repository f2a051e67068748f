/*
 * Builds an action bar in code on a RelativeLayout. The children are a full-size centered title, a
 * thin bottom progress strip driven by onIndex, and hidden left and right actions. The left side
 * holds a text button and an image button; the right side holds a text button and two icons, the
 * second placed beside the first. Text is fixed white and no back handling is wired up, so each
 * screen enables and wires the public child fields it needs.
 */
package com.solvelio.CusWidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvelio.AppResources;
import com.solvelio.callback.IndexCallback;

public class ActionbarTitle extends RelativeLayout implements IndexCallback {

    private ProgressBar progressBar;
    public TextView titleView;
    public Button leftButton;
    public ImageButton leftImageButton;
    public Button rightButton;
    public ImageView rightIconView;
    public ImageView rightSecondIconView;
    private Context context;

    public ActionbarTitle(Context context) {
        super(context);
        initViews();

    }

    public ActionbarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ActionbarTitle(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Children are added in a fixed order because later children draw over earlier ones; the
     * title, added first, lies beneath any action placed on the same area.
     */
    private void initViews() {
        context = getContext();
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Placeholder text that remains until a caller sets titleView directly.
        titleView.setText("主题");
        addView(titleView, params);

        // This is a 4-pixel horizontal strip aligned to the bottom edge, hidden until progress
        // other than 100 arrives.
        LayoutParams progressParams = new LayoutParams(LayoutParams.FILL_PARENT,
                4);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.addView(progressBar, progressParams);
        progressBar.setVisibility(View.INVISIBLE);

        leftButton = new Button(getContext());
        leftButton.setText("按钮");
        leftButton.setVisibility(View.GONE);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams leftParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftButton, leftParams);

        // Image form of the left action, left-aligned and hidden like the text button. The
        // transparent background leaves only its image visible.
        leftImageButton = new ImageButton(getContext());
        leftImageButton.setVisibility(View.GONE);
        leftImageButton.setBackgroundResource(android.R.color.transparent);
        LayoutParams leftImageParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        leftImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftImageButton, leftImageParams);

        rightButton = new Button(getContext());
        rightButton.setText("按钮");
        rightButton.setVisibility(View.GONE);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams rightParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightButton, rightParams);
        // The empty listener makes no change on tap; callers give the button its action by setting
        // their own listener on the public field.
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        rightIconView = new ImageView(getContext());
        // generateViewId gives an id that does not clash with resource-generated ids (it needs API
        // 17 or later). The LEFT_OF rule for the second icon depends on this id.
        rightIconView.setId(View.generateViewId());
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
        // Keeps the second icon next to the first instead of overlapping it at the right edge.
        rightSecondIconParams.addRule(RelativeLayout.LEFT_OF, rightIconView.getId());

        // The left padding is double the padding dimension with no right padding; for example, 8px
        // becomes 16px on the left and 0 on the right.
        rightSecondIconView.setPadding((int) getResources().getDimension(
                AppResources.Dimens.right_btn_width_padding) * 2, 0, 0, 0);

        addView(rightSecondIconView, rightSecondIconParams);
    }

    /**
     * Exactly 100 hides the strip; any other value, such as 0 or 55, makes it visible and sets
     * that value against the default maximum of 100.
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
}
