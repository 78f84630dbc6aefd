/*
 * Marker subtype of OsmTag; picker rows of this type act as headers and yield no selection.
 */
package com.velbevik.view.fragment;

import com.velbevik.osm.geo.OsmTag;

public final class SectionHeaderItem extends OsmTag {
}
