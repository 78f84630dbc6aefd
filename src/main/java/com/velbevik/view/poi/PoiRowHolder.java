/*
 * Holds the views of one list row plus the id and cursor position last bound to it, so a click
 * listener can read current values without querying the cursor.
 */
package com.velbevik.view.poi;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.FontUtils;

public final class PoiRowHolder {

    public int poiId;
    public final TextView titleText;
    public final TextView subjectText;
    public int position;


    public int extraId;

    public PoiRowHolder(final View layout) {

        subjectText = (TextView) layout.findViewById(R.id.subjectTV);
        subjectText.setTypeface(FontUtils.getTypeface(layout.getContext().getApplicationContext()));

        titleText = (TextView) layout.findViewById(R.id.titlePoiTv);
    }

}
