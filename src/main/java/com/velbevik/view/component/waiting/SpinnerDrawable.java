package com.velbevik.view.component.waiting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * An animated drawable that draws a rotating arc whose length grows and shrinks.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class SpinnerDrawable extends Drawable implements Animatable {
	/** The current angle. */
	private float angle;
	
	/** The current arc length. */
	private float arcLength;

	/** The paint. */
	private Paint paint;
	
	/** The bounds. */
	private final RectF bounds = new RectF();
	
	/** The running. */
	private boolean running;
	
	/** Whether the arc is growing. */
	boolean growing;
	
	/** The rotation offset, shifted each time the arc starts growing. */
	float rotation;
	
	/** The angle property. */
	private Property<SpinnerDrawable, Float> angleProperty;
	
	/** The arc property. */
	private Property<SpinnerDrawable, Float> arcProperty;
	
	/** The stroke width. */
	private float strokeWidth = 10F;
	
	/** The rotate animator. */
	private ObjectAnimator rotateAnimator;
	
	/** The sweep animator. */
	private ObjectAnimator sweepAnimator;

	/** The linear interpolator. */
	private static final Interpolator linearInterpolator = new LinearInterpolator();
	
	/** The decelerate interpolator. */
	private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

	/**
	 * Builds the object and sets its properties.
	 * 
	 * @param color the color of the arc
	 */
	public SpinnerDrawable(int color) {
		angleProperty = new Property<SpinnerDrawable, Float>(Float.class, "angle") {
			@Override
			public Float get(SpinnerDrawable object) {
				return object.getAngle();
			}

			@Override
			public void set(SpinnerDrawable object, Float value) {
				object.setAngle(value);
			}
		};
		arcProperty = new Property<SpinnerDrawable, Float>(Float.class, "arc") {
			@Override
			public Float get(SpinnerDrawable object) {
				return object.getArcLength();
			}

			@Override
			public void set(SpinnerDrawable object, Float value) {
				object.setArcLength(value);
			}
		};
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);

		rotateAnimator = ObjectAnimator.ofFloat(this, angleProperty, new float[] {
			360F
		});
		rotateAnimator.setInterpolator(linearInterpolator);
		rotateAnimator.setDuration(2000L);
		rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
		rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		sweepAnimator = ObjectAnimator.ofFloat(this, arcProperty, new float[] {
			300F
		});
		sweepAnimator.setInterpolator(decelerateInterpolator);
		sweepAnimator.setDuration(600L);
		sweepAnimator.setRepeatMode(ObjectAnimator.RESTART);
		sweepAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		sweepAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				toggleGrowing();
			}
		});
	}

	/**
	 * Switches between growing and shrinking; each new growing phase shifts
	 * the arc by 60 degrees.
	 */
	private void toggleGrowing() {
		growing = !growing;
		if (growing) {
			rotation = (rotation + 60F) % 360F;
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		float startAngle = angle - rotation;
		float arc = arcLength;
		float sweepAngle;
		if (!growing) {
			startAngle += arc;
			sweepAngle = 360F - arc - 30F;
		} else {
			sweepAngle = 30F + arc;
		}
		canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
	}

	/** 
	 * Sets the alpha.
	 */
	@Override
	public final void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/** 
	 * Sets the color filter.
	 */
	@Override
	public final void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	/** 
	 * Gets the opacity.
	 */
	@Override
	public final int getOpacity() {
		return -2;
	}

	/** 
	 * Finds the bounds for the spinner to draw on.
	 */
	@Override
	protected final void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		this.bounds.left = (bounds.left + strokeWidth / 2.0F) + .5F;
		this.bounds.right = (bounds.right - strokeWidth / 2.0F) - .5F;
		this.bounds.top = (bounds.top + strokeWidth / 2.0F) + .5F;
		this.bounds.bottom = (bounds.bottom - strokeWidth / 2.0F) - .5F;
	}

	/**
	 * Starts the Spinner.
	 */
	@Override
	public final void start() {
		if (!isRunning()) {
			running = true;
			rotateAnimator.start();
			sweepAnimator.start();
			invalidateSelf();
			return;
		} else {
			return;
		}
	}

	/**
	 * Stops the Spinner.
	 */
	@Override
	public final void stop() {
		if (isRunning()) {
			running = false;
			rotateAnimator.cancel();
			sweepAnimator.cancel();
			invalidateSelf();
			return;
		} else {
			return;
		}
	}

	/** 
	 * Checks if is running.
	 * 
	 * @return true, if is running
	 */
	@Override
	public final boolean isRunning() {
		return running;
	}

	/** 
	 * Gets the angle.
	 * 
	 * @return the angle
	 */
	public final float getAngle() {
		return angle;
	}

	/** 
	 * Sets the angle.
	 */
	public final void setAngle(float angle) {
		this.angle = angle;
		invalidateSelf();
	}

	/** 
	 * Gets the arc length.
	 * 
	 * @return the arc length
	 */
	public final float getArcLength() {
		return arcLength;
	}

	/** 
	 * Sets the arc length.
	 */
	public final void setArcLength(float arcLength) {
		this.arcLength = arcLength;
		invalidateSelf();
	}
}
