package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used as a pop-up item
 */
public class ItemPopUpButton extends Button {


	/**
	 * Button label
	 */
	public String label;

	/**
	 * Current stateful value for this object
	 */
	public boolean checked;

	/**
	 * @param context context
	 * @param attrs the attributes of the XML tag that is inflating the view.
	 * @param defStyle style
	 */
	public ItemPopUpButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}

	/**
	 * @param context context
	 * @param attrs the attributes of the XML tag that is inflating the view.
	 * 
	 */
	public ItemPopUpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	/**
	 * Set default stateful value at creation
	 */
	private void initState() {
		label = "";
		checked = false;
	}

}
