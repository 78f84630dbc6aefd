package com.velbevik.view.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbevik.util.AppUtils;

/**
 * ImageView that become a fixed height image if on landscape mode : Useful to display background image that should always occupy the full height area
 */
public class ImageViewFixedHeight extends ImageView {

	/**
	 * Bitmap instance can be keept to make calculation
	 */
	private Bitmap bitmap;
	
	/**
	 * Single-argument constructor is absent, so this view can only be built from layout XML.
	 */
	public ImageViewFixedHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewFixedHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Kept so onMeasure can read the bitmap's width-to-height ratio; only this setter updates
		// it.
		this.bitmap =  bm;
		super.setImageBitmap(bm);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int orientation = AppUtils.getOrientation(getContext());
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if(bitmap!=null){
				int height = MeasureSpec.getSize(heightMeasureSpec);
				// Width follows the bitmap ratio at the given height and ignores the width spec,
				// e.g. a 1600x900 bitmap at 450px height gives 800px.
				int widthCalculated = (bitmap.getWidth() * height) / bitmap.getHeight();
				setMeasuredDimension(widthCalculated, height);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			break;
		default:
			if (bitmap != null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Height comes from the default measure, but width is forced to the full spec
				// size.
				int width = MeasureSpec.getSize(widthMeasureSpec);
				setMeasuredDimension(width, getMeasuredHeight());
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			break;
		}
	}
}
