/*
 * Activity that drives the form for creating a point of interest or editing one that already
 * exists, keeping the draft's subject, category, picture Uri and mode in the shared PoiDraft
 * singleton. checkServices must run first, because it binds every view and reads editMode from the
 * draft; in edit mode it also loads the stored place into the form. A tapped autocomplete
 * suggestion goes through getPlaceById to placeResultCallback, which records the coordinates and
 * fills the address fields from a background fetch. Picture choice, map location and single-field
 * edits come back through onActivityResult, and the save button hands the form to savePoi, which
 * writes through guideDao. onSaveInstanceState and onRestoreInstanceState round-trip the form
 * through a Bundle using matching keys.
 */
package com.velbevik.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.PlacePhotoResult;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppSingleton;
import com.velbevik.app.PoiDraft;
import com.velbevik.dao.ImageCache;
import com.velbevik.model.Category;
import com.velbevik.model.PlaceBooking;
import com.velbevik.model.PoiPicture;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.StoragePaths;
import com.velbevik.types.LocationMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.accommodation.PlaceAutocompleteAdapter;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class AddAPoiActivity extends AbstractMtripActivity implements GoogleApiClient.OnConnectionFailedListener
{


	/**
	 * Client used by every Places call here; onDestroy stops its auto-management for this activity
	 * and drops the reference.
	 */
	protected GoogleApiClient apiClient;
	/**
	 * Shared draft that outlives this activity; subjectId, categoryId, pictureUri, typeResId,
	 * editMode and attractionId are read from and written back to it.
	 */
	final PoiDraft state = PoiDraft.getInstance();
	/**
	 * Becomes true only after a chosen picture has been decoded into a bitmap; savePoi stores a
	 * picture only while it is true.
	 */
	boolean pictureAdded;
	TextView nameView;
	TextView pictureView;
	TextView houseNumberView;
	TextView streetView;
	TextView municipalityView;
	TextView zipCodeView;
	TextView telephoneView;
	TextView emailView;
	TextView descriptionView;
	boolean editMode;
	/**
	 * -500 lies outside the valid latitude and longitude ranges, so it marks "no location chosen
	 * yet"; savePoi and the locate-on-map handler test for it.
	 */
	double latitude = -500;
	double longitude = -500;
	/**
	 * Every check is "zoomLevel < -1", so the initial -3 counts as unset while -1 and above count
	 * as a real zoom.
	 */
	int zoomLevel = -3;
	/**
	 * Stored place loaded in edit mode; savePoi copies it, and handleBack and the delete button
	 * pass it to updateAttraction.
	 */
	PointOfInterest2 existingPoi;
	EditTextAutoCompleteTVMtrip searchView;
	PlaceAutocompleteAdapter placesAdapter;


	/**
	 * Looks up the prediction at the tapped position and requests its full details; the result
	 * arrives in placeResultCallback.
	 */
	private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener()
	{
		/**
		 * Requests the details of the selected autocomplete suggestion.
		 */

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			final AutocompletePrediction item = placesAdapter.getPrediction(position);
			final String placeid = item.getPlaceId();

			Places.GeoDataApi.getPlaceById(apiClient, placeid).setResultCallback(placeResultCallback);

		}
	};
	/**
	 * Same background flow as placeResultCallback, except that it leaves the form coordinates
	 * alone and builds the PlaceBooking inside the background work.
	 */
	private ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>()
	{
		@Override
		public void onResult(PlaceBuffer places)
		{
			// The PlaceBuffer holds its data until release, so the failure path releases it before
			// returning.
			if (!places.getStatus().isSuccess())
			{
				// Request did not complete successfully

				places.release();
				return;
			}
			else
			{
				// Get the Place object from the buffer
				final Place place = places.get(0);
				// getPlacePhotos and getScaledPhoto are called with await(), which blocks, so
				// fetchPlace runs off the main thread; onPostExecute runs on the UI thread and
				// writes to the views.
				new AsyncTask()
				{
					@Override
					protected Object doInBackground(Object[] params)
					{

						return fetchPlace();
					}

					@Override
					protected void onPostExecute(Object o)
					{
						PointOfInterest2 poiFromGoogle = (PointOfInterest2) o;

						super.onPostExecute(o);
						// A null result means fetchPlace caught and logged an exception, so the
						// form is left as it was.
						if (poiFromGoogle != null)
						{
							houseNumberView.setText(poiFromGoogle.houseNumber);
							streetView.setText(poiFromGoogle.street);
							municipalityView.setText(poiFromGoogle.district);
							zipCodeView.setText(poiFromGoogle.zipCode);
							telephoneView.setText(poiFromGoogle.phone);
							emailView.setText(poiFromGoogle.email);
							descriptionView.setText(poiFromGoogle.description);
						}

					}

					private PointOfInterest2 fetchPlace()
					{
						try
						{
							PlaceBooking placeForPoi = new PlaceBooking(place);
							placeForPoi.rank = getMainDao().buildGeofenceFilter();
							placeForPoi.transportType = "poi";
							placeForPoi.localId = UUID.randomUUID().toString();
							PointOfInterest2 poi;

							PlacePhotoMetadataResult result = Places.GeoDataApi
									.getPlacePhotos(apiClient, placeForPoi.placeId).await();
							// The photo file name is derived from the place name, trimmed,
							// lowercased, with every space turned into an underscore; "Old Town
							// Hall" gives "picture_acco_img_old_town_hall.png".
							// GuideUtils.stripFileExtension is then applied before the name is
							// joined to the graphics root.
							String fileNameForSave = "picture_acco_img_"
									+ placeForPoi.name.trim().toLowerCase().replace(" ", "_")
									+ ".png";
							if (result.getStatus().isSuccess())
							{
								PlacePhotoMetadataBuffer photos = result.getPhotoMetadata();
								// Only the first photo is fetched, scaled to the screen width and
								// height kept in AppPreferences; the metadata buffer is released
								// on every successful lookup, even when it holds no photos.
								if (photos.getCount() > 0)
								{
									PlacePhotoMetadata photoMetaData = photos.get(0);
									// Get a screen-sized bitmap for the photo.
									PlacePhotoResult placePhotoResult = (PlacePhotoResult) photoMetaData
											.getScaledPhoto(apiClient, AppPreferences.getInstance(getApplicationContext()).screenWidth,
													AppPreferences.getInstance(getApplicationContext()).screenHeight).await();
									Bitmap photo = placePhotoResult.getBitmap();
									Utils.saveBitmap(photo, StoragePaths.getInstance(getApplicationContext()).getGraphicsDirRoot()
											+ "/" + GuideUtils.stripFileExtension(fileNameForSave));
									placeForPoi.attributions = photoMetaData.getAttributions().toString();
								}
								photos.release();
							}

							// Built after the photo step so that the attributions set on the
							// booking are present when it is copied into the poi.
							poi = new PointOfInterest2(placeForPoi);
							String imagePath = AppUtils.getFilePathFromUri(state.pictureUri, AddAPoiActivity.this);
							if (imagePath != null && imagePath.startsWith("file:///"))
							{
								imagePath = imagePath.replaceAll("file://", "");
							}

							return poi;
						}
						catch (Exception e)
						{
							// Any failure (network, photo, a null name) is logged without
							// rethrowing, and null is returned so onPostExecute skips the form
							// update.
							AppUtils.logException(e, false);
							return null;
						}
					}
				}.execute(place.getId());

				places.release();
			}
		}
	};

	/**
	 * Takes the location of the selected place and loads its details in the background.
	 */
	ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback<PlaceBuffer>()
	{
		@Override
		public void onResult(PlaceBuffer places)
		{

			if (!places.getStatus().isSuccess())
			{
				// Request did not complete successfully

				places.release();
			}
			else
			{
				// Get the Place object from the buffer
				final Place place = places.get(0);
				// Built on the main thread from the Place, so the background task works on the
				// booking rather than on the buffer.
				final PlaceBooking placeForPoi = new PlaceBooking(place);

				// Storing the coordinates here means a later savePoi uses the chosen place instead
				// of falling back to the map centre.
				LatLng latLng = place.getLatLng();
				latitude = latLng.latitude;
				longitude = latLng.longitude;
				searchView.setTag(latLng);

				new AsyncTask()
				{
					@Override
					protected Object doInBackground(Object[] params)
					{

						return fetchPlace();
					}

					@Override
					protected void onPostExecute(Object o)
					{
						PointOfInterest2 poiFromGoogle = (PointOfInterest2) o;

						super.onPostExecute(o);
						if (poiFromGoogle != null)
						{
							houseNumberView.setText(poiFromGoogle.houseNumber);
							streetView.setText(poiFromGoogle.street);
							municipalityView.setText(poiFromGoogle.district);
							zipCodeView.setText(poiFromGoogle.zipCode);
							telephoneView.setText(poiFromGoogle.phone);
							emailView.setText(poiFromGoogle.email);
							descriptionView.setText(poiFromGoogle.description);
						}

					}

					private PointOfInterest2 fetchPlace()
					{
						try
						{
							// The rank, the "poi" transport type and a fresh random localId give
							// each fetched booking its own identity.
							placeForPoi.rank = getMainDao().buildGeofenceFilter();
							placeForPoi.transportType = "poi";
							placeForPoi.localId = UUID.randomUUID().toString();
							PointOfInterest2 poi;

							PlacePhotoMetadataResult result = Places.GeoDataApi
									.getPlacePhotos(apiClient, placeForPoi.placeId).await();

							// Places whose names match after trimming and lowercasing map to the
							// same file name, so a later fetch writes to the same path.
							String fileNameForSave = "picture_acco_img_"
									+ placeForPoi.name.trim().toLowerCase().replace(" ", "_")
									+ ".png";
							if (result.getStatus().isSuccess())
							{
								PlacePhotoMetadataBuffer photos = result.getPhotoMetadata();
								if (photos.getCount() > 0)
								{
									PlacePhotoMetadata photoMetaData = photos.get(0);
									// Get a screen-sized bitmap for the photo.
									PlacePhotoResult placePhotoResult = (PlacePhotoResult) photoMetaData
											.getScaledPhoto(apiClient, AppPreferences.getInstance(getApplicationContext()).screenWidth,
													AppPreferences.getInstance(getApplicationContext()).screenHeight).await();
									Bitmap photo = placePhotoResult.getBitmap();
									Utils.saveBitmap(photo, StoragePaths.getInstance(getApplicationContext()).getGraphicsDirRoot()
											+ "/" + GuideUtils.stripFileExtension(fileNameForSave));
									placeForPoi.attributions = photoMetaData.getAttributions().toString();
								}
								photos.release();
							}

							poi = new PointOfInterest2(placeForPoi);
							String imagePath = AppUtils.getFilePathFromUri(state.pictureUri, AddAPoiActivity.this);
							if (imagePath != null && imagePath.startsWith("file:///"))
							{
								imagePath = imagePath.replaceAll("file://", "");
							}

							return poi;
						}
						catch (Exception e)
						{
							AppUtils.logException(e, false);
							return null;
						}
					}
				}.execute(place.getId());

				places.release();
			}
		}
	};

	/**
	 * Stores the place from the form fields. Returns the message to show after adding,
	 * -1 after updating an existing place or -100 when nothing was saved.
	 */
	private int savePoi(String language, String name, boolean shared)
	{
		// In edit mode the poi starts as a copy of existingPoi, so any field not set below keeps
		// its stored value.
		PointOfInterest2 poi;
		if (editMode && existingPoi != null)
		{
			poi = new PointOfInterest2(existingPoi);
		}
		else
		{
			poi = new PointOfInterest2();
		}
		poi.subjectId = state.subjectId;
		poi.categoryId = state.categoryId;

		// a new place without a location takes the current map position
		if (!editMode && (latitude == -500 || longitude == -500 || zoomLevel < -1))
		{
			// When any one of the three values is unset, all three are replaced: the map centre
			// supplies the coordinates and the zoom is sortKey + 1, so a sortKey of 13 gives zoom
			// 14.
			GeoBounds mapBounds = getGuideDao().getMapBounds(false, false, false);
			a_2 center = mapBounds.getCenter();
			latitude = center.getLatitude();
			longitude = center.getLongitude();
			zoomLevel = mapBounds.sortKey + 1;
		}
		// The tile lookup, and with it category and cityId, only runs once both coordinates are
		// set.
		if (latitude != -500 && longitude != -500)
		{
			GeoBounds bounds = guideDao.findTileAt(new a_2(latitude, longitude), false);
			poi.category = new Category(bounds);
			if (bounds != null)
			{
				poi.cityId = bounds.number;
			}
			// Falls back to getCityId with the category id when the tile gave no positive city
			// number and the category is bounded.
			if (poi.cityId <= 0 && bounds != null && poi.category.bounded)
			{
				poi.cityId = guideDao.getCityId(poi.category.id);
			}
		}
		poi.setLatitude(latitude);
		poi.setLongitude(longitude);
		poi.name = name;
		poi.houseNumber = houseNumberView.getText().toString();
		poi.street = streetView.getText().toString();
		poi.district = municipalityView.getText().toString();
		poi.zipCode = zipCodeView.getText().toString();
		poi.phone = telephoneView.getText().toString();
		poi.email = emailView.getText().toString();
		poi.description = descriptionView.getText().toString();

		// A picture is stored only when the draft's Uri resolves to a file path and the picked
		// image was decoded successfully.
		Uri pictureUri = state.pictureUri;
		if (pictureUri != null)
		{
			String picturePath = AppUtils.getFilePathFromUri(pictureUri, this);
			if (picturePath != null)
			{
				File pictureFile = new File(picturePath);
				if (editMode && pictureAdded && existingPoi != null)
				{
					// replaces the picture of the existing place
					String oldPicture = existingPoi.mapLink;
					boolean hadPicture = oldPicture != null && oldPicture.length() > 0;
					// A new "local_<uuid>.jpg" name is used each time, so the old picture file is
					// never overwritten. The last storePicture argument is true only when the old
					// place had a picture that still exists on disk.
					String fileName = "local_" + UUID.randomUUID().toString() + ".jpg";
					// Here mapLink is set before storing, whatever storePicture returns, while the
					// new-place branch sets it only when storePicture returns true.
					poi.mapLink = fileName;
					PoiPicture picture = new PoiPicture();
					picture.attractionId = existingPoi.poiId;
					picture.fileName = fileName;
					picture.local = true;
					picture.modified = true;
					picture.pictureId = guideDao.findPictureId(fileName);
					picture.setTimestamp(pictureFile.lastModified());
					picture.prepare();
					ImageCache.storePicture(pictureUri, picture, getApplicationContext(), false, getGuideDao(),
							hadPicture && ImageCache.fileExists(oldPicture, getApplicationContext()));
				}
				else if (pictureAdded)
				{
					String fileName = "local_" + UUID.randomUUID().toString() + ".jpg";
					PoiPicture picture = new PoiPicture();
					picture.fileName = fileName;
					picture.local = true;
					picture.modified = true;
					picture.pictureId = guideDao.findPictureId(fileName);
					picture.setTimestamp(pictureFile.lastModified());
					picture.prepare();
					if (ImageCache.storePicture(pictureUri, picture, getApplicationContext(), false, getGuideDao(), true))
					{
						poi.mapLink = fileName;
					}
				}
			}
		}

		// The share switch is the inverse of the private flag: checked means a public place.
		poi.isPrivate = !shared;
		// The result decides the caller's next step: -1 (updated) finishes without a toast, a
		// positive string id (added) is toasted and then finishes, and -100 (nothing saved) keeps
		// the form open.
		if (editMode && existingPoi != null)
		{
			if (guideDao.saveAttraction(poi, true, language, false, this))
			{
				return -1;
			}
		}
		else if (guideDao.saveAttraction(poi, false, language, false, this))
		{
			return R.string.Your_place_has_been_added_to_your_favorites__;
		}
		return -100;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{

	}

	/**
	 * RESULT_FIRST_USER lets the caller tell a back press apart from a save, which returns
	 * RESULT_OK. Outside edit mode, an existingPoi that is set is updated and its thumbnails
	 * deleted before the guide opens.
	 */
	@Override
	public final void handleBack()
	{
		if (!editMode && existingPoi != null)
		{
			guideDao.updateAttraction(existingPoi);
			ImageCache.deleteThumbnails(existingPoi.mapLink, getApplicationContext());
		}

		setResult(RESULT_FIRST_USER);
		if (editMode)
		{
			finish();
		}
		else
		{
			ActivityNavigator.getInstance().openGuide(AddAPoiActivity.this);
		}
	}


	@Override
	protected void onDestroy()
	{
		// Clears the app-wide current poi so nothing refers to this form's place after it closes.
		AppSingleton.getInstance().currentPoi = null;
		super.onDestroy();
		if (apiClient != null)
		{
			apiClient.stopAutoManage(this);
			apiClient = null;
		}
		placesAdapter = null;
		searchView = null;

	}

	/**
	 * setContentView must come before every findViewById below. The normalized language is
	 * computed once and captured by the save listener.
	 */
	@Override
	protected final void checkServices(Bundle savedInstance)
	{
		super.checkServices(savedInstance);
		setContentView(R.layout.add_a_poi_activity);
		getGuideDao();
		try
		{
			editMode = state.editMode;
			final String locale = AppPreferences.getLocale(getApplicationContext()).getLanguage();
			final String normalizedLanguage = AppPreferences.normalizeLanguage(locale);
			Button addAPoi = (Button) findViewById(R.id.addAPoiBtn);
			final SwitchButton share = (SwitchButton) findViewById(R.id.shareWithOtherTravellersSBtn);
			pictureView = (TextView) findViewById(R.id.addAPictureIV);

			// Opens a two-action chooser for taking a picture or picking one from the gallery; the
			// chosen image comes back through onActivityResult.
			pictureView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					ActivityNavigator.getInstance().openActionChooser(R.string.add_picture, R.layout.two_action_menu,
							new int[]{R.id.action_take_picture, R.id.action_gallery}, new int[]{R.drawable.ic_bitmap_green
									, R.drawable.ic_bitmap_gallery}, AddAPoiActivity.this);
				}
			});

			nameView = (EditText) findViewById(R.id.nameET);
			final Button locateOnMap = (Button) findViewById(R.id.locateOnMapBtn);
			houseNumberView = (EditText) findViewById(R.id.houseNumberET);
			streetView = (EditText) findViewById(R.id.streetET);
			municipalityView = (EditText) findViewById(R.id.municipalityET);
			zipCodeView = (EditText) findViewById(R.id.zipCodeET);
			telephoneView = (EditText) findViewById(R.id.telephoneET);
			emailView = (EditText) findViewById(R.id.emailET);
			descriptionView = (TextView) findViewById(R.id.descriptionTV);

			final View.OnClickListener descriptionClickListener = new AddPoiDescriptionClickListener(this);
			descriptionView.setOnClickListener(descriptionClickListener);
			final View deleteButton = findViewById(R.id.deleteBtn);

			addAPoi.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Nothing is saved unless ensureFeatureAvailable passes.
					if (ensureFeatureAvailable())
					{
						int messageResId = savePoi(normalizedLanguage, nameView.getText().toString(), share.isChecked());
						if (messageResId > 0)
						{
							Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
						}
						if (messageResId != -100)
						{
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			});

			if (editMode)
			{
				addAPoi.setText(R.string.Done);
				locateOnMap.setVisibility(View.VISIBLE);
				locateOnMap.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View view)
					{
						if (ensureFeatureAvailable())
						{
							// Missing coordinates are filled from the centre of the map bounds,
							// and an unset zoom from the bounds' rank, before the current values
							// are handed to the locate-on-map screen in MODIFY_A_PLACE mode.
							GeoBounds mapPOILocationGeoBounds = getGuideDao().getMapBounds(false, true, false);
							// without a location the place starts at the centre of the map
							if (mapPOILocationGeoBounds != null && (latitude == -500 || longitude == -500))
							{
								a_2 geoLocationPoint = mapPOILocationGeoBounds.getCenter();
								if (geoLocationPoint != null)
								{
									latitude = geoLocationPoint.getLatitude();
									longitude = geoLocationPoint.getLongitude();
								}
							}

							if (mapPOILocationGeoBounds != null && zoomLevel < -1)
							{
								zoomLevel = mapPOILocationGeoBounds.rank;
							}

							ActivityNavigator.getInstance().openLocateOnMapWithPicture(LocationMode.MODIFY_A_PLACE,
									latitude, longitude, zoomLevel, AddAPoiActivity.this, -1);
						}
					}
				});

				// Loads the stored place by the draft's attractionId; when nothing is found, the
				// form is left empty and no delete handler is set.
				existingPoi = guideDao.loadAttractionSummary(PoiDraft.getInstance().attractionId);

				if (existingPoi != null)
				{
					share.setChecked(!guideDao.isAttractionPrivate(existingPoi.poiId));

					// A description in the current locale replaces the summary's one only when the
					// lookup returns non-null.
					String descriptionFromDb = getGuideDao().getDescription(existingPoi.poiId
							, AppPreferences.getLocale(getApplicationContext()).getLanguage());
					if (descriptionFromDb != null)
					{
						existingPoi.description = descriptionFromDb;
					}

					if (ImageCache.fileExists(existingPoi.mapLink, getApplicationContext()))
					{
						Bitmap bitmap = ImageCache.loadThumbnail(existingPoi.mapLink, getApplicationContext());
						showPicture(bitmap);
					}

					nameView.setText(existingPoi.name);
					// Copying subject and category back into the draft lets savePoi keep them when
					// the place is saved.
					state.subjectId = existingPoi.subjectId;
					state.categoryId = existingPoi.categoryId;
					latitude = existingPoi.getLatitude();
					longitude = existingPoi.getLongitude();

					houseNumberView.setText(existingPoi.houseNumber);
					streetView.setText(existingPoi.street);
					municipalityView.setText(existingPoi.district);
					zipCodeView.setText(existingPoi.zipCode);
					telephoneView.setText(existingPoi.phone);
					emailView.setText(existingPoi.email);
					descriptionView.setText(existingPoi.description);

					deleteButton.setVisibility(View.VISIBLE);

					// The delete result is RESULT_OK with the action "ACTION_DELETE", so the
					// caller can tell it from a save. When a picture file exists, its thumbnails
					// are deleted and the activity finishes only if ensureFeatureAvailable passes.
					deleteButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							guideDao.updateAttraction(existingPoi);

							if (ImageCache.fileExists(existingPoi.mapLink, getApplicationContext()))
							{
								if (ensureFeatureAvailable())
								{
									ImageCache.deleteThumbnails(existingPoi.mapLink, getApplicationContext());
									Intent intent = new Intent();
									intent.setAction("ACTION_DELETE");
									setResult(RESULT_OK, intent);
									finish();

								}
							}
							else
							{
								Intent intent = new Intent();
								intent.setAction("ACTION_DELETE");
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
				}
			}
			else
			{
				// New places start with the guide name as the municipality, except when the guide
				// covers only its main city or the package name contains "my_gay_trip".
				if (!getGuideDao().isMainCityOnly() && !getPackageName().contains("my_gay_trip"))
				{
					municipalityView.setText(getGuideDao().getGuideName(true));
				}
				// Sharing starts switched on only when the draft's type is Public_Place.
				share.setChecked(state.typeResId == R.string.Public_Place);
				addAPoi.setText(R.string.Next);
				deleteButton.setVisibility(View.GONE);
				locateOnMap.setVisibility(View.GONE);
			}
		}
		catch (Exception ex)
		{
			// Any setup failure is logged, and the guide is opened instead of showing a half-built
			// form.
			logError(ex);
			ActivityNavigator.getInstance().openGuide(AddAPoiActivity.this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppUtils.releaseResources(this);
	}

	private void showPicture(final Bitmap bitmap)
	{
		// Posted to the UI thread because callers include onPostExecute and state restore. A null
		// bitmap puts back the "add picture" prompt.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (bitmap == null)
				{
					pictureView.setText(R.string.add_picture);
				}
				else
				{
					pictureView.setText("");
					pictureView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

			}
		});

	}

	/**
	 * Only RESULT_OK reaches the first switch. Any result with data then reaches the field switch,
	 * and there codes 81 and 83 match no case, so they end without effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		try
		{
			if (resultCode == RESULT_OK)
			{
				switch (requestCode)
				{
					case 81:
					case 83:
						if (data != null)
						{
							Uri pictureUri = data.getData();

							// Reset before decoding so that a save during the load ignores the new
							// picture; it becomes true only when decoding succeeds and the
							// activity is not finishing.
							pictureAdded = false;
							state.pictureUri = pictureUri;

							new AsyncTask()
							{
								@Override
								protected Object doInBackground(Object[] params)
								{

									return loadBitmap(params);
								}

								@Override
								protected void onPostExecute(Object o)
								{

									Bitmap bitmap = (Bitmap) o;
									// Views of a finishing activity are left alone.
									if (!isFinishing())
									{
										if (bitmap != null)
										{
											showPicture(bitmap);
											pictureAdded = true;
										}
										else
										{
											pictureAdded = false;
										}
										notifyProgress(93);
									}
								}

								private Bitmap loadBitmap(Object[] params)
								{
									Bitmap bitmap = null;
									try
									{
										// Waits 1.5 seconds before decoding. Any failure,
										// including an interrupted sleep, is swallowed and yields
										// null, so pictureAdded stays false.
										Thread.sleep(1500L);
										bitmap = AppUtils.loadBitmapFromUri((Uri) params[0], getApplicationContext());
									}
									catch (Exception e)
									{
									}
									return bitmap;
								}

								@Override
								protected void onPreExecute()
								{
									if (!isFinishing())
									{
										// Paired with the notifyProgress(93) call in
										// onPostExecute, which only runs while the activity is not
										// finishing.
										sendHandlerMessage(93);
									}
								}
							}.execute(pictureUri);

						}
						break;
					case 923:

						if (data != null)
						{
							// A missing bundle leaves the previous coordinates and zoom unchanged.
							Bundle b = data.getBundleExtra("LOCATION_BUNDLE_KEY");
							if (b != null)
							{
								latitude = b.getDouble("center_latitude_key");
								longitude = b.getDouble("center_longitude_key");
								zoomLevel = b.getInt("com.velbevik.osm.views.zoom");
							}
						}
						// A new place goes on to the exploration map with RESULT_OK. In edit mode
						// the form stays open with the updated location.
						if (!editMode)
						{
							setResult(RESULT_OK);
							if (editMode)
							{
								setResult(RESULT_OK);
								finish();
							}
							else
							{
								ActivityNavigator.getInstance().openExplorationMap(AddAPoiActivity.this);
							}
						}
						return;
				}
			}
			if (data != null)
			{
				// Each request code from 0 to 7 selects the field that receives "result_value";
				// for example, code 4 writes into the street field.
				String value = data.getStringExtra("result_value");

				switch (requestCode)
				{
					case 0:
						nameView.setText(value);
						break;
					case 1:
						emailView.setText(value);
						break;
					case 2:
						telephoneView.setText(value);
						break;
					case 3:
						zipCodeView.setText(value);
						break;
					case 4:
						streetView.setText(value);
						break;
					case 5:
						houseNumberView.setText(value);
						break;
					case 6:
						descriptionView.setText(value);
						break;
					case 7:
						municipalityView.setText(value);
						break;
				}
			}
		}
		catch (Exception e)
		{
			// As in setup, a failure is logged and the guide is opened.
			logError(e);
			ActivityNavigator.getInstance().openGuide(AddAPoiActivity.this);
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		try
		{
			// getInt returns 0 when the key is absent, so a bundle without a positive type id is
			// ignored as a whole.
			int stringResId = savedInstanceState.getInt("typeStringResId");
			if (stringResId > 0)
			{
				pictureAdded = savedInstanceState.getBoolean("isAddNewPicture", false);
				state.typeResId = stringResId;

				state.subjectId = savedInstanceState.getInt("idSubjectInDataBase");
				state.categoryId = savedInstanceState.getInt("categoryIdMtrip");

				String picturePath = savedInstanceState.getString("picturePath");
				if (picturePath != null && picturePath.length() > 0)
				{
					// The saved path is turned back into a file Uri and decoded through
					// MediaStore; a missing or unreadable file is ignored, and the prompt text
					// stays.
					state.pictureUri = Uri.fromFile(new File(picturePath));
					try
					{
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), state.pictureUri);
						showPicture(bitmap);
					}
					catch (FileNotFoundException e)
					{
					}
					catch (IOException e)
					{
					}
				}

				latitude = savedInstanceState.getDouble("latitude");
				longitude = savedInstanceState.getDouble("longitude");
				zoomLevel = savedInstanceState.getInt("poiZoomLevelPref");

				// Only the name view is null-checked; the other fields must already be bound by
				// checkServices.
				if (nameView != null)
				{
					nameView.setText(savedInstanceState.getString("name"));
				}

				houseNumberView.setText(savedInstanceState.getString("houseNumber"));
				streetView.setText(savedInstanceState.getString("street"));
				zipCodeView.setText(savedInstanceState.getString("zip"));
				municipalityView.setText(savedInstanceState.getString("municipality"));
				telephoneView.setText(savedInstanceState.getString("phone"));
				emailView.setText(savedInstanceState.getString("email"));
				descriptionView.setText(savedInstanceState.getString("description"));

			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{

		try
		{
			bundle.putInt("typeStringResId", state.typeResId);
			// subjectId is written only when positive, so on restore a missing key reads back as
			// 0.
			if (state.subjectId > 0)
			{
				bundle.putInt("idSubjectInDataBase", state.subjectId);
			}
			bundle.putInt("categoryIdMtrip", state.categoryId);

			bundle.putBoolean("isAddNewPicture", pictureAdded);
			bundle.putDouble("latitude", latitude);
			bundle.putDouble("longitude", longitude);
			bundle.putInt("poiZoomLevelPref", zoomLevel);

			if (nameView != null)
			{
				bundle.putString("name", nameView.getText().toString());
			}
			bundle.putString("houseNumber", houseNumberView.getText().toString());
			bundle.putString("street", streetView.getText().toString());
			bundle.putString("municipality", municipalityView.getText().toString());
			bundle.putString("zip", zipCodeView.getText().toString());
			bundle.putString("phone", telephoneView.getText().toString());
			bundle.putString("email", emailView.getText().toString());
			bundle.putString("description", descriptionView.getText().toString());
			// The picture is kept as a file path rather than a Uri, matching how
			// onRestoreInstanceState rebuilds it with Uri.fromFile.
			bundle.putString("picturePath",
					AppUtils.getFilePathFromUri(state.pictureUri, this));

		}
		catch (Exception e)
		{
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Returns the description field's current text as a String.
	 */
	String getDescriptionText()
	{
		return descriptionView.getText().toString();
	}
}
