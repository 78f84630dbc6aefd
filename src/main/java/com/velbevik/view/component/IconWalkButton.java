/*
 * Walk-icon button that swaps its background and icon text colors according to the inherited
 * selected flag, and keeps its text fixed because updateText has an empty body.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class IconWalkButton extends AddRemoveButtonTextView {

	public IconWalkButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconWalkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconWalkButton(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void updateColors() {
		// Colors are only looked up outside the layout editor, so previews keep the default look.
		if (!isInEditMode()) {
			// Selected means a main-color background with white icon text, otherwise a white
			// background with green icon text.
			if (selected) {
				setBackgroundColor(AppUtils.getColor(getContext(), R.color.mainColor));
				setTextColor(AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_white_color));
			} else {
				setBackgroundColor(AppUtils.getColor(getContext(), R.color.white));
				setTextColor(AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_green_color));
			}
		}
	}
	
	@Override
	public final void updateText() {
	}


}
