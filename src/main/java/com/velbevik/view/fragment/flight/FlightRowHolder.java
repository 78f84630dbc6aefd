package com.velbevik.view.fragment.flight;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class FlightRowHolder {
    // each row has a label (TextView)
    public TextView labelView;

    // and an icon (TextView)
    public TextView iconView;

    // we use the holder pattern instead to decrease view search time
    public FlightRowHolder(View view) {

        // get icon reference
        this.iconView = (TextView) view.findViewById(R.id.iconITV);


        // get label reference
        this.labelView = (TextView) view.findViewById(R.id.itemBtn1);


    }
}
