/*
 * Compound view that inflates the airline field layout into itself when built from XML attributes,
 * so the layout's children become this LinearLayout's own.
 */
package com.velbevik.view.fragment.flight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;

public class AirlineFieldView extends LinearLayout {

	public AirlineFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.airline_field_view_layout, this, true);
	}
}
