/*
 * Binds the rows of the home menu from a cursor. newView sets the icon typeface once per created
 * row, and bindView fills the symbol, colours and title from the current cursor row and attaches a
 * click that opens the entry through GuideActivityFragment.openMenuItem. The adapter starts with
 * no cursor; rows appear once the fragment supplies one.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.FontUtils;

/**
 * The entries of the guide's home menu (subjects, articles, special entries), from the cursor the
 * guide screen loads: a coloured icon and a title. A tap opens the entry.
 */
final class SubjectsAdapter extends ResourceCursorAdapter {
	final GuideActivityFragment fragment;

	SubjectsAdapter(GuideActivityFragment fragment, byte unused) {
		// No cursor and flags 0 at creation: the adapter shows nothing and does not requery by
		// itself until the fragment swaps in a cursor.
		super(fragment.getActivity().getApplicationContext(), R.layout.list_view_v3_item_subject, null, 0);
		this.fragment = fragment;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		TextView iconView = (TextView) view.findViewById(R.id.iconITV);
		// Done in newView only, because recycled rows keep their typeface and bindView does not
		// need to set it again.
		iconView.setTypeface(FontUtils.getIconTypeface(context));
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		TextView iconView = (TextView) view.findViewById(R.id.iconITV);
		TextView titleView = (TextView) view.findViewById(R.id.itemBtn1);
		final String title = cursor.getString(cursor.getColumnIndex("SUBJECT_1"));
		final int subjectId = cursor.getInt(cursor.getColumnIndex("SUBJECT_ID_MTRIP_1"));
		final String action = cursor.getString(cursor.getColumnIndex("SUBJECT_TYPE"));
		final int linkId = cursor.getInt(cursor.getColumnIndex("ARTICLE_CATGORY_MTRIP"));
		int iconColor = cursor.getInt(cursor.getColumnIndex("SUBJECT_ICON_COLOR1"));
		iconView.setText(cursor.getString(cursor.getColumnIndex("SUBJECT_SYMBOLE")));
		iconView.setBackgroundColor(cursor.getInt(cursor.getColumnIndex("subject_bkg_1")));
		iconView.setTextColor(iconColor == -1 ? Color.WHITE : iconColor);
		titleView.setText(title);
		// The row's values are captured in finals, since the cursor will have moved to other rows
		// by the time of the click.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps after the fragment is gone are ignored, so openMenuItem only runs with a
				// live fragment.
				if (!fragment.isFragmentGone()) {
					GuideActivityFragment.openMenuItem(fragment, subjectId, title, action, linkId);
				}
			}
		});
	}
}
