/*
 * Loads or creates one journal entry (a MapMarker) for a guide point of interest, lets the user
 * edit its note, date and time, attach pictures, and then save it. checkServices builds the
 * screen, wires the buttons and starts a background task. That task resolves the entry from intent
 * extras and reports back through progress updates and onPostExecute, which starts loader 0 to
 * list the entry's photos. Dialog callbacks, onActivityResult and the save button all read or
 * change the shared entry field. Most handlers return early while the entry is still null.
 */
package com.velbevik.view.journal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.HorizontalListView;
import com.velbevik.view.TimeSetListener;
import com.velbevik.view.CursorLoaderBase;
import com.velbevik.view.fragment.MessageSendListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activité pour la création/modification des notes et informations sur un point d'intérêt du guide.
 * Donne accès aux photos rattachés et gère les commentaires/notes associées au point d'intérêt.
 * L'utilisateur peut ajouter une nouvelle photo à partir de cette interface.
 */
public class GuideTripJournalEditNoteActivityNEW extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, TimeSetListener, MessageSendListener, DateSelectionListener {

	/**
	 * Shows the entry's label and is also tapped to reopen the message dialog with the current
	 * text; updateNoteVisibility hides it while the label is empty.
	 */
	TextView noteView;

    PointOfInterest2 poi;

	private View addNoteButton;

    /**
     * Stays null until the background load finds an id or a name to query, and the photo loader is
     * only started right after it is created.
     */
    PhotoCursorAdapter photoAdapter;

    /**
     * entryUid and entryId pick the photo query: an entryId of 0 or more queries by id, and the
     * name path sets entryId to -1 so the query uses entryUid.
     */
    String entryUid;
    int entryId;

    private TextView dayView;
    private TextView dayNameView;
    private TextView hourView;
    private TextView periodView;

    HorizontalListView photoList;
    TextView poiNameView;

    /**
     * The entry being edited; it is null until the background load assigns it.
     */
    MapMarker entry;
    /**
     * True when the load had to create the entry or look it up by name; it is returned to the
     * caller as IS_NEW_ENTRY on save.
     */
    boolean newEntry;

    private SimpleDateFormat dayNameFormat;

    private SimpleDateFormat dayFormat;

    private SimpleDateFormat hourFormat;

	private SimpleDateFormat periodFormat;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	final Cursor c = (Cursor)data;

    	photoAdapter.swapCursor(c);

