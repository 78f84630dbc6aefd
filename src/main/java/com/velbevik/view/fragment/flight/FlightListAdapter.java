/*
 * Binds airline suggestion rows to list items that show the name, a code and a logo. Tapping a row
 * fills the owning fragment's airline fields, refreshes its submit state, hides the flight-number
 * keyboard and marks the airline as recent through the fragment's flight service.
 */
package com.velbevik.view.fragment.flight;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

final class FlightListAdapter extends ResourceCursorAdapter {

    /**
     * These are fixed column indexes: IATA at 1, name at 2 and ICAO at 3. The loader's cursor must
     * use this column order.
     */
    private int airlineNameColumn = 2;
    private int iataColumn = 1;
    private int icaoColumn = 3;
    final AddFlightManuallyFragment fragment;

    FlightListAdapter(AddFlightManuallyFragment fragment, Cursor c) {
        // The application context is used, and flags 0 turns off automatic requery and content
        // observers, so new data arrives only through swapCursor.
        super(fragment.getActivity().getApplicationContext(), R.layout.flight_item_layout, c, 0);
        this.fragment = fragment;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.flight_item_layout, parent, false);
        final FlightViewHolder holder = new FlightViewHolder(view);
        view.setTag(holder);
        // The listener reads the holder's fields when clicked, not when created. Because bindView
        // rewrites those fields each time the view is reused, a click always uses the row
        // currently shown.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Ignores clicks while the fragment is finishing, since the fragment's views may
                // already be released.
                if (!fragment.isFinishing()) {
                    AddFlightManuallyFragment.access$3000(fragment, holder.airlineName, holder.iataCode, holder.icaoCode);
                    fragment.updateSubmitState();
                    AddFlightManuallyFragment.access$3500(fragment);
                    fragment.getFlightService().markAirlineRecent(holder.iataCode, holder.icaoCode);
                }
            }
        });
        return view;
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        FlightViewHolder holder = (FlightViewHolder) view.getTag();
        holder.airlineName = cursor.getString(airlineNameColumn);
        holder.airlineNameView.setText(holder.airlineName);
        holder.iataCode = cursor.getString(iataColumn);
        holder.icaoCode = cursor.getString(icaoColumn);
        // Applies the same rule as setAirlineFields: IATA wins for the displayed code and the
        // small logo, and ICAO is the fallback with the full-size logo.
        String code = AppUtils.isBlank(holder.iataCode) ? holder.icaoCode : holder.iataCode;
        holder.refIdView.setText(code);
        String link = AppUtils.isBlank(holder.iataCode) ? (AppUtils.isBlank(holder.icaoCode) ? "" : "https://cdn.flightlogos.example/assets/images/manage/airline-logos/" + holder.icaoCode + ".png") : "https://cdn.flightlogos.example/assets/images/manage/airline-logos-small/" + holder.iataCode + ".png";
        fragment.getImageLoader().displayWithOptions("picture_flight_logo_img_" + code + ".png", link, holder.transportLogoView, context, false, StoragePaths.getInstance(fragment.getAppContext()).getGraphicsDirRoot(), true);
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(cursor);
    }

}
