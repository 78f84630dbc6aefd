/*
 * Base holder that keeps one shared selection on the adapter's owner: a long press stores this
 * holder's itemId in owner.tripId and sets isLoaded, and an ACTION_DOWN touch while isLoaded is
 * set clears both. Either change calls notifyDataSetChanged on owner.adapter when it exists, so
 * every row rebinds its delete button. itemId and tripId are filled by the subclasses' bind
 * methods.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

class SelectableViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnLongClickListener {
	final TripJournalAdapter adapter;
	public int itemId;
	public int tripId;

	public SelectableViewHolder(final TripJournalAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		itemView.setOnLongClickListener(this);
		itemView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch while an entry is selected clears the selection and consumes the event
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (adapter.owner.isLoaded) {
						adapter.owner.isLoaded = false;
						adapter.owner.tripId = -1;
						if (adapter.owner.adapter != null) {
							adapter.owner.adapter.notifyDataSetChanged();
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onLongClick(View v) {
		adapter.owner.isLoaded = true;
		adapter.owner.tripId = itemId;
		if (adapter.owner.adapter != null) {
			adapter.owner.adapter.notifyDataSetChanged();
		}
		// Returning true consumes the long press, so it does not also fire a click.
		return true;
	}
}
