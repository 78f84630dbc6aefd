/*
 * Text view that shows a single centred glyph in the icon typeface, coloured with the stars-off
 * colour on a device or yellow in the layout editor. Every constructor runs setupView, and no
 * other state is kept.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

public class StarsRatingBarWithToggleButton extends TextView {

	public StarsRatingBarWithToggleButton(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	public StarsRatingBarWithToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	
	public StarsRatingBarWithToggleButton(Context context) {
		super(context);
		setupView();
	}
	
	private void setupView() {
	setTypeface(FontUtils.getIconTypeface(getContext().getApplicationContext()));
	// Resource colours are resolved only outside edit mode.
	if(!isInEditMode()){
		this.setTextColor(AppUtils.getColor(getContext(), R.color.pref_color_stars_off));
	}else{
		this.setTextColor(Color.YELLOW);	
	}
	String srt="6";
	setText(srt.trim());
	setGravity(Gravity.CENTER);
	}
	

}
