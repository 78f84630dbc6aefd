/*
 * Binds journal photo rows from a cursor into the edit-note activity's list, one image per row.
 * newView inflates each row once and stores a view holder in its tag, and bindView reuses that
 * holder to record the row position and load the image file name through the activity's component
 * helper. The image column index is looked up whenever a new cursor is set, so bindView reads it
 * without a name lookup per row.
 */
package com.velbevik.view.journal;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

/**
 * This adapter is responsible of managing photo for a journal
 */
final class PhotoCursorAdapter extends ResourceCursorAdapter {

	/**
	 * Image column for specified cursor
	 */
	private int imageColumnIndex;

	final GuideTripJournalEditNoteActivityNEW activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param context
	 */
	public PhotoCursorAdapter(GuideTripJournalEditNoteActivityNEW activity, Context context) {
		// Starts with no cursor, so rows appear only after changeCursor or swapCursor supplies
		// one.
		super(context, R.layout.guide_trip_journal_edit_note_photo_items, null, 0);
		this.activity = activity;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.guide_trip_journal_edit_note_photo_items, parent, false);
		PhotoViewHolder viewHolder = new PhotoViewHolder(view);
		view.setTag(viewHolder);
		// click listener that does nothing
		viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		PhotoViewHolder viewHolder = (PhotoViewHolder) view.getTag();
		// The holder keeps the cursor row it currently shows, since recycled views move between
		// rows.
		viewHolder.position = cursor.getPosition();
		// load image
		activity.getComponentHelper().displayDefault(cursor.getString(imageColumnIndex), viewHolder.photoView, activity.getApplicationContext(), false, false,
				true, true);
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		if (cursor != null) {
			// getColumnIndex gives -1 when the column is absent, and a null cursor keeps the
			// previous index.
			imageColumnIndex = cursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME");
		}
		super.changeCursor(cursor);
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		if (cursor != null) {
			// Mirrors changeCursor, so either way of setting a cursor keeps the index in step with
			// it.
			imageColumnIndex = cursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME");
		}
		return super.swapCursor(cursor);
	}
}
