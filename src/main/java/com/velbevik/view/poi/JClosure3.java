/*
 * Checks the fragment's trip toggle when run, skipping the call if the toggle is null or the
 * fragment is gone.
 */
package com.velbevik.view.poi;

final class JClosure3
  implements Runnable
{
  final PoiDetailFragment fragment;

  JClosure3(PoiDetailFragment fragment)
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
