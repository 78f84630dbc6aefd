package com.velbevik.osm.views.overlay;

/**
 * The balloon shown over a tapped map item: a marker whose drawable is the balloon of the item, and
 * which reacts when the balloon itself is tapped.
 *
 * @param <T> the item type
 */
public abstract class BalloonOverlayItem<T extends org.mapsforge.a.a.a_2> extends MarkerOverlay<T> {

    public BalloonOverlayItem(T item) {
        super(item);
    }

    /** The balloon was tapped; @return true when the tap was handled */
    public abstract boolean onTap();

    /** The overlay's tap on the balloon (SingleItemOverlay asks its item isReady() on a tap): hands it to onTap(). */
    @Override
    public boolean isReady() {
        return this.item != null && onTap();
    }
}
