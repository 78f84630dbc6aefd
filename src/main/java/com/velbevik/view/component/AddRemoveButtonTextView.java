package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

/**
 * Icon button that switches between "add" and "remove". In add mode (checked) it shows the add glyph
 * lit in the main colour, otherwise the remove glyph on white. The owner sets the state once its add or
 * remove has been done and hears the taps through its click listener. A remove button is also
 * "active" (shown rotated) while its row is selected for deletion.
 */
public abstract class AddRemoveButtonTextView extends TextView {

	/** Glyph of the icon font for adding */
	private static final String ADD_GLYPH = "+";
	/** Glyph of the icon font for removing */
	private static final String REMOVE_GLYPH = "-";

	/**
	 * Current state: true in add mode
	 */
	protected boolean selected = true;
	/**
	 * Whether the button is active (selected row), drawn rotated by the remove buttons
	 */
	protected boolean rotated;

	public AddRemoveButtonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AddRemoveButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AddRemoveButtonTextView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Sets the icon font and shows the current state
	 */
	protected void initView() {
		if (!isInEditMode()) {
			setTypeface(FontUtils.getIconTypeface(getContext()));
		}
		refresh();
	}

	/**
	 * Shows the current state
	 */
	public void refresh() {
		updateText();
		updateColors();
		invalidate();
	}

	/**
	 * Shows the glyph of the current state
	 */
	public void updateText() {
		setText(selected ? ADD_GLYPH : REMOVE_GLYPH);
	}

	/**
	 * Colours the button after its state
	 */
	public void updateColors() {
		if (!isInEditMode()) {
			if (selected) {
				setBackgroundColor(AppUtils.getColor(getContext(), R.color.mainColor));
				setTextColor(AppUtils.getColor(getContext(), R.color.white));
			} else {
				setBackgroundColor(AppUtils.getColor(getContext(), R.color.white));
				setTextColor(AppUtils.getColor(getContext(), R.color.mainColor));
			}
		}
	}

	/**
	 * @param addMode true to offer adding, false to offer removing
	 */
	public final void setAddMode(boolean addMode) {
		setChecked(addMode);
	}

	/**
	 * @param checked the new state
	 */
	public final void setChecked(boolean checked) {
		selected = checked;
		refresh();
	}

	/**
	 * @return the current state
	 */
	public final boolean isChecked() {
		return selected;
	}

	/**
	 * @param active true while the row of the button is selected
	 */
	public final void setActive(boolean active) {
		rotated = active;
		refresh();
	}

	/**
	 * @return whether the button is active
	 */
	public final boolean isActive() {
		return rotated;
	}

	/**
	 * @return the active state a tap leads to
	 */
	public final boolean nextState() {
		return !rotated;
	}

	/**
	 * @return whether the button is drawn rotated
	 */
	public boolean isRotated() {
		return false;
	}
}
