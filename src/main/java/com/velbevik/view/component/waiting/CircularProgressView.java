package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

/**
 * Simple custom view of a circular progress indicator
 */
public class CircularProgressView extends View {

	/** The spinner drawable. */
	private SpinnerDrawable spinner;
	
	/**
	 * Instantiates a new circular progress view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CircularProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Instantiates a new circular progress view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.spinner = new SpinnerDrawable(AppUtils.getColor(this.getContext(), R.color.mainColor));
		// The callback lets the drawable's invalidations redraw this view. verifyDrawable must
		// accept it for that to work.
		this.spinner.setCallback(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onVisibilityChanged(android.view.View, int)
	 */
	@Override
	protected void onVisibilityChanged(android.view.View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// This can run before the constructor assigns spinner.
		if (spinner == null) {
			return;
		}
		
		if (visibility == VISIBLE) {
			spinner.start();
		} else {
			spinner.stop();
		}
	};
	
	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The drawable fills the whole view and ignores padding.
		this.spinner.setBounds(0, 0, w, h);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(android.graphics.Canvas canvas) {
		super.draw(canvas);
		// Drawn after super.draw so the spinner sits on top of the background and content.
		this.spinner.draw(canvas);
	};
	
	/* (non-Javadoc)
	 * @see android.view.View#verifyDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == spinner || super.verifyDrawable(who);
	};
}
