/*
 * Mirrors the navigator's current item as text in an optional TextView, writing the item's
 * toString after construction, item changes, selections and item replacement. It also recolors
 * IconTextView prev/next controls with the enabled or disabled color and sets their enabled state.
 */
package com.velbevik.view.component;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListNavigator<T> extends ListNavigator<T> {

	protected TextView textView;

	public TextListNavigator(ArrayList<T> items, View nextView, View prevView,
			int startPosition, TextView textView) {

		super(items, nextView, prevView, startPosition);
		this.textView = textView;
		// The text is set only when both a TextView and a current item exist, so an empty list
		// leaves the text unchanged.
		if(textView != null){
			T item = this.getItem();
			if(item != null)
				this.textView.setText(item.toString());
		}
	}

	@Override
	public void onItemChanged() {
		// Unlike the constructor, no item null check is made, so getItem must return an item here.
		if(textView != null)
			textView.setText(this.getItem().toString());
	}

	@Override
	public void onItemSelected() {
		if(textView != null)
			textView.setText(this.getItem().toString());
	}

	@Override
	public void setViewState(View view, boolean state) {
		// Only IconTextView gets a color; any other view is just enabled or disabled.
		if (view instanceof IconTextView) {
			if (state) {
				((IconTextView) view).setTextColor(enabledColor);
			} else {
				((IconTextView) view).setTextColor(disabledColor);
			}
		}

		view.setEnabled(state);
	}

	@Override
	public final void setViewStateFinal(View v, boolean enable) {
		if (v instanceof IconTextView) {
			if (enable) {
				((IconTextView) v).setTextColor(enabledColor);
			} else {
				((IconTextView)v).setTextColor(disabledColor);
			}
		}

		v.setEnabled(enable);

	}

	@Override
	public void setItems(ArrayList<T> items, int startPosition){
		super.setItems(items, startPosition);
		if(textView != null){
			T item = getItem();
			if(item != null)
				textView.setText(item.toString());
		}
	}
	
}
