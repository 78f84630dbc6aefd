/*
 * An adapter that feeds Places autocomplete predictions to a text view's dropdown. Its Filter
 * queries Places.GeoDataApi with the current bounds and type filter, blocking until the answer
 * arrives or 60 seconds pass. On success it freezes the result buffer into a list. publishResults
 * then puts that list into predictions, which getCount, getItem and getView all read. A chosen row
 * is written back into the text field as its plain primary text.
 */
package com.velbevik.view.fragment.accommodation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class PlaceAutocompleteAdapter
        extends ArrayAdapter implements Filterable {

    /**
     * Current results returned by this adapter.
     */
    ArrayList<AutocompletePrediction> predictions;

    /**
     * The autocomplete filter used to restrict queries to a specific set of place types.
     */
    AutocompleteFilter filter;

    /**
     * The bounds used to restrict the request to a given lat/lng bounds.
     */
    LatLngBounds bounds;

    GoogleApiClient apiClient;

    /**
     * Initializes with applications resources.
     */
    public PlaceAutocompleteAdapter(Context context, GoogleApiClient greateClient,
                                    AutocompleteFilter type) {
        // The row layout's text1 is the field the base adapter fills by default; getView
        // overwrites it and also fills text2.
        super(context, R.layout.place_adapter_row, android.R.id.text1);
        this.apiClient = greateClient;
        this.filter = type;
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        // Before any query is published, predictions is null and the dropdown has no rows.
        return predictions != null ? predictions.size() : 0;
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    /**
     * Returns the entire result from the last autocomplete query.
     */
    public AutocompletePrediction getPrediction(int position) {
        return predictions != null ? predictions.get(position) : null;
    }

    /**
     * Returns a view for an item in the autocomplete results.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and sets text1 from getItem. The lines below
        // replace that text with styled prediction text.
        View v = super.getView(position, convertView, parent);

        final AutocompletePrediction item = this.getPrediction(position);

        TextView textView1 = (TextView) v.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) v.findViewById(android.R.id.text2);

        textView1.setText(item.getPrimaryText(BOLD_STYLE));
        textView2.setText(item.getSecondaryText(BOLD_STYLE));

        return v;
    }

    /**
     * One span instance is shared by every row to style the primary and secondary text.
     */
    private static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);

    /**
     * Returns a filter to filter the autocomplete query.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread. If the constraint is null, the client is
                // disconnected or the query fails, the results stay empty with a count of 0 and
                // null values.
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<AutocompletePrediction> mResultList = null;
                if (constraint != null) {
                    if (apiClient.isConnected()) {
                        PendingResult<AutocompletePredictionBuffer> results1 =
                                Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(),
                                        bounds, filter);
                        // Blocks this worker thread for up to 60 seconds while waiting for the
                        // prediction buffer.
                        final AutocompletePredictionBuffer places = results1.await(60, TimeUnit.SECONDS);
                        final Status status = places.getStatus();
                        if (status.isSuccess()) {
                            // Copies every prediction into a list and closes the buffer, so the
                            // list stays usable after the buffer is gone.
                            mResultList = DataBufferUtils.freezeAndClose(places);
                        } else {

                            Toast.makeText(getContext(), "Error contacting API: " + status.toString(),
                                    Toast.LENGTH_SHORT).show();

                            // On failure the buffer is released here, because freezeAndClose never
                            // ran.
                            places.release();
                        }
                    }
                    // Assign the data to the FilterResults
                    if (mResultList != null) {
                        results.values = mResultList;
                        results.count = mResultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (constraint != null && results != null) {
                    // A failed query publishes null values, which getCount then treats as zero
                    // rows.
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                }
                // An empty result invalidates the data set, which hides the dropdown instead of
                // showing stale rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Passing null as the style yields unstyled primary text, which becomes the
                    // field's value when a row is chosen.
                    return ((AutocompletePrediction) resultValue).getPrimaryText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }
}
