package com.velbevik.view.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

/**
 * Two-state switch made of two toggle buttons: exactly one of them is checked. A tap on a button
 * checks it and is then handed to that button's listener.
 */
public final class DualToggle {

	private final ToggleButton first;
	private final ToggleButton second;
	private View.OnTouchListener firstListener;
	private View.OnTouchListener secondListener;

	public DualToggle(ToggleButton first, ToggleButton second) {
		this.first = first;
		this.second = second;
		first.setOnTouchListener(new ToggleTouchListener(true));
		second.setOnTouchListener(new ToggleTouchListener(false));
	}

	/**
	 * @param checked true to check the first button, false for the second
	 */
	public void setChecked(boolean checked) {
		first.setChecked(checked);
		second.setChecked(!checked);
	}

	/**
	 * @return whether the first button is checked
	 */
	public boolean isChecked() {
		return first.isChecked();
	}

	/**
	 * @return whether the second button (the starting point of the trip order) is checked
	 */
	public boolean isStartingPointChecked() {
		return second.isChecked();
	}

	/**
	 * @param text the label of the first button, checked or not
	 */
	public void setFirstText(String text) {
		first.setText(text);
		first.setTextOn(text);
		first.setTextOff(text);
	}

	/**
	 * @param text the label of the second button, checked or not
	 */
	public void setSecondText(String text) {
		second.setText(text);
		second.setTextOn(text);
		second.setTextOff(text);
	}

	/**
	 * @param listener told of the taps on the first button
	 */
	public void setFirstTouchListener(View.OnTouchListener listener) {
		firstListener = listener;
	}

	/**
	 * @param listener told of the taps on the second button
	 */
	public void setSecondTouchListener(View.OnTouchListener listener) {
		secondListener = listener;
	}

	/**
	 * Checks the button tapped and hands the tap on; the buttons do not toggle themselves
	 */
	private final class ToggleTouchListener implements View.OnTouchListener {
		private final boolean isFirst;

		ToggleTouchListener(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP && v.isEnabled()) {
				setChecked(isFirst);
				View.OnTouchListener listener = isFirst ? firstListener : secondListener;
				if (listener != null) {
					listener.onTouch(v, event);
				}
			}
			return true;
		}
	}
}
