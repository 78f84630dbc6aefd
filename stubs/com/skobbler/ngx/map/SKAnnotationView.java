// Stand-in for com.skobbler.ngx.map.SKAnnotationView (Skobbler/Telenav maps SDK 2.x): the custom view an annotation
// is drawn with; keeps it.
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {
	private View view;

	public SKAnnotationView() {
	}

	public void setView(View view) {
		this.view = view;
	}
}
