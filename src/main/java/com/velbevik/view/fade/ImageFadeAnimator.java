package com.velbevik.view.fade;

import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Fades a freshly loaded picture in
 */
public final class ImageFadeAnimator {

	/**
	 * Length of the fade, in milliseconds
	 */
	private static final long DURATION = 300;

	/**
	 * Runs the fade-in on the view
	 */
	public void animateIn(ImageView view) {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(DURATION);
		view.startAnimation(fade);
	}
}
