package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

/**
 * Picture cut to a circle. Without a picture it shows its placeholder glyph on a grey disc.
 */
public class CircleImageView extends ImageViewWithCallBack {

	private final Path clip = new Path();
	private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Glyph of the icon font shown without a picture
	 */
	private String placeholder;

	public CircleImageView(Context context) {
		super(context);
		setupPaints();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaints();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPaints();
	}

	private void setupPaints() {
		placeholderPaint.setTextAlign(Paint.Align.CENTER);
		if (!isInEditMode()) {
			placeholderPaint.setTypeface(FontUtils.getIconTypeface(getContext()));
			placeholderPaint.setColor(AppUtils.getColor(getContext(), R.color.white));
			discPaint.setColor(AppUtils.getColor(getContext(), R.color.lightGreyColor));
		}
	}

	/**
	 * Clears the picture: the placeholder shows until a picture is loaded
	 */
	public final void init() {
		setImageDrawable(null);
		invalidate();
	}

	/**
	 * @param placeholder glyph of the icon font shown without a picture
	 */
	public final void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		if (getDrawable() == null) {
			canvas.drawCircle(cx, cy, radius, discPaint);
			if (placeholder != null) {
				placeholderPaint.setTextSize(radius);
				float baseline = cy - (placeholderPaint.descent() + placeholderPaint.ascent()) / 2f;
				canvas.drawText(placeholder, cx, baseline, placeholderPaint);
			}
			return;
		}
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
