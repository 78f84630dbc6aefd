/*
 * Hosts the journal list fragment and routes the ways of starting a new journal entry. The add
 * button clears the list selection, sets the "PREF_IS_NEW_JOURNAL" flag and opens a mode dialog,
 * whose choice comes back through onItemSelected and leads to the subject picker, a blank note
 * editor, the gallery or the camera. Gallery and camera results return through onActivityResult
 * and are imported on a background task, which saves an entry at the last cached location, reloads
 * the list and opens the editor. The flag is set true on each creation path and reset to false
 * only in openJournal.
 */
package com.velbevik.view.journal;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.MapMarker;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.EditModeListener;
import com.velbevik.view.fragment.GuideTripJournalMainFragment;
import com.velbevik.view.fragment.SubjectPickerDialog;
import com.velbevik.view.fragment.SubjectPickerListener;
import com.velbevik.view.fragment.ToolBarFragment;

import java.io.File;

/**
 * This activity hosts the Journal list fragment. It allows to create new entries (journals).
 */
public class GuideTripJournalMainActivity extends AbstractMtripActivity implements ItemSelectListener, EditModeListener, SubjectPickerListener {

	private View topBanner;

	private View addJournalButton;
	GuideTripJournalMainFragment journalFragment;

	@Override
	protected final ImageLoader createComponentHelper() {
		// The helper is built once and reused, so later calls return the same instance with its
		// placeholder already hidden.
		if (componentHelper == null) {
			componentHelper = new ImageLoader();
			// hide place holder
			componentHelper.setPlaceholderVisibility(View.GONE);
		}
		return componentHelper;
	}

