/*
 * Binds flight items to list rows, showing each item's route name in a recycled row layout. The
 * icon font and label colour are set only when a row is first inflated. Each row's id is the
 * item's flight number, which the list fragment passes on when a row is clicked.
 */
package com.velbevik.view.fragment.flight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

import java.util.List;

public final class FlightAdapter extends ArrayAdapter<FlightItem> {
    final FlightListFragment listFragment;
    private final int textColor;

    public FlightAdapter(FlightListFragment listFragment, final List<FlightItem> volel,  Context context) {
        super(context, 0, 0, volel);
        this.listFragment= listFragment;

        // Resolved once from the fragment's activity, so the adapter has to be built while the
        // fragment is attached to an activity.
        this.textColor = AppUtils.getColor(listFragment.getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
    }

    @Override
    public final long getItemId(final int position) {
        FlightItem vol = getItem(position);
        // The flight number becomes the row id, so two items with the same number share an id.
        return (long)vol.flightNumber;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled row keeps the font and colour set at inflation, so only the label text is set
        // for each position.
        FlightRowHolder holder;
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_a_flight_fragment_row, parent, false);
            holder = new FlightRowHolder(convertView);


             // configure view holder
            holder.iconView.setTypeface(FontUtils.getTypeface(getContext()));
            holder.labelView.setTextColor(this.textColor);


            convertView.setTag(holder);


        } else {
            // view holder pattern
            holder = (FlightRowHolder) convertView.getTag();

        }

        FlightItem vol = getItem(position);

        holder.labelView.setText(vol.routeName);


        return convertView;
    }


}
