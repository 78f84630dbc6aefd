/*
 * Holds the views of one guide-selection row, found once at inflation, plus the guide code the row
 * currently shows, which the toggle listener reads.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;

final class GuideVoyageSelectionViewHolder
{
    public GuideVoyageSelectionViewHolder(GuideVoyageSelectionActivity context, View row)
    {
    	this.activity = context;
        this.titleView = (TextView)row.findViewById(R.id.titleNameTV);
        this.photoView = (ImageView)row.findViewById(R.id.photoIV);
        
        // Sets the photo to a third of the screen height stored in preferences; for example 1920
        // gives 640 pixels. This requires the view to already have layout params from inflation.
        this.photoView.getLayoutParams().height = AppPreferences.getInstance(row.getContext()).screenHeight/3;
        this.addToggle = (ToggleButton)row.findViewById(R.id.addGuideBtn);
    }
    
    // data
    public String code;
    
    // UI
    public final TextView titleView;
    public final ImageView photoView;
    
    ToggleButton addToggle;
    
    final GuideVoyageSelectionActivity activity;
}
