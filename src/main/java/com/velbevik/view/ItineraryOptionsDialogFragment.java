/*
 * Supplies the itinerary options. The add-one-by-one option is always included; the automatic-fill
 * option is added only when the autoFillItinerary preference is on. Selections are reported under
 * request code 1045.
 */
package com.velbevik.view;

import com.depaso.euskadiguide.R;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.model.GuideCategory;

import java.util.Arrays;
import java.util.List;

public class ItineraryOptionsDialogFragment extends ListDialogFragment
{
    @Override
    protected final int getRequestCode() {
        return 1045;
    }
    
    @Override
    protected final List<GuideCategory> loadItems()
    {
        // With the preference off, the list holds exactly one entry.
        if (!PreferencesHelper.getInstance(getActivity().getApplicationContext()).autoFillItinerary)
            return Arrays.asList(new GuideCategory("=",
                    getString(R.string.Add_places_one_by_one_to_your_itinerary), 12111111));
        else
            return Arrays.asList(new GuideCategory("=",
                    getString(R.string.Add_places_one_by_one_to_your_itinerary), 12111111),
                          new GuideCategory("[",
                    getString(R.string.Fill_your_itinerary_of_visits_automatically), 12111112));
    }
}
