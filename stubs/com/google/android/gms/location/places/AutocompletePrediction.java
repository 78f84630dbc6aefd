// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (Google Play services Places).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
	String getPlaceId();

	CharSequence getPrimaryText(CharacterStyle matchStyle);

	CharSequence getSecondaryText(CharacterStyle matchStyle);
}
