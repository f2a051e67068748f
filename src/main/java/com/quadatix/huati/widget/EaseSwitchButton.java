/*
 * Two-image switch view. The constructor reads the open and close drawables and an initial status
 * from XML attributes, then inflates a layout holding both images. The show methods flip which
 * image is visible. Only visibility changes, so both images keep their layout space.
 */
package com.quadatix.huati.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadatix.huati.R;

/**
 * this image moving swith
 *
 */
public class EaseSwitchButton extends FrameLayout {
	private ImageView openImage;
	private ImageView closeImage;
	
	public EaseSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EaseSwitchButton);
		Drawable openDrawable = typedArray.getDrawable(R.styleable.EaseSwitchButton_switchOpenImage);
		Drawable closeDrawable = typedArray.getDrawable(R.styleable.EaseSwitchButton_switchCloseImage);
		int toggleState = typedArray.getInt(R.styleable.EaseSwitchButton_switchStatus, 0);
		// Recycled before inflating, since every attribute value needed later has already been
		// copied into locals.
		typedArray.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.ease_widget_switch_button, this);
		openImage = (ImageView) findViewById(R.id.iv_switch_open);
		closeImage = (ImageView) findViewById(R.id.iv_switch_close);
		// A missing attribute leaves the layout's own image in place.
		if(openDrawable != null){
			openImage.setImageDrawable(openDrawable);
		}
		if(closeDrawable != null){
			closeImage.setImageDrawable(closeDrawable);
		}
		// Status 1 starts closed; any other value, including the default 0, leaves the inflated
		// layout's initial visibility untouched.
		if(toggleState == 1){
			showCloseState();
		}
		
	}

	public EaseSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public EaseSwitchButton(Context context) {
		this(context, null);
	}
	
	public void showOpenState(){
		openImage.setVisibility(View.VISIBLE);
		closeImage.setVisibility(View.INVISIBLE);
	}
	
	public void showCloseState(){
		openImage.setVisibility(View.INVISIBLE);
		closeImage.setVisibility(View.VISIBLE);
	}
}
