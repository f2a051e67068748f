/*
 * Builds a centered horizontal row of round indicator dots, with the first drawn larger as the
 * selected one. Both dot helpers give a view fixed LinearLayout params and a filled rounded
 * background whose corner radius is half the side, so each dot is a circle.
 */
package com.solvelio.CusWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.util.DensityUtil;

public class PointContainer extends android.widget.LinearLayout {

	public PointContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PointContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PointContainer(Context context) {
		super(context);
	}

	/**
	 * 选中的点
	 */
	@SuppressLint("NewApi")
	private void setSelectPoint(View view) {
		int corner = (int) (DensityUtil.dpToPx(8));
		// A stroke width of zero draws no border.
		int strokeWidth = 0;
		int strokeColor = Color.parseColor("#DFDFE0");// 边框颜色
		int fillColor = Color.parseColor("#DFDFE0");// 内部填充颜色

		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(corner);
		gd.setStroke(strokeWidth, strokeColor);

		LayoutParams lp = new LayoutParams((int) DensityUtil.dpToPx(16), (int) DensityUtil.dpToPx(16));
		view.setLayoutParams(lp);

		// setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(gd);
		} else {
			view.setBackground(gd);
		}
	}

	/**
	 * 未选中的点
	 */
	@SuppressLint("NewApi")
	private void setUnSelectPoint(View view) {
		int corner = (int) (DensityUtil.dpToPx(4));
		int strokeWidth = 0;
		int strokeColor = Color.parseColor("#DFDFE0");// 边框颜色
		int fillColor = Color.parseColor("#DFDFE0");// 内部填充颜色

		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(corner);
		gd.setStroke(strokeWidth, strokeColor);

		// An 8 dp square with 4 dp corners, half the size of the selected dot.
		LayoutParams lp = new LayoutParams((int) DensityUtil.dpToPx(8), (int) DensityUtil.dpToPx(8));
		view.setLayoutParams(lp);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(gd);
		} else {
			view.setBackground(gd);
		}
	}

	/**
	 * 添加指示点，第一个为选中状态
	 */
	public void setPointCount(int numOfPoint) {
		// Each call appends numOfPoint dots after any existing ones; zero or a negative count adds
		// none.
		this.setOrientation(HORIZONTAL);
		for (int i = 0; i < numOfPoint; i++) {
			View childView = new View(this.getContext());
			if (i == 0) {
				setSelectPoint(childView);
			} else {
				setUnSelectPoint(childView);
			}

			// The cast holds because the helpers just set LinearLayout params. Margins are set
			// after the helpers because they replace the params, and 6 dp on each side leaves 12
			// dp between dots.
			LayoutParams lp = (LayoutParams) childView.getLayoutParams();
			lp.setMargins((int) DensityUtil.dpToPx(6), 0, (int) DensityUtil.dpToPx(6), 0);
			childView.setLayoutParams(lp);

			this.addView(childView);
		}
		this.setGravity(Gravity.CENTER);
	}
}