    	updateNoteVisibility();
    }

	@Override
	public final void handleBack() {
		appSettings.setBoolPref("PREF_IS_NEW_JOURNAL", false);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

    @Override
    protected void onDestroy() {
    	// Destroys photo loader 0 and drops the view and formatter references held by this
    	// activity.
    	super.onDestroy();

        getSupportLoaderManager().destroyLoader(0);
        dayNameFormat = null;
        dayFormat = null;
        hourFormat = null;
        noteView = null;
        photoAdapter = null;
        dayNameView = null;
        hourView = null;
        noteView = null;
        entry = null;
        poi = null;
        dayView = null;
        addNoteButton = null;
        periodFormat = null;
        periodView = null;
        photoList = null;
        poiNameView = null;
    }

    @Override
	protected final void checkServices(final Bundle savedInstanceState) {
    	super.checkServices(savedInstanceState);

    	setContentView( R.layout.guide_trip_journal_edit_note_activity );

    	dayFormat = new SimpleDateFormat( "dd", AppPreferences.getLocale(getApplicationContext()) );
    	dayNameFormat = new SimpleDateFormat( "EEE", AppPreferences.getLocale(getApplicationContext()) );
    	// The hour uses a 12-hour clock and the AM/PM marker is shown separately, so 14:05 appears
    	// as 2:05 in hourView, with the marker in periodView.
    	hourFormat = new SimpleDateFormat( "h':'mm" );
    	periodFormat = new SimpleDateFormat( "a" );

        poiNameView = (TextView) findViewById(R.id.poiNameTV);
        // The point-of-interest name stays hidden until a progress update supplies a non-null
        // name.
        poiNameView.setVisibility(View.GONE);

        final View addPictureButton = findViewById(R.id.addAPictureBtn);
        addNoteButton = findViewById(R.id.addANoteBtn);

        addNoteButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				if ( entry==null ) return;
				// Opens the message dialog with empty text; the typed note comes back through
				// onMessageSent.
				ActivityNavigator.showMessageDialogTitle(getSupportFragmentManager(), "", "", 1);
			}
		});

        addPictureButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				ActivityNavigator.getInstance();
				ActivityNavigator.openAddJournalPicture(GuideTripJournalEditNoteActivityNEW.this);
			}
		});

        final View skipButton = findViewById(R.id.skipBtn);
        skipButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				// Skipping marks the point of interest as visited on the current trip and finishes
				// with RESULT_OK without saving the entry.
				if ( poi!=null ) getGuideDao().setAttractionVisited(true, poi.poiId, getGuideDao().getCurrentTrip().id );
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

        photoList = (HorizontalListView) findViewById(R.id.photoHLV);

    	noteView = (TextView) findViewById( R.id.noteET );

        findViewById( R.id.changeDateLL ).setOnClickListener( new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				if ( entry==null ) return;
				final Date d = entry.getDate();
				ActivityNavigator.getInstance();
				// Passes -1 when the entry has no date yet; the chosen day comes back through
				// onDateSelected.
				ActivityNavigator.showDayDialog(getSupportFragmentManager(), false, d!=null? d.getTime() : -1, false );
			}
		});

        findViewById( R.id.changeTimeLL ).setOnClickListener( new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				if ( entry==null ) return;
				// Seeds the time dialog from the entry's date, or from the current time when it
				// has none; the result comes back through onTimeChosen.
				final Calendar c = Calendar.getInstance();
				final Date d = entry.getDate();
				if ( d!=null ) c.setTime(d);

				ActivityNavigator.getInstance();
				ActivityNavigator.showTimeDialog(getSupportFragmentManager(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), -1 );
			}
		});

       final View saveLayout = findViewById( R.id.saveBtn );
       saveLayout.setOnClickListener( new View.OnClickListener() {
    	   // Guards against saving the entry twice when the button is clicked again; later clicks
    	   // still build the result intent and finish.
    	   private boolean saveDone = false;

			@Override
			public final void onClick(final View v) {
				if ( entry==null ) return;
				if ( poi!=null ) getGuideDao().setAttractionVisited(true, poi.poiId, getGuideDao().getCurrentTrip().id );
				entry.label = noteView.getText().toString();

				//Si la position de l'entrée n'est pas encore définie, on a déjà la disponibilité de la position de l'utilisateur
				// on l'utilise.
				if ( ! entry.hasLocation() ) {
					final Location l = LastLocationCache.getInstance().getLastLocation();
					if ( l!=null ) {
						entry.setLatitude(l.getLatitude());
						entry.setLongitude(l.getLongitude());
					}
				}

				if ( !saveDone ) {
					// When the point of interest has a mapLink, the entry is saved together with
					// the map fetched from the settings DAO; otherwise it is saved alone.
					if ( poi!=null && poi.mapLink!=null ) getTripDao().saveEntryWithBitmap(entry, getSettingsDao().getMap(poi.mapLink), GuideTripJournalEditNoteActivityNEW.this, getGuideDao() );
					else getTripDao().saveEntry(entry, GuideTripJournalEditNoteActivityNEW.this, getGuideDao() );
					saveDone = true;
				}

				final Intent i = new Intent();
				i.putExtra( "date", entry.getTimeMillis() );
				i.putExtra("IS_NEW_ENTRY", newEntry);
				// Returns the entry's maxZoom under KY_ID_JOURNAL, as it stands.
				i.putExtra("KY_ID_JOURNAL", entry.maxZoom);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

        dayView = (TextView) findViewById( R.id.dayTV );
        dayNameView = (TextView) findViewById( R.id.dayNameTV );
        hourView = (TextView) findViewById( R.id.hourTV );
        periodView = (TextView) findViewById( R.id.datePeriodTV );

        noteView.setTypeface( FontUtils.getTypeface( getApplicationContext() ) );

		noteView.setOnClickListener( new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				if ( entry==null ) return;
				ActivityNavigator.showMessageDialogTitle(GuideTripJournalEditNoteActivityNEW.this.getSupportFragmentManager(), noteView.getText().toString(), "", 1 );
			}
		});


		// Entry lookup runs off the UI thread; UI changes are sent back through publishProgress
		// and onPostExecute.
		new AsyncTask<Void, Object, JournalDataHolder>() {

			@Override
			protected final JournalDataHolder doInBackground(final Void... params) {
				return loadEntry();
			}

			@Override
			protected final void onPostExecute(final JournalDataHolder importCounterResult) {
				super.onPostExecute(importCounterResult);

				if (isFinishing()) {
					return;
				}

				final JournalDataHolder holder = importCounterResult;
				if (holder == null) {
					return;
				}

				// A positionIndex of 11 means pageCount holds the id for the id query, used only
				// when it is positive, and 12 means label holds the name for the name query; any
				// other value starts no photo loader.
				if (holder.positionIndex == 11) {
					if (holder.pageCount > 0) {
						entryId = holder.pageCount;
						photoAdapter = new PhotoCursorAdapter(GuideTripJournalEditNoteActivityNEW.this, getApplicationContext());
						photoList.setAdapter(photoAdapter);
						getSupportLoaderManager().initLoader(0, null, GuideTripJournalEditNoteActivityNEW.this);
					}
				} else if (holder.positionIndex == 12) {
					final String uid = holder.label;
					if (!AppUtils.isNullOrEmpty(uid)) {
						entryUid = uid;
						entryId = -1;
						photoAdapter = new PhotoCursorAdapter(GuideTripJournalEditNoteActivityNEW.this, getApplicationContext());
						photoList.setAdapter(photoAdapter);
						getSupportLoaderManager().initLoader(0, null, GuideTripJournalEditNoteActivityNEW.this);
					}
				}
			}

			private JournalDataHolder loadEntry() {
				JournalDataHolder holder = new JournalDataHolder();

				try {
					//On commence par tenter de charger un émplacement si l'intention d'appel contient les infos sur celle ci
					final int id = getIntent().getIntExtra("ID_POI_KEY", -1);
					final int entryIdInput = getIntent().getIntExtra("facebook-session", -1);

					int idPoi = id;
					//Si demandé, on charge le point d'intérêt et on utilise son code
					final boolean f2us = getIntent().getBooleanExtra("KY_F_US_B_P", false);
					// With KY_F_US_B_P the incoming id is a point-of-interest id, and that point's
					// poiCode is used for the lookup; without it the id is used directly and poi
					// stays null in this method.
					if ( f2us ) {
						poi = getGuideDao().getPoi(id);
						if ( poi!=null ) idPoi = poi.poiCode;
					}

					if ( idPoi>0 ) {
						entry = getTripDao().getEntryForPoi(idPoi);
						if (entry != null) {
							holder.positionIndex = 11;
							holder.pageCount = idPoi;
						}
					}

					// The id from the "facebook-session" extra is tried only when no entry was
					// found by code.
					if ( entry==null && entryIdInput>0 ) {
						entry = getTripDao().getEntry(entryIdInput);
						if (entry != null) {
							holder.positionIndex = 11;
							holder.pageCount = entry.index;
						}
					}

					//Si on a pas d'emplacement correspondant à l'id, et qu'on a un id valide
					// on en créé un pour l'id en cours
					String poiName = null;
					// A valid code with a loaded point of interest but no stored entry yields a
					// fresh marker built from that point. The else branch covers a found entry or
					// a code of 0 or less, and takes the name from the entry's subtitle.
					if (entry == null && idPoi > 0) {
						if ( poi!=null ) {
							newEntry = true;
							entry = new MapMarker(poi, 2);
							holder.positionIndex = 11;
							holder.pageCount = poi.poiCode;
							poiName = poi.name;
						}
					} else {
						//sinon on récupère le nom du centre d'intéret de l'emplacement
						if ( entry!=null ) poiName = entry.subtitle;
					}

					//Si on a pas d'emplacement correspondant à l'id, et qu'on a un centre d'intéret en cours
					// on en fait un à partir de ce centre d'intéret
					if ( entry==null && poi!=null ) {
						newEntry = true;
						entry = getTripDao().getEntryByPoiName(poi.name);
						if ( entry==null ) entry = new MapMarker(poi, 2);
						poiName = poi.name;

						holder.positionIndex = 12;
						holder.label = poi.name;
					}

					//Si on a toujours pas d'emplacement, on en crée un nouveau
					if (entry == null) {
						newEntry = true;
						entry = new MapMarker( 2 );
						poiName = entry.subtitle;
						publishProgress(111, poiName);
					}

					publishProgress(0, poiName);
				} catch ( final Exception e ) {
					AppUtils.logException(e, false );
					holder = null;
				}

				return holder;
			}

			@Override
			protected final void onProgressUpdate(final Object... values) {
				super.onProgressUpdate(values);
				// Each message needs an id and a payload, so calls with fewer than two values are
				// ignored.
				if ( values==null || values.length<2 || values[0]==null ) return;
				try {
					final int msgId = Integer.valueOf(values[0].toString());
					switch(msgId) {
						case 111:
							updateNoteVisibility();
							break;
						case 0:
							new Tracker2();
							if ( !isFinishing() ) {
								if ( poiNameView!=null ) {
									if (values[1]!=null) {
										poiNameView.setText(values[1].toString());
										poiNameView.setVisibility(View.VISIBLE);
									}
									if ( entry.label!=null ) noteView.setText(entry.label);
									final Date date = entry.getDate();
									// A missing date is shown as the current time without being
									// written into the entry.
									if ( date!=null ) showDate(date); else showDate(new Date());
								}
							}
							break;
					}
				} catch ( final Exception e ) {
					AppUtils.logException(e, false );
					return;
				}
			}
		}.execute();
	}

   /**
    * Writes the day number, day name, hour and AM/PM marker of the same date; a null date leaves
    * the fields unchanged.
    */
   private void showDate(final Date d) {
		if ( d!=null ) {
			dayView.setText(dayFormat.format(d));
			dayNameView.setText(dayNameFormat.format(d));
			hourView.setText(hourFormat.format(d));
			periodView.setText(periodFormat.format(d));
		}
	}

    /**
     * Shows the note view only when the label is non-empty, otherwise the add-note button; it
     * expects entry to be set and does nothing once the views are released.
     */
    final void updateNoteVisibility() {
		if ( addNoteButton==null || noteView==null ) return;

    	final boolean hasNote = entry.label!=null && entry.label.length()>0;

		addNoteButton.setVisibility( hasNote? View.GONE : View.VISIBLE );
		noteView.setVisibility( hasNote? View.VISIBLE : View.GONE );

	}

	@Override
	public final void onMessageSent( final String msg, final int requestCode ) {
		noteView.setText( msg );
		entry.label = msg;
		updateNoteVisibility();
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data) {
		// Only successful results are handled, and every result is still passed to the superclass
		// afterwards.
		if ( resultCode==RESULT_OK ) switch ( requestCode ) {
			case 39:
				// The date result arrives as milliseconds under KY_LAST_SHARE_DATE, with -1 when
				// it is missing.
				setDateMillis( data.getLongExtra("KY_LAST_SHARE_DATE", -1) );
				break;
			case 923:
			if ( data!=null ) {
				final Bundle b = data.getBundleExtra("LOCATION_BUNDLE_KEY");
				if ( b!=null ) {
					// The location result replaces the entry's coordinates with the bundle's
					// centre point.
					entry.setLatitude(b.getDouble("center_latitude_key"));
					entry.setLongitude(b.getDouble("center_longitude_key"));
				}
			}
			break;
			case 83:
				if ( data!=null ) {
					// A picked image URI is saved as a separate marker in the background, with
					// progress shown under 93 for the duration.
					final Uri u = data.getData();
					new AsyncTask<Void, Void, Date>() {

						@Override
						protected final Date doInBackground(final Void... params) {
							return saveImage();
						}

						@Override
						protected final void onPostExecute(final Date date) {
							if ( photoAdapter!=null ) getSupportLoaderManager().restartLoader( 0, null, GuideTripJournalEditNoteActivityNEW.this );
							notifyProgress( 93 );
						}

						private Date saveImage() {
							MapMarker m = null;
							// The new marker copies the point of interest if one is loaded,
							// otherwise the current entry; a non-positive index falls back to the
							// ID_POI_KEY extra.
							if ( poi!=null ) m = new MapMarker( poi, 1 ); else
							if ( entry!=null ) m = new MapMarker( entry );

							if ( m.index<=0 ) m.index = getIntent().getIntExtra("ID_POI_KEY", -1);
							m.source = Utils.randomLocalImageName();

							final Location location = LastLocationCache.getInstance().getLastLocation();
							if (location != null) {
								m.setLatitude(location.getLatitude());
								m.setLongitude(location.getLongitude());
							}

							try {
								// Pauses 1.5 seconds before querying the image's DATE_ADDED
								// column.
								Thread.sleep( 1500 );

								final String [] projection = { MediaStore.Images.ImageColumns.DATE_ADDED };

								final Cursor c = getContentResolver().query( u, projection, null, null, null );
								c.moveToFirst();

								final int i = c.getColumnIndex( projection[0] );
								// DATE_ADDED is in seconds, so a value of 1000 becomes 1,000,000
								// ms.
								m.setTimeMillis( c.getLong(i)*1000 );
								c.close();
							} catch( final Exception e ){
							}

							// The marker is saved whether or not the query above succeeded; on
							// failure its time is left as copied.
							getTripDao().saveEntryFromUri(m, u, getApplicationContext(), GuideTripJournalEditNoteActivityNEW.this, getGuideDao() );
							return m!=null && m.getDate()!=null? m.getDate() : new Date();
						}

						@Override
						protected final void onPreExecute() {
							// Both DAOs are requested on the UI thread before the background work
							// uses them.
							getGuideDao();
							getTripDao();
							showProgress( 93 );
						}

					}.execute();
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Updates the entry's timestamp and the four date fields together; the entry must already be
	 * loaded.
	 */
	private void setDateMillis( final long millis ) {
		entry.setTimeMillis(millis);
		showDate( new Date( millis ) );
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		return new CursorLoaderBase( GuideTripJournalEditNoteActivityNEW.this ) {

			@Override
            public final Object loadInBackground() {
    			return loadCursor();
    		}

			@Override
			public final Cursor loadCursor() {
				if ( entryId>=0 ) return getTripDao().getEntriesForPoi(entryId);
				return getTripDao().getPicturesByName( entryUid );
			}
		};

	}

	@Override
	public void onLoaderReset(final Loader loader) {
		photoAdapter.swapCursor( null );
	}

	@Override
	public final void onDateSelected(final long timeInMillis, final boolean flag) {
		setDateMillis( timeInMillis );
	}

	@Override
	public final void onTimeChosen(final int hourOfDay, final int minute, final int second) {
		if ( entry==null ) return;
		if ( isFinishing() ) return;

		final Date d = entry.getDate();
		final Calendar c = Calendar.getInstance();

		if ( d!=null ) c.setTime( d );
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);

		setDateMillis( c.getTimeInMillis() );
    }

}
