package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that holds an ImageCallback
 */
public class ImageViewWithCallBack extends ImageView {

	/**
	 * Instance for a callback handler
	 */
	private ImageCallback callback;

	public ImageViewWithCallBack(Context context) {
		super(context);
	}

	public ImageViewWithCallBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewWithCallBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Instance for a callback handler
	 */
	public final ImageCallback getCallback() {
		return callback;
	}

	/**
	 * Instance for a callback handler
	 */
	public final void setCallback(ImageCallback callback) {
		this.callback = callback;
	}
}
