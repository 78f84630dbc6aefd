/*
 * Screen where the user sets trip dates, visit intensity, favorite options and accommodation, then
 * starts automatic itinerary planning. During setup, checkServices wires the views and switches
 * and reads the saved preferences. An AsyncTask reads the current trip plan and accommodation, and
 * a cursor loader fills the category list. A launch click shows a progress dialog and runs
 * loadItineraryTask on a new thread, which saves the chosen dates as the main trip and runs the
 * planner. It then posts uiUpdateTask back to the UI thread. Removing or updating that dialog sets
 * the planner's shared static cancelled flag, which uiUpdateTask checks before closing the screen.
 */
package com.velbevik.view.trip;

import android.app.Activity;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.time.BrowserMode;
import com.velbevik.metro.ItineraryPlanner;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.MapNavigationListener;
import com.velbevik.view.StartingPointDialog;
import com.velbevik.view.component.CheckChangeListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.BaseAlertDialogFragment;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.map.LocationSelectedListener;
import com.velbevik.view.fragment.map.MapPickerDialogFragment;
import com.velbevik.view.CursorLoaderBase;

import org.mapsforge.a.a.a_2;

import java.util.Calendar;

public class TripGeniusActivity extends AbstractMtripActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, OnClickListener, MapNavigationListener,
		CheckChangeListener, ItemSelectListener, LocationSelectedListener,
		BrowserCallbacks {

	TowDateFragment dateFragment;
	boolean canEdit;
	private LinearListView categoriesListView;
	private Runnable loadItineraryTask;
	View helperOnlyUseFavView;
	boolean onlyFavorites, hasAccommodation;
	TextView accommodationText;
	private TextView startPointText;
	SwitchButton onlyUsedFavoriteSwitch;

	private View separatorView, separatorFavView, favoriteTypeView;

	/**
	 * Fill the label depending on the progress status.
	 */
	private static void setIntensityLabel(TextView occText, int progress,
			int max) {
		// Splits the bar into thirds by integer division. With max 100, third is 33: progress 33
		// gives low, 50 gives middle (at most 66) and 67 gives high.
		int third = max / 3;

		if (progress <= third) {
			occText.setText(R.string.low);
		} else if (progress >= third && progress <= (third * 2)) {
			occText.setText(R.string.middle);
		} else {
			occText.setText(R.string.high);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The null check covers loads that finish after onDestroy has cleared the list field.
		if (!isFinishing() && categoriesListView != null) {
			if (data == null) {
				categoriesListView.setAdapter(null);
			} else {
				categoriesListView.setAdapter(new TripGeniusAdapter(this, data));
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoaderBase(this) {
			@Override
			public Cursor loadInBackground() {
				// Returns null instead of throwing when the category query fails, and
				// onLoadFinished then clears the adapter.
				return loadCursor();
			}

			@Override
			public Cursor loadCursor() {
				Cursor cursor = null;

				try {
					cursor = getGuideDao().getGeniusCategories();
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

				return cursor;
			}
		};
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (categoriesListView != null) {
			categoriesListView.setAdapter(null);
		}
	}

	/**
	 * Launches the genius task or opens the starting point chooser.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.launchBtn:
			
			// Planning starts only when showUpgradeDialog returns false. The prompt's string id is
			// passed as the dialog's message id so that onItemRemoved and onItemUpdate can
			// recognise this dialog and flag cancellation.
			if (!showUpgradeDialog()) {
				ActivityNavigator.getInstance().showInfoDialog(getSupportFragmentManager(),
						getString(R.string.Cancel),
						getString(R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary),
						R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary);
				// The planning work runs on a plain thread, so it must not touch views directly.
				// It reports back through runOnUiThread.
				new Thread(loadItineraryTask).start();
			}
			break;

		case R.id.selectedStartingPointBtn:
			StartingPointDialog.newInstance(getSupportFragmentManager());
			break;
		}
	}

	/**
	 * Runs on the UI thread after planning succeeds. It closes the progress dialog and, unless the
	 * user cancelled, either reopens the trip in browser mode or returns RESULT_OK to the caller.
	 */
	Runnable uiUpdateTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				BaseAlertDialogFragment.dismissProgress(getSupportFragmentManager());
				
				if (!ItineraryPlanner.cancelled) {
					validate("Itinerary", "create", "Genius", true);
					
					// The accommodation browser mode is set when the accommodation was chosen from
					// this screen. It is cleared before navigating so that it does not carry over
					// to later screens.
					if (AppConfig.getInstance().browserMode == BrowserMode.ACCOMODATION_GENIUS) {
						AppConfig.getInstance().browserMode = null;
						ActivityNavigator.getInstance().openTripByMode(TripGeniusActivity.this, true);
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Id 0 matches the initLoader call at the end of checkServices.
		getSupportLoaderManager().destroyLoader(0);

		// Fields are nulled here, which is why the AsyncTask result handler and the loader
		// callbacks check them for null before use.
		dateFragment = null;
		loadItineraryTask = null;
		categoriesListView = null;
		separatorView = null;
		uiUpdateTask = null;
		separatorFavView = null;
		favoriteTypeView = null;
		accommodationText = null;
		onlyUsedFavoriteSwitch = null;
		helperOnlyUseFavView = null;
		startPointText = null;
		startLocation = null;
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);

		setContentView(R.layout.trip_genius_activity);

		getGuideDao();

		loadItineraryTask = new Runnable() {
			@Override
			public void run() {
				try {					
					// Mode is 2 when only favorites are used. Otherwise it is the stored favorites
					// switch value, 1 for on and 0 for off, defaulting to 1.
					int mode = onlyFavorites ? 2 : AppPreferences
							.readIntPref(getApplicationContext(), "U_DO_INCLUDE_FAVORITES", 1);
					a_2 point = null;
					// A null startLocation leaves point null. This happens when the accommodation
					// or no explicit place was chosen as the start.
					if(startLocation != null) {
						point = new a_2(startLocation);
					}

					// the planner counts days from the trip's start: the picked dates become the trip's, as its settings save them
					ContentPeriod period = getGuideDao().getTripPlan();
					Calendar cal = Calendar.getInstance();
					// Each picked date is cut to the start of its day and passed through
					// convertTimezone before it is stored on the period.
					cal.setTime(Utils.startOfDay(dateFragment.getArrivalMillis()));
					period.setStartMillis(Utils.convertTimezone(cal.getTimeInMillis(), false));
					cal.setTime(Utils.startOfDay(dateFragment.getDepartureMillis()));
					period.setEndMillis(Utils.convertTimezone(cal.getTimeInMillis(), false));
					// The period is marked as the active main trip and timestamped before it is
					// saved.
					period.isActive = true;
					period.isMain = true;
					period.lastUpdate = System.currentTimeMillis();
					guideDao.saveTrip(period, true);
					int accommodationPOI = guideDao.getAccommodationAttractionId();
					// An id of 0 or below means there is no accommodation, so nothing is added to
					// the trip days.
					if (accommodationPOI > 0) {
						guideDao.addToAllDays(accommodationPOI, (ActionCallback) null);
					}
					// Visits beyond the new length are removed. With start and end three days
					// apart, visits after day 4 are deleted.
					guideDao.deleteVisitsAfterDay(Utils.daysBetween(period.getStartMillis(), period.getEndMillis()) + 1, period.id);

					// The planner is constructed for its effect, and no reference to it is kept.
					new ItineraryPlanner(getApplicationContext(), guideDao,
							dateFragment.getArrivalMillis(),
							dateFragment.getDepartureMillis(), mode);
				} catch (Exception e) {
					AppUtils.logException(e, false);
					// On failure only the progress dialog is dismissed and the screen stays open.
					// The return skips uiUpdateTask.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								BaseAlertDialogFragment.dismissProgress(getSupportFragmentManager());
							}
						}
					});
					return;
				}

				runOnUiThread(uiUpdateTask);
			}
		};

		separatorView = findViewById(R.id.separatorLL);
		separatorFavView = findViewById(R.id.separatorLLFav);
		favoriteTypeView = findViewById(R.id.favoriteTypeLL);

		findViewById(R.id.launchBtn).setOnClickListener(this);

		categoriesListView = (LinearListView) findViewById(R.id.categoriesPrefLV);
		accommodationText = (TextView) findViewById(R.id.selectedAccommodationTV);

		dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(
				R.id.dateFragment);

		PreferencesHelper preferences = PreferencesHelper.getInstance(getApplicationContext());

		// The accommodation row is shown only when either accommodation option is enabled in
		// preferences.
		hasAccommodation = preferences.accommodationGuideEnabled || preferences.myAccommodationGuideEnabled;

		if (!hasAccommodation) {
			hideAccommodation();
		} else {
			findViewById(R.id.selectedAccommodationBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.getInstance().showTripFragmentDialog(getSupportFragmentManager());
				}
			});
		}

		// The category list and favorite views are hidden when only favorites are used.
		categoriesListView.setVisibility(onlyFavorites ? View.GONE : View.VISIBLE);
		separatorFavView.setVisibility(onlyFavorites ? View.GONE : View.VISIBLE);
		favoriteTypeView.setVisibility(onlyFavorites ? View.GONE : View.VISIBLE);

		SwitchButton segSwitch = (SwitchButton) findViewById(R.id.favoriteSB);
		// The switch shows on for a stored value of 1, including the default when nothing is
		// stored.
		segSwitch.setChecked(AppPreferences.readIntPref(getApplicationContext(),
				"U_DO_INCLUDE_FAVORITES", 1) == 1);
		segSwitch.setOnCheckedChangeListener(this);

		// override
		segSwitch = (SwitchButton) findViewById(R.id.overwriteVisitSB);
		segSwitch.setChecked(AppPreferences.readIntPref(getApplicationContext(),
				"U_DO_REGENERATE", 1) == 1);
		segSwitch.setOnCheckedChangeListener(this);

		// use only fav
		onlyUsedFavoriteSwitch = (SwitchButton) findViewById(R.id.onlyUsedFavorite);
		onlyUsedFavoriteSwitch.setOnCheckedChangeListener(this);

		helperOnlyUseFavView = findViewById(R.id.helperOnlyUseFav);

		// start point
		findViewById(R.id.selectedStartingPointBtn).setVisibility(View.GONE);
		findViewById(R.id.separatorLLStartingPoinTrue).setVisibility(View.GONE);

		// intensity
		final TextView view = (TextView) findViewById(R.id.visitIntensityValueTV);

		// Used as the minimum intensity when the resource string cannot be parsed as a number.
		double min = 0.85;

		try {
			min = Double.valueOf(getString(R.string.mtrip_min_do_intensity));
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		final double minIntensityValue = min;
		float val = AppPreferences.readFloatPref(getApplicationContext(), "U_DO_INTENSITY", 1);
		SeekBar bar = (SeekBar) findViewById(R.id.visitIntensitySB);
		// 120 steps of the bar make one intensity unit above the minimum
		bar.setProgress((int) ((val - min) * 120));

		final int max = bar.getMax();

		setIntensityLabel(view, bar.getProgress(), max);

		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Inverts the mapping used at setup: progress 60 stores 0.85 + 60 / 120 = 1.35.
				// The value is written only when the drag ends, while the label updates on every
				// change.
				AppPreferences.writeFloatPref(getApplicationContext(), "U_DO_INTENSITY",
						(float) (minIntensityValue + (((double) seekBar.getProgress()) / 120)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setIntensityLabel(view, progress, max);
			}
		});

		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				return loadTripInfo();
			}

			private Object[] loadTripInfo() {
				try {
					// canEdit and onlyFavorites are written here on the background thread and read
					// in onPostExecute and by the planning worker.
					canEdit = getGuideDao().hasGeniusFavorites();
					// Only-favorites mode is used only when it was saved as on and there are
					// favorites to plan from.
					onlyFavorites = appSettings.getBoolPrefDefaultFalse("KY_IS_ONLY_FAV") && canEdit;
					ContentPeriod period = getGuideDao().getTripPlan();
					if (period != null) {
						if (hasAccommodation) {
							PointOfInterest2 accomodation = guideDao
									.loadCurrentAccommodation();
							if (accomodation != null) {
								// The result holds the trip's start and end days, plus the
								// accommodation name when one is set. A null result means there is
								// no plan or the read failed.
								return new Object[] { period.getStartDay(), period.getEndDay(),
										accomodation.name };
							}
						}
						return new Object[] { period.getStartDay(), period.getEndDay() };
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);

				// All view fields are checked because the task can finish after onDestroy has
				// nulled them.
				if (result != null && !isFinishing() && onlyUsedFavoriteSwitch != null
						&& helperOnlyUseFavView != null && dateFragment != null
						&& accommodationText != null) {
					try {

						onlyUsedFavoriteSwitch.setChecked(onlyFavorites);
						onlyUsedFavoriteSwitch.setEnabled(canEdit);
						helperOnlyUseFavView.setEnabled(canEdit);
						// Both day values are converted through toString into Long before being
						// shown in the date picker.
						dateFragment.showDates(Long.valueOf(result[0].toString()),
								Long.valueOf(result[1].toString()), getApplicationContext());

						if (hasAccommodation) {
							// A known accommodation name is shown and the chooser button is
							// hidden. Otherwise the user is prompted to specify one.
							if (result.length == 3 && !AppUtils.isNullOrEmpty(result[2].toString())) {
								accommodationText.setText(result[2].toString());
								hideAccommodation();
							} else {
								accommodationText.setText(getString(R.string.Specify_your_accommodation));
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
				}
			}
		}.execute();

		// Started last, after categoriesListView is assigned, so that onLoadFinished can attach
		// the adapter.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	final void hideAccommodation() {
		findViewById(R.id.separatorLLAccoTrue).setVisibility(View.GONE);
		findViewById(R.id.selectedAccommodationBtn).setVisibility(View.GONE);
	}


	@Override
	public void onMapPointSelected(int latE6, int lonE6) {
		// update selected location
		ActivityNavigator navigator = ActivityNavigator.getInstance();
		// Opens the add-place screen at the picked coordinates, given in microdegrees as the E6
		// parameter names show.
		navigator.openAddPoi(-1, latE6, lonE6, R.string.Private_Place, this, true, -1, false);
	}

	@Override
	public void onItemSelected(int requestCode, int objectId) {
		// Only selections made with request code 1040 are handled. Other codes and ids are
		// ignored.
		if (requestCode == 1040) {
			switch (objectId) {
			case 900000:
			case 12111111:
				// When accommodations exist, the browser opens in accommodation mode, which
				// uiUpdateTask later recognises. Otherwise the add-place screen is opened instead.
				if (guideDao.hasAccommodations()) {
					GuideLauncher.openActivity(900000, this, true, BrowserMode.ACCOMODATION_GENIUS);
				} else {
					ActivityNavigator navigator = ActivityNavigator.getInstance();
					navigator.openAddPoi(-1, 102, 900000,
							R.string.Private_Place, this, true, -1, false);
				}
				break;
			case 12111112:
				EditNameDialog.newInstance(900000).show(getSupportFragmentManager(),
						"fragment_edit_name3");
				break;
			case 12111113:
				GuideLauncher.openActivity(900001, this, false,
						BrowserMode.ACCOMODATION_GENIUS);
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView != null) {
			switch (buttonView.getId()) {
			// Saves the regenerate choice as 1 or 0.
			case R.id.overwriteVisitSB:
				AppPreferences.writeIntPref(
						getApplicationContext(),
						"U_DO_REGENERATE",
						isChecked ? 1 : 0);
				break;

			// Hides the category list and its separators, saves the choice, and updates
			// onlyFavorites, which the planning worker reads when choosing its mode.
			case R.id.onlyUsedFavorite:
				separatorView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				separatorFavView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				favoriteTypeView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				appSettings.setBoolPref("KY_IS_ONLY_FAV", isChecked);
				onlyFavorites = isChecked;
				categoriesListView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				break;

			// Saves the value that the planning worker reads as its mode when only-favorites mode
			// is off.
			case R.id.favoriteSB:
				AppPreferences.writeIntPref(getApplicationContext(), "U_DO_INCLUDE_FAVORITES",
						isChecked ? 1 : 0);
				break;
			}
		}
	}

	@Override
	public void onAccommodationLocated() {
		if (!isFinishing()) {
			// Clearing startLocation makes the planning worker pass no explicit start point.
			startLocation = null;
			if(startPointText != null) {
				startPointText.setText(R.string.Start_from_accommodation);	
			}
		}
	}

	@Override
	public void onCurrentLocationSelected(Location location) {
		if (!isFinishing()) {
			// The selected device location is stored and later used by the planning worker to
			// build its start point.
			startLocation = location;
			if(startPointText != null) {
				startPointText.setText(R.string.Start_from_current_location);
			}
		}
	}

	@Override
	public void onLocateOnMap() {
		if (!isFinishing()) {
			startLocation = null;
			if(startPointText != null) {
				startPointText.setText("");
			}
			// Any previous start is cleared until onLocationSelected supplies the picked
			// coordinates.
			MapPickerDialogFragment.show(getSupportFragmentManager());
		}
	}

	/**
	 * Written by the start-point callbacks on the UI thread and read by the planning worker
	 * thread.
	 */
	Location startLocation;
	
	@Override
	public void onLocationSelected(double latitude, double longitude) {
		// A new Location is built from the picked coordinates and the start label is updated to a
		// custom location.
		startLocation = new Location("gps");
		startLocation.setLatitude(latitude);
		startLocation.setLongitude(longitude);
		if(startPointText != null) {
			startPointText.setText(R.string.Start_from_custom_location);
		}
	}

	@Override
	public void handleBack() {
		// Returns RESULT_CANCELED, while a successful plan returns RESULT_OK from uiUpdateTask.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onItemRemoved(int messageID) {
		super.onItemRemoved(messageID);

		// Removing the progress dialog sets the planner's static cancelled flag, so uiUpdateTask
		// neither navigates nor finishes.
		if (messageID == R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary) {
			ItineraryPlanner.cancelled = true;
		}
	}

	@Override
	public void onItemUpdate(int messageID, String message) {
		super.onItemUpdate(messageID, message);

		// An update to the progress dialog also sets the cancelled flag, in the same way as its
		// removal.
		if (messageID == R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary) {
			ItineraryPlanner.cancelled = true;
		}
	}
}
