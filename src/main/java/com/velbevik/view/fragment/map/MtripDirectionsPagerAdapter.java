/*
 * Supplies one directions banner page per route step to a ViewPager. Each page is inflated from
 * the banner layout and filled from the step at its position. It is then added to the container
 * and returned as its own page key, so isViewFromObject is an identity check and destroyItem
 * removes that same view. Texts depend on the routing fragment's host context and map data.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.RouteStep;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;

import java.util.List;

public final class MtripDirectionsPagerAdapter extends PagerAdapter {
  final MapViewMtripRoutingFragment fragment;
  final List<RouteStep> steps;
  /**
   * Created lazily from the first container's context and reused for every later page.
   */
  LayoutInflater inflater;

  public MtripDirectionsPagerAdapter(final MapViewMtripRoutingFragment f,
      final List steps) {
    super();
    this.fragment = f;
    this.steps = steps;
  }

  public RouteStep getItem(final int position) {
    return steps.get(position);
  }

  @Override
  public int getCount() {
    return this.steps.size();
  }

  @Override
  public Object instantiateItem(final ViewGroup _container, final int position) {
    if (this.inflater == null)
      this.inflater = (LayoutInflater) _container.getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View directionsRow = this.inflater.inflate(
        R.layout.directions_banner, _container, false);

    final DirectionRowViews directionRowViews = new DirectionRowViews(
        directionsRow);
    final RouteStep route = this.steps.get(position);

    // The step's text is built from host context and map data, and every literal "()" is removed
    // before display.
    final String turnText = route.buildText(this.fragment.getHostContext(),
        this.fragment.getMapData());
    directionRowViews.directionsInstructionsView.setText(turnText.replace(
        "()", ""));
    String distanceToText = "";
    // Distances under 0.1 yield empty text, which hides the distance view below. For example, 0.05
    // hides it, while 0.1 is formatted using the metric or imperial preference.
    if (route.distance < 0.1)
      distanceToText = "";
    else {
      final Context context = this.fragment.getHostContext();
      distanceToText = GeoUtils.formatDistance(context, route.distance,
          AppPreferences.usesMetricDistance(context));
    }

    if (null == distanceToText || distanceToText.length() <= 0)
      directionRowViews.distanceView.setVisibility(View.GONE);
    else {
      directionRowViews.distanceView.setVisibility(View.VISIBLE);
      directionRowViews.distanceView.setText(distanceToText);
    }

    directionRowViews.directionText.setText(route.getTurnCode());
    directionRowViews.latitude = route.point.getLatitude();
    directionRowViews.longitude = route.point.getLongitude();
    // The row was inflated with attachToRoot false, so it must be added to the container here.
    _container.addView(directionsRow);
    return directionsRow;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position,
      final Object object) {
    container.removeView((LinearLayout) object);
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    return view == object;
  }

}
