package com.velbevik.time;

import com.depaso.euskadiguide.R;

/**
 * The POI detail sections shown as html dialogs, which a user can also
 * correct. The code is the type of a correction, in the same id space as the
 * other report types (the menu entry's string id); the title is the dialog
 * title.
 */
public enum HtmlSource {
    OPENING_HOURS(R.string.Opening_Hours, R.string.Opening_Hours),
    CONTACT_INFOS(R.string.Address___Contact, R.string.Address___Contact),
    TRANSPORT_INFOS(R.string.Transport, R.string.Transport),
    PRICING_INFOS(R.string.Prices, R.string.Prices);

    public final int code;
    public final int titleRes;

    HtmlSource(final int code, final int titleRes) {
        this.code = code;
        this.titleRes = titleRes;
    }
}
