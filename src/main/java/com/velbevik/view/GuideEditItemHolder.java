/*
 * Caches the child views of one editable guide row, so the adapter looks them up only once per
 * inflated view. It also carries per-row state: code is the guide's short name read by the row's
 * click listeners, and selected is copied from the guide's free-period flag on each bind.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RemoveButtonTextView;

final class GuideEditItemHolder {

	public PositionImageView photo;
	public final TextView title;
	public final Button clearButton;
	public RemoveButtonTextView removeButton;
	public View removeLayout;
	public String code;
	public boolean selected;
	
	final GuideIAMtripEditActivity activity;
	
	public GuideEditItemHolder(GuideIAMtripEditActivity activity, View view) {
		this.activity = activity;
        this.photo = (PositionImageView) view.findViewById(R.id.photoIV);
        this.title = (TextView) view.findViewById(R.id.poiTitleTV);
        this.clearButton = (Button) view.findViewById(R.id.clearDataBtn);
        this.removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);
        this.removeLayout = view.findViewById(R.id.removeIVRL);
	}
    
}
