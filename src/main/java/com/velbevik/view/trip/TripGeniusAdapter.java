/*
 * Binds a cursor of trip categories to rows, each with a name and an intensity seek bar.
 * Intensities live in a FloatMap keyed "U_INTENSITY_" plus the category id. They are loaded from
 * preferences, defaulting to 2.5, whenever a cursor is set. They are written back to both
 * preferences and the map when the user releases a bar. A bar's progress is the intensity times
 * 24, so 2.5 shows as 60.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.depaso.euskadiguide.R;
import com.velbevik.model.FloatMap;
import com.velbevik.util.AppPreferences;

final class TripGeniusAdapter extends ResourceCursorAdapter {
	final TripGeniusActivity activity;
	final FloatMap intensities = new FloatMap();
	private int nameColumn, idColumn;

	/**
	 * The byte argument is ignored; this constructor only delegates.
	 */
	TripGeniusAdapter(TripGeniusActivity activity, Cursor cursor, byte trick) {
		this(activity, cursor);
	}

	TripGeniusAdapter(TripGeniusActivity activity, Cursor cursor) {
		super(activity.getApplicationContext(), R.layout.trip_genius_items, cursor, 0);
		this.activity = activity;
		loadColumns(cursor);
	}

	private void loadColumns(final Cursor cursor) {
		if(cursor!=null){
			idColumn = cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP");
			float neiba;
			String key;
			// Reads rows from the cursor's current position to its end, caching one intensity per
			// category id.
			while (cursor!=null & cursor.moveToNext()) {
				key="U_INTENSITY_" + cursor.getInt(idColumn);
				neiba=2.5f;
				neiba=AppPreferences.readFloatPref(activity.getApplicationContext(), key, neiba);
				intensities.put(key,neiba );
			}
			nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		}    
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.trip_genius_items, parent, false);
		final TripGeniusViewHolder holder = new TripGeniusViewHolder(this, view);
		holder.intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AppPreferences.writeFloatPref(
						activity.getApplicationContext(),
						"U_INTENSITY_" + holder.categoryId.intValue(),
						(float) (seekBar.getProgress() / 24.0));
				// Updates the in-memory map too, so rebinding this row shows the new value without
				// rereading preferences.
				intensities.put("U_INTENSITY_" + holder.categoryId, (float) (seekBar.getProgress() / 24.0));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// irrelevant
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// irrelevant
			}
		});
		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
			TripGeniusViewHolder holder = (TripGeniusViewHolder) view.getTag();
			holder.categoryId = cursor.getInt(idColumn);
			String name = cursor.getString(nameColumn);
			holder.nameView.setText(name);
			// Scales the cached intensity to bar units: 2.5 becomes 60.
			holder.intensityBar.setProgress((int) (intensities.getFloat("U_INTENSITY_" + holder.categoryId).floatValue() * 24.0));
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// Runs before super so that column indexes and intensities match the new cursor before
		// rows are rebound.
		loadColumns(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public final Cursor swapCursor(Cursor carrt) {
		// Same ordering as changeCursor, but the old cursor is returned instead of closed.
		loadColumns(carrt);
		return super.swapCursor(carrt);
	}
}
