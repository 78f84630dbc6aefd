/*
 * When run, sets the fragment's trip toggle to checked, unless the toggle is null or the fragment
 * is gone.
 */
package com.velbevik.view.poi;

final class JClosure4
  implements Runnable
{
  final PoiDetailFragment fragment;

  JClosure4(PoiDetailFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void run()
  {
    if ((this.fragment.tripToggle != null) && (!this.fragment.isFragmentGone())) {
      this.fragment.tripToggle.setChecked(true);
    }
  }
}
