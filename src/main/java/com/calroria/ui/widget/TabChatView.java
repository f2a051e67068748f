/*
 * A LinearLayout with no behaviour of its own; each constructor only passes its arguments to the
 * superclass.
 */
package com.calroria.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabChatView extends LinearLayout {

	public TabChatView(Context context) {
		super(context);
	}

	public TabChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Suppresses lint's API-level warning for the three-argument superclass constructor.
	 */
	@SuppressLint("NewApi")
	public TabChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
