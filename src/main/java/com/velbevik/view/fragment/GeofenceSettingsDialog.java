/*
 * Full-screen dialog that lists subjects with geofencing so each can be toggled, and on save turns
 * on the app's geofence preference and starts the location service. onActivityCreated builds the
 * location API client and starts loader 1, and onStart and onStop connect and disconnect that
 * client. The loader reads the subjects on a background thread into GeofenceItem rows.
 * onLoadFinished wraps them in a GeofenceItemAdapter holding this dialog, through which the row
 * holders reach the database. Row toggles are written at tap time, so closing with the back button
 * keeps them and only skips the preference and service steps.
 */
package com.velbevik.view.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.velbevik.dao.services.GeolocationService;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

import java.util.ArrayList;

public class GeofenceSettingsDialog extends BaseDialogFragment 	implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LoaderCallbacks {

	protected GoogleApiClient	googleApiClient;
	private StickyListHeadersRecyclerGridView listView;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		ArrayList<GeofenceItem> result =	(ArrayList<GeofenceItem> )data;
		// Results are applied only while isStale() is false, and a null result clears the list
		// instead of showing an empty adapter.
		if(!isStale()) {
			if (result == null) {
				listView.setAdapter(null);
			} else {
				listView.setAdapter(new GeofenceItemAdapter(GeofenceSettingsDialog.this,	result));
			}
		}
	}


	public static GeofenceSettingsDialog showGeofenceSettings(FragmentManager fm){

		// The class name string is both the tag cleared here and the tag the new dialog is shown
		// under.
		removeExistingDialog(fm, GeofenceSettingsDialog.class.toString());

		GeofenceSettingsDialog dialogFragment = new GeofenceSettingsDialog();
		dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		dialogFragment.setArguments(args);

		dialogFragment.show(fm, GeofenceSettingsDialog.class.toString());

		return dialogFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The client has to exist before onStart, which calls connect on it, and onActivityCreated
		// runs before onStart.
		buildApiClient();

		getLoaderManager().initLoader(1, null, this);
	}

	private synchronized void buildApiClient() {
		googleApiClient = new GoogleApiClient.Builder(getActivity())
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		googleApiClient.connect();
	}


	@Override
	public void onStop() {
		super.onStop();
		googleApiClient.disconnect();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View theView	= inflater.inflate(R.layout.geofence_notification_settings, container);

		theView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				dismiss();
			}
		});
		theView.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				
				// Exactly one listener is told: a parent fragment implementing
				// GeofenceSettingsListener takes precedence over the activity, and if neither
				// implements it no one is notified.
				AppPreferences.getInstance(getActivity().getApplicationContext()).setBoolPref("IS_GEOFENCE_ACTIVED", true);
				getActivity().startService(new Intent(getActivity(), GeolocationService.class));
				if(getParentFragment() instanceof GeofenceSettingsListener){
					((GeofenceSettingsListener)getParentFragment()).onSettingsSaved();
				} else if(getActivity() instanceof GeofenceSettingsListener){
					((GeofenceSettingsListener)getActivity()).onSettingsSaved();
				}
				 
				dismiss();
			}
		});
		listView				= (StickyListHeadersRecyclerGridView)theView.findViewById(android.R.id.list);

		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

		final int margin = (int)getResources().getDimension(R.dimen.dip_margin_left_nav);
		// Every row gets a bottom gap of margin and only the first row also gets a top gap, so
		// with a margin of 16 px there is 16 px above the first row and 16 px between rows, not
		// 32.
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				outRect.bottom	= margin;
				outRect.left	= 0;
				outRect.right	= 0;
				if(position == 0){
					outRect.top		= margin;
				}
			}
		});

		
		return theView;
	}


	@Override
	public Loader<ArrayList<GeofenceItem> > onCreateLoader(int id, Bundle args) {

		AsyncTaskLoader<ArrayList<GeofenceItem> > loader	= new AsyncTaskLoader<ArrayList<GeofenceItem>>(getActivity()) {

			
			@Override
			public ArrayList<GeofenceItem> loadInBackground() {

				ArrayList<GeofenceItem> items 	= null;

				Cursor cursor					= null;

				boolean oneFound	= false;

				try{

					items							= new ArrayList<GeofenceItem>();
					
					cursor							= getDatabase().getGeofenceSubjects();
					// A null cursor skips the loop, so the result is an empty list rather than
					// null.
					while(cursor != null && cursor.moveToNext()){

						// A row that fails to read is skipped without ending the loop.
						try{

							final int tripId			= cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
							// Trip ids of 900000 and above are left out of the list.
							if(tripId < 900000){
								final GeofenceItem item		= new GeofenceItem();
								item.geofenceActive			= cursor.getInt(cursor.getColumnIndex("ZA_GEOFENCE_ACTIVE"))	== 1;
								// This is the row's index in the cursor, which can differ from its
								// list index: if cursor row 0 is skipped, cursor row 1 gets
								// cursorPosition 1 but sits at list index 0.
								item.cursorPosition			= cursor.getPosition();
								item.tripId					= tripId; 
								item.subjectTranslation		= cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
								items.add(item);
								oneFound					= true;
							}
						} catch (Exception e) {
						}
					}

					// The radius row is only shown when at least one subject is listed
					if(oneFound){
						final GeofenceItem item	= new GeofenceItem();
						item.isRadiusItem		= true;
						items.add(item);
					}


				} catch (Exception e) {
				} finally{
					if(cursor != null) cursor.close();
				}
				// An exception that escapes the loop still returns the rows gathered up to that
				// point.
				return items;
			}
			
			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// Nothing is cached, so each start of the loader reads the database again.
				forceLoad();
			}

		};

		return loader;
	}


	@Override
	public void onLoaderReset(Loader arg0) {
		// After a reset the adapter is cleared, but only while isStale() is false.
		if(!isStale()) listView.setAdapter(null);
	}


	@Override
	public void onConnected(Bundle arg0) {
		
	}


	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}
}
