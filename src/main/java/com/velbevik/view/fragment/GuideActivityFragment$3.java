/*
 * Restores a scroll position saved in onDestroy once the subject list has reloaded, then deletes
 * the saved value so it is applied only once.
 */
package com.velbevik.view.fragment;

final class GuideActivityFragment$3
  implements Runnable
{
  final GuideActivityFragment fragment;

  @Override
  public final void run()
  {
    // The runnable is posted, so the fragment may already be destroyed when it runs.
    if ( this.fragment.isFragmentGone() || this.fragment.scrollView == null || this.fragment.settings == null) {
      return;
    }
    
    this.fragment.scrollView.scrollTo(0, this.fragment.settings.getIntOrZero("KY_KEY_SCROLL_STATE"));
    this.fragment.settings.removePref("KY_KEY_SCROLL_STATE");
  }

  
  GuideActivityFragment$3(GuideActivityFragment fragment)
  {
    this.fragment = fragment;
  }
}
