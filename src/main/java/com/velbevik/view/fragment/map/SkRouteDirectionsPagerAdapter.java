/*
 * Supplies one directions banner page per routing advice to a ViewPager, guessing each page's turn
 * when the advice carries no instruction type. Pages are inflated from the banner layout into a
 * DirectionViewHolder and given the formatted distance, street name and coordinates. Each page is
 * then added to the container and returned as its own key. Turn icons and texts come from
 * RouteStep.turnCode and TurnTextBuilder. The turn type is taken from the advice itself or
 * resolved by TurnDirectionResolver from bearings to neighbouring points.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.metro.TurnDirectionResolver;
import com.velbevik.storage.RouteStep;
import com.velbevik.storage.TurnTextBuilder;
import com.velbevik.time.InstructionType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKRouteAdvice;

import java.util.List;

public final class SkRouteDirectionsPagerAdapter extends PagerAdapter {
  final MapViewSKRoutingFragment fragment;
  final List<SKRouteAdvice> advices;
  /**
   * Created lazily from the first container's context and reused for every later page.
   */
  LayoutInflater inflater;

  public SkRouteDirectionsPagerAdapter(final MapViewSKRoutingFragment f,
      final List advices) {
    super();
    this.fragment = f;
    this.advices = advices;
  }

  public final SKRouteAdvice getItem(final int position) {
    return this.advices.get(position);
  }

  @Override
  public int getCount() {
    return this.advices.size();
  }

  @Override
  public boolean isViewFromObject(final View view, final Object o) {
    return view == o;
  }

  @Override
  public Object instantiateItem(final ViewGroup _container, final int position) {
    if (this.inflater == null)
      this.inflater = (LayoutInflater) _container.getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View directionsRow = this.inflater.inflate(
        R.layout.directions_banner, _container, false);

    final DirectionViewHolder directionRowViews = new DirectionViewHolder(
        directionsRow);
    final SKRouteAdvice advice = this.advices.get(position);

    // Unlike the step adapter, this one always formats and sets the distance, with no minimum
    // below which it is hidden.
    directionRowViews.distanceText.setText(GeoUtils.formatDistance(
        this.fragment.getHostContext(), advice.getDistanceToAdvice(),
        AppPreferences.usesMetricDistance(this.fragment.getHostContext())));

    directionRowViews.instructionsText.setText(advice.getStreetName());
    final SKCoordinate coor = advice.getAdvicePosition();
    directionRowViews.latitude = coor.getLatitude();
    directionRowViews.longitude = coor.getLongitude();

    // turn direction guess strategy: calculate direction from current position, position-1 and position+1

    final int max = getCount();
    // hasStart means a previous advice exists and hasEnd a following one; for example, with three
    // advices only position 1 has both.
    final boolean hasStart = position - 1 >= 0 && position - 1 < max;
    final boolean hasEnd = position + 1 < max;

    // Advices that are model RouteSteps carry their own instruction type, which is used directly
    // instead of guessing.
    if (advice instanceof com.velbevik.model.RouteStep) {
      directionRowViews.instructionsText.setText(advice.getStreetName());
      directionRowViews.directionText.setText(RouteStep
          .turnCode(((com.velbevik.model.RouteStep) advice).instructionType));
    } else if (hasStart && hasEnd) {
      final SKRouteAdvice prevAdvice = this.advices.get(position - 1);
      final SKRouteAdvice nextAdvice = this.advices.get(position + 1);
      // When the next advice is a model RouteStep, this one is shown as continue rather than
      // guessed.
      if (nextAdvice instanceof com.velbevik.model.RouteStep) {
        final InstructionType action = InstructionType.CONTINUE;

        directionRowViews.instructionsText.setText(TurnTextBuilder
            .buildInstructionText(this.fragment.getHostContext(), action,
                advice.getStreetName()));
        directionRowViews.directionText.setText(RouteStep.turnCode(action));
      } else {
        // Compares the bearing from this point to the previous advice with the bearing from the
        // next advice to this point. For example, with three advices, position 1 uses advices 0
        // and 2.
        final InstructionType action = TurnDirectionResolver.resolveTurnType(
            GeoUtils.bearingBetween(coor, prevAdvice.getAdvicePosition()),
            GeoUtils.bearingBetween(nextAdvice.getAdvicePosition(), coor));

        directionRowViews.instructionsText.setText(TurnTextBuilder
            .buildInstructionText(this.fragment.getHostContext(), action,
                advice.getStreetName()));
        directionRowViews.directionText.setText(RouteStep.turnCode(action));
      }
    } else if (position == max - 1) {
      final InstructionType action = InstructionType.CONTINUE;
      directionRowViews.instructionsText.setText(TurnTextBuilder
          .buildInstructionText(this.fragment.getHostContext(), action,
              advice.getStreetName()));
      directionRowViews.directionText.setText(RouteStep.turnCode(action));
    } else if (position == 0) {
      // The first advice has no predecessor, so the fragment's start point is used as the previous
      // position when computing the bearing.
      final InstructionType action = TurnDirectionResolver.resolveTurnType(
          GeoUtils.bearingBetween(coor, this.fragment.getStartPoint()),
          GeoUtils.bearingBetween(this.advices.get(position + 1)
              .getAdvicePosition(), coor));
      directionRowViews.instructionsText.setText(TurnTextBuilder
          .buildInstructionText(this.fragment.getHostContext(), action,
              advice.getStreetName()));
      directionRowViews.directionText.setText(RouteStep.turnCode(action));
    } else {
      directionRowViews.instructionsText.setText(advice.getStreetName());
      directionRowViews.directionText.setText("");
    }

    // The row was inflated with attachToRoot false, so the page is added to the container here.
    _container.addView(directionsRow);
    return directionsRow;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position,
      final Object object) {
    container.removeView((LinearLayout) object);
  }

}
