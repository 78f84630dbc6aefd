package com.velbevik.osm.views.overlays;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.LocatedItem;

/**
 * Fills the balloons that the map fragments show over their items.
 */
public final class BaseMapFragmentOverlays {

    private BaseMapFragmentOverlays() {
    }

    /**
     * Shows the name of a city area in the balloon view.
     *
     * @param item the city area
     * @param typeface the typeface of the name
     * @param balloon the balloon's view
     */
    public static void showCityAreaBalloon(LocatedItem item, Typeface typeface, View balloon) {
        if (item == null || balloon == null) {
            return;
        }
        TextView title = (TextView) balloon.findViewById(R.id.balloon_item_title);
        if (title != null) {
            title.setTypeface(typeface);
            title.setText(item.title);
        }
        balloon.setVisibility(View.VISIBLE);
    }
}
