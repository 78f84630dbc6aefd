/*
 * Holds a list row's name view, looked up once, and the id of the item bound to it.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class PoiViewHolder {
  public final TextView nameView;

  protected Integer poiId;

  public PoiViewHolder(final View row) {
    nameView = (TextView) row.findViewById(R.id.poiNameTV);

  }

}
