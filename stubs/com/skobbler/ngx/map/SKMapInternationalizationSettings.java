// Stand-in for com.skobbler.ngx.map.SKMapInternationalizationSettings (Skobbler/Telenav maps SDK 2.x): keeps the
// label languages and options it is given.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKMaps.SKLanguage;

public class SKMapInternationalizationSettings {
	private SKLanguage primaryLanguage = SKLanguage.LANGUAGE_LOCAL;
	private SKLanguage fallbackLanguage = SKLanguage.LANGUAGE_LOCAL;
	private SKMapInternationalizationOption firstLabelOption = SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL;
	private SKMapInternationalizationOption secondLabelOption = SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL;
	private boolean showBothLabels;

	public SKMapInternationalizationSettings() {
	}

	public void setPrimaryLanguage(SKLanguage primaryLanguage) {
		this.primaryLanguage = primaryLanguage;
	}

	public void setFallbackLanguage(SKLanguage fallbackLanguage) {
		this.fallbackLanguage = fallbackLanguage;
	}

	public void setFirstLabelOption(SKMapInternationalizationOption firstLabelOption) {
		this.firstLabelOption = firstLabelOption;
	}

	public void setSecondLabelOption(SKMapInternationalizationOption secondLabelOption) {
		this.secondLabelOption = secondLabelOption;
	}

	public void setShowBothLabels(boolean showBothLabels) {
		this.showBothLabels = showBothLabels;
	}

	public enum SKMapInternationalizationOption {
		MAP_INTERNATIONALIZATION_OPTION_LOCAL, MAP_INTERNATIONALIZATION_OPTION_INTL
	}
}
