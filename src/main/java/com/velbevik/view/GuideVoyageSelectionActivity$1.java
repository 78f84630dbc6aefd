/*
 * Click handler for the save button: each click builds a new GuideVoyageSelectionActivity$2 for
 * the owning activity and calls execute() on it.
 */
package com.velbevik.view;

import android.view.View;

final class GuideVoyageSelectionActivity$1 implements View.OnClickListener
{
    final GuideVoyageSelectionActivity activity;
    
    GuideVoyageSelectionActivity$1(GuideVoyageSelectionActivity activity)
    {
            this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view)
    {
        new GuideVoyageSelectionActivity$2(activity).execute();
    }
}