	@Override
	public final void handleBack() {
		// Back always goes to the exploration map instead of the previous screen.
		ActivityNavigator.getInstance().openExplorationMap(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling these lets setEditMode and onPostExecute detect a torn-down screen through their
		// null checks.
		journalFragment = null;
		topBanner = null;
		addJournalButton = null;
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.guide_trip_journal_main_activity);

		topBanner = findViewById(R.id.topBanner);
		addJournalButton = findViewById(R.id.addNewJournalBtn);
		addJournalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// journalFragment is only assigned at the end of checkServices, so this listener
				// relies on clicks arriving after setup.
				journalFragment.resetSelection();
				AppPreferences.getInstance(getApplicationContext()).setBoolPref("PREF_IS_NEW_JOURNAL", true);
				ActivityNavigator.getInstance().openTripJournalByModeDialog(GuideTripJournalMainActivity.this);
			}
		});

		ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		// Marks the share tab as the active one in the toolbar.
		toolBarFragment.selectTab(R.id.shareRL);

		journalFragment = (GuideTripJournalMainFragment) getSupportFragmentManager().findFragmentById(R.id.guideTripJournalMainFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
		// Only RESULT_OK is handled; cancelled or other results leave the list as it is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// picture chooser (gallery)
			case 81:
				// The gallery result carries the picked image as the intent's data URI; a null
				// intent is ignored.
				if (extras != null) {
					AppPreferences.getInstance(getApplicationContext()).setBoolPref("PREF_IS_NEW_JOURNAL", true);
					// we have a picture to import
					importPhoto(extras.getData());
				}
				break;
			// picture taker (camera)
			case 84:
				AppPreferences.getInstance(getApplicationContext()).setBoolPref("PREF_IS_NEW_JOURNAL", true);
				// The image path is read from the "C_IMAGE_FILE_NAME_" preference and turned into
				// a file URI for import.
				Uri fromFile = Uri.fromFile(new File(appSettings.getStringPref("C_IMAGE_FILE_NAME_")));
				importPhoto(fromFile);
				break;
			// journal select
			case 249:
				// A missing id falls back to -1, which openJournal treats as invalid and restarts.
				openJournal(extras.getIntExtra("KY_ID_JOURNAL", -1));
				break;
			default:
				// refresh journal list
				if (journalFragment != null) {
					// Any other successful request code just refreshes the list.
					journalFragment.reload();
				}
				break;
			}
			break;
		}

	}

	/**
	 * This AsyncTask imports a new photo
	 * 
	 * @param uri
	 *            photo uri
	 */
	private void importPhoto(final Uri uri) {

		/**
		 * This AsyncTask imports a new photo
		 */
		new AsyncTask<Void, Void, MapMarker>() {

			/**
			 * Mini wait message
			 */
			@Override
			protected final void onPreExecute() {
				if (!isFinishing()) {
					// Message 93 stays up while the entry is created and is cleared by
					// notifyProgress(93) in onPostExecute.
					sendHandlerMessage(93);
				}
			}

			/**
			 * Creates the new entry
			 */
			@Override
			protected final MapMarker doInBackground(Void... params) {
				return createJournal();
			}

			/**
			 * Create the new entry
			 */
			private MapMarker createJournal() {
				// Any exception during the delay, creation or save leaves the result null, which
				// onPostExecute treats as failure.
				MapMarker entry = null;
				try {
					// short delay before creating the entry
					Thread.sleep(1500);
					// create our new entry
					entry = new MapMarker(1);
					entry.source = Utils.randomLocalImageName();
					Location location = LastLocationCache.getInstance().getLastLocation();
					// With no cached location the entry keeps its default coordinates.
					if (location != null) {
						entry.setLatitude(location.getLatitude());
						entry.setLongitude(location.getLongitude());
					}
					// Persists the entry together with the photo URI it was created from.
					getTripDao().saveEntry(entry, uri, getApplicationContext(), GuideTripJournalMainActivity.this, getGuideDao());
				} catch (Exception e) {
					entry = null;
				}
				return entry;
			}

			/**
			 * Update UI
			 */
			@Override
			protected final void onPostExecute(MapMarker entry) {
				// UI changes
				if (!isFinishing()) {
					if (journalFragment != null) {
						journalFragment.reload();
					}
					notifyProgress(93);
					// On success the journal id passed on is read from the saved entry's maxZoom
					// field.
					if (entry != null) {
						// open edition page
						openJournal(entry.maxZoom);
					} else {
						// On failure the activity restarts only if the fragment has already been
						// released.
						if ((journalFragment == null) && !isFinishing()) {
							// restart
							restart();
						}
					}
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * Open the corresponding journal, or restart if the id is not valid
	 * 
	 * @param journalId
	 */
	private void openJournal(int journalId) {
		// Ids of zero or below, including the -1 fallback, restart the activity instead of opening
		// a journal.
		if (journalId <= 0) {
			restart();
		} else {
			// Clearing the flag marks that an existing journal is being opened rather than a new
			// one.
			AppPreferences.getInstance(getApplicationContext()).setBoolPref("PREF_IS_NEW_JOURNAL", false);
			// select journal
			getTripDao().setMainJournal(journalId);
			// open detail
			ActivityNavigator.getInstance().openTripJournal(this, true);
		}
	}

	@Override
	public final void setEditMode(boolean editMode) {
		if (topBanner != null) {
			// Edit mode shows the top banner and leaving it hides it; after onDestroy the call
			// does nothing.
			topBanner.setVisibility(editMode ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final void onItemSelected(int requestCode, int position) {
		switch (requestCode) {
		// Only request code 1044 is handled, and the new-journal flag is set before the position
		// is checked, even for unknown positions.
		case 1044:
			AppPreferences.getInstance(getApplicationContext()).setBoolPref("PREF_IS_NEW_JOURNAL", true);
			switch (position) {
			// Positions are fixed option codes, not list indexes; unknown codes fall through to
			// default and do nothing.
			case 12111111:
				SubjectPickerDialog.newInstance().show(getSupportFragmentManager(), SubjectPickerDialog.class.toString());
				break;
			case 12111112:
				ActivityNavigator.getInstance().openJournalEditNote(this, -1, -1);
				break;
			case 12111113:
				ActivityNavigator.getInstance().openPictureChooser(this);
				break;
			case 12111114:
				ActivityNavigator.getInstance().openCameraCapture(this);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onSubjectPicked(int subjectId) {
		if (!isFinishing()) {
			String name = GuideBrowserCheckInListActivity.class.getName();
			SessionUtils.getInstance(getApplicationContext());
			// The subject is stored under a key built from the check-in list class name and the
			// session id, for example "KY_CURRENT_SUBJECT_" + class name + "_" + session id, so
			// each session keeps its own choice for that screen.
			appSettings.setIntPref(
					new StringBuilder("KY_CURRENT_SUBJECT_").append(name).append('_')
							.append(SessionUtils.getSessionId()).toString(), subjectId);
			ActivityNavigator.getInstance().openCheckInList(this);
		}
	}

}
