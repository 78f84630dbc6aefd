/*
 * Supplies the flag images for the purchase dialog's horizontal language list. Each Integer item
 * is a drawable id, which getView sets as the background of a row's image. Rows are reused through
 * a FlagRowHolder stored in each view's tag.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;

import java.util.List;

final class FlagAdapter extends ArrayAdapter<Integer> {

		/**
		 * @param parentDialog The dialog showing the flags.
		 * @param objects The flag drawable ids to show.
		 */
		public FlagAdapter(final PurchaseOptionsDialog parentDialog,
				final List<Integer> objects) {
			// The resource and text-view ids are 0 because getView inflates its own row layout
			// instead of using ArrayAdapter's default view.
			super(parentDialog.getActivity().getApplicationContext(), 0, 0, objects);
			this.parentDialog_fail = parentDialog;
		}

		final PurchaseOptionsDialog parentDialog_fail;

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View row = convertView;
			FlagRowHolder holder = null;

			// A null convertView means no row can be recycled, so a row is inflated and its holder
			// is attached as the tag; recycled rows take the holder from the tag instead of
			// searching the view tree again.
			if (row == null) {
				final LayoutInflater inflater = (LayoutInflater) parentDialog_fail.getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				row = inflater.inflate(R.layout.guide_in_app_items_details_flag_row,
						parent, false);

				holder = new FlagRowHolder(parentDialog_fail, row);

				row.setTag(holder);

			} else {
				holder = (FlagRowHolder) row.getTag();
			}

			final Integer item = getItem(position);

			// The item is used directly as a drawable resource id; a value of 0 clears the
			// background instead of showing a flag.
			holder.flagImage.setBackgroundResource(item.intValue());

			return row;
		}
};
