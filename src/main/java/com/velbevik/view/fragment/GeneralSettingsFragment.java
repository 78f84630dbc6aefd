/*
 * Builds the general settings screen with three controls that save as soon as they change: a
 * two-button toggle for the distance unit, a currency navigator and a language navigator. Each
 * navigator shows its current item in a TextView, and a TextWatcher on that view saves the choice
 * whenever the text changes. A language change also switches the resource configuration locale,
 * rewrites the visible titles and asks a Reloadable parent fragment or activity to reload. The
 * lists built in onCreateView are cleared in onDestroy.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.component.DualToggle;
import com.velbevik.view.component.TextListNavigator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GeneralSettingsFragment extends BaseFragment {

	/**
	 * Filled from settings on each onCreateView; the navigator's position indexes into this list
	 * when the currency is saved.
	 */
	ArrayList<Currency2> currencies;
	private ArrayList<String> languages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_general_layout, container, false);
		
		currencies = getSettings().getCurrencies();
		// Kept parallel to languages: entry i of both lists comes from the same language code, so
		// a navigator position picks the matching Locale.
		final ArrayList<Locale> locales = new ArrayList<Locale>();
		ArrayList<String> languageCodes = getSettings().getLanguages();
		languages = new ArrayList<String>();

		for (String languageCode : languageCodes) {
			Locale locale = new Locale(languageCode);
			// Display names are given in the default locale, so a code such as de shows as German
			// under an English default.
			languages.add(locale.getDisplayLanguage());
			locales.add(locale);
		}
			
		//Distance:
		ToggleButton first = (ToggleButton) view.findViewById(R.id.firstTB);
		ToggleButton second = (ToggleButton) view.findViewById(R.id.secondTB);
		final DualToggle toggle = new DualToggle(first, second);
		
		Context appContext = getAppContext();

		toggle.setChecked(AppPreferences.usesMetricDistance(appContext));
		// Every touch event on the first button, not only a completed tap, stores true under
		// distance_unit_key; returning true reports the event as handled.
		toggle.setFirstTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				settings.setBoolPref("distance_unit_key", true);	
				return true;
			}
		});
		
		toggle.setSecondTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				settings.setBoolPref("distance_unit_key", false);
				return true;
			}
		});
		
		//Currency:
		Currency2 currentCurrency = AppPreferences.getCurrency(getSettings());
				
		// Stays 0, the first currency, when no currency is saved or none matches by code, which is
		// compared ignoring case.
		int currencyIndex = 0;
		if (currentCurrency != null) {
			for (Currency2 c : currencies) {
				if (c.code.equalsIgnoreCase(currentCurrency.code)) {
					currencyIndex = currencies.indexOf(c);
				}
			}
		}
		
		final TextView currentCurrencyTV = (TextView) view.findViewById(R.id.homeCurrencyTV);
		final View preBtn = (View) view.findViewById(R.id.previousHomeCurrencyBtn);
		final View nextBtn = (View) view.findViewById(R.id.nextHomeCurrencyBtn);
		final TextListNavigator<Currency2> currencyNavigator = new TextListNavigator<Currency2>(currencies, preBtn, nextBtn, currencyIndex, currentCurrencyTV){
					@Override
					protected int getActiveColor(Context context) {
						return AppUtils.getColor(context, R.color.TGDarkGreyColor);
					}
					@Override
					protected int getInactiveColor(Context context) {
						return AppUtils.getColor(context, R.color.TGLightGreyColor);
					}
		};
		
		// Fires on every text change of the currency view, including each navigator step; the
		// helper's number format and currency are reset to null before the new code is stored
		// under currencyKey.
		currentCurrencyTV.addTextChangedListener(new TextWatcher(){
			
			@Override
            public void afterTextChanged(Editable s) {
				PreferencesHelper.getInstance(getAppContext()).setNumberFormat((NumberFormat) null);
				PreferencesHelper.getInstance(getAppContext()).setCurrency((Currency2) null);
				settings.setStringPref("currencyKey", currencies.get(currencyNavigator.getPosition()).code);	
            }

			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
		});
		
		//Language:
		Context context = getAppContext();
		Locale currentLocale = AppPreferences.getLocale(context);
		String language = currentLocale.getLanguage();
		// Treats the Norwegian codes as one language, so the current locale is looked up under the
		// display name of no.
		boolean norskLanguageCodes = "nn".equalsIgnoreCase(language) || 
									 "nb_NO".equalsIgnoreCase(language) || 
									 "no".equalsIgnoreCase(language) || 
									 "nb".equalsIgnoreCase(language);
		String displayLanguage;
		if(norskLanguageCodes) {
			displayLanguage = new Locale("no").getDisplayLanguage();
		} else {
			displayLanguage = currentLocale.getDisplayLanguage();
		}
		
		// With no configured languages, the current one is shown on its own so the navigator has
		// an item.
		if (languages.isEmpty()) {
			languages.add(currentLocale.getDisplayLanguage());
		}
		final TextView currentLanguageTV = (TextView) view.findViewById(R.id.languageTV);
		// indexOf is -1 when the display name is not in the list; it is passed to the navigator
		// unchanged.
		final int indexOf = languages.indexOf(displayLanguage);
		
		final View preLanguageBtn = (View) view.findViewById(R.id.previousLanguageBtn);
		final View nextLanguageBtn = (View) view.findViewById(R.id.nextLanguageBtn);
		final TextListNavigator<String> languageNavigator = new TextListNavigator<String>(languages, preLanguageBtn, nextLanguageBtn, indexOf, currentLanguageTV){
					@Override
					protected int getActiveColor(Context context) {
						return AppUtils.getColor(getAppContext(), R.color.TGDarkGreyColor);
					}
					@Override
					protected int getInactiveColor(Context context) {
						return AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);
					}
		};
		currentLanguageTV.addTextChangedListener(new TextWatcher(){
			
			@Override
            public void afterTextChanged(Editable s) {
				
				int languageIndex = languageNavigator.getPosition();
				// Uses the same index as the languages list, because locales was built in parallel
				// with it above.
				final Locale languageLocale = locales.get(languageIndex);
				if (languageLocale != null) {
					String language = languageLocale.getLanguage();
					
					// Updating the resource configuration first makes the getString and setText
					// calls below resolve in the new language.
					Resources resources = getResources();
					Configuration config = resources.getConfiguration();
					config.locale = languageLocale;
					resources.updateConfiguration(config, resources.getDisplayMetrics());
					
					settings.changeLanguage(language, getAppContext());
					// Views already on screen keep their old text, so the titles and toggle labels
					// are set again here.
					TextView settingsTitle = (TextView) view.findViewById(R.id.homeCurrencyTitleTV);
					TextView languageTitle = (TextView) view.findViewById(R.id.languageTitleTV);
					TextView distanceUnitTitle = (TextView) view.findViewById(R.id.distanceUnitTV);
					
					settingsTitle.setText(R.string.Home_Currency);
					languageTitle.setText(R.string.Language);
					distanceUnitTitle.setText(R.string.Distance);
					toggle.setFirstText(getString(R.string.Kilometers));
					toggle.setSecondText(getString(R.string.Miles));
					
					// A Reloadable parent fragment takes precedence; the activity is reloaded only
					// when the parent is not Reloadable.
					if (getParentFragment() instanceof Reloadable) {
						((Reloadable) getParentFragment()).reload();
					} else if (getActivity() instanceof Reloadable) {
						((Reloadable) getActivity()).reload();
					}
				}
            }

			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
		});
		
		return view;
	}
	
	/**
	 * Empties and drops both lists built in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		currencies.clear();
		languages.clear();
		currencies = null;
		languages = null;
	}
}
