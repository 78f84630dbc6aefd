/*
 * Caches the views of one guide-edit row, looked up once when the row is inflated, together with
 * the code of the guide the row currently shows, which the adapter's click listeners read at click
 * time.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RemoveButtonTextView;

final class GuideVoyageEditViewHolder
{
    public GuideVoyageEditViewHolder(GuideVoyageEditActivity context, View row)
    {
    	this.context = context;
        this.photoView = (PositionImageView)row.findViewById(R.id.photoIV);
        this.titleView = (TextView)row.findViewById(R.id.poiTitleTV);
        // Clears the guide's data when tapped; the adapter shows it only on the selected row.
        this.deleteButton = (Button)row.findViewById(R.id.clearDataBtn);
        this.removeButton = (RemoveButtonTextView) row.findViewById(R.id.removeIV_ref);
        // A plain View that gets the same selection listener as removeButton.
        this.removeLayout = row.findViewById(R.id.removeIVRL);
    }
    
    // data
    public String code;
    
    // UI 
    public PositionImageView photoView;
    public final TextView titleView;
    public final Button deleteButton;
    final GuideVoyageEditActivity context;
    public RemoveButtonTextView removeButton;
	public View removeLayout;
}
