/*
 * Validates the accommodation form, then saves the chosen PlaceBooking, creates a private point of
 * interest and a picture record for it, and fetches a place photo, handing the outcome back to the
 * fragment. canStart checks the city, the dates and the network, onPrepare locks the date views,
 * load runs buildAccommodation, and isSuccessful passes the ApiResponse to handleResult, which
 * opens the booking dialog and unlocks the date views. The booking is the object stored as the tag
 * of departureCityView and is changed in place, so buildAccommodation relies on the tags that
 * canStart checked.
 */
package com.velbevik.view.fragment.accommodation;

import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.Places;
import com.velbevik.storage.StoragePaths;
import com.velbevik.request.ApiResponse;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Category;
import com.velbevik.model.PlaceBooking;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.AsyncLoader;
import com.velbevik.view.fragment.TransportAccoDialog;

import java.util.Date;
import java.util.UUID;

final class AccommodationLoader implements AsyncLoader {

  private final AccommodationFragment fragment;

  AccommodationLoader(AccommodationFragment fragment) {
    this.fragment = fragment;

  }

  @Override
  public boolean isSuccessful(Object response) {
    return handleResult((ApiResponse) response);
  }

  @Override
  public Object load() {
    return buildAccommodation();
  }

  @Override
  public boolean canStart() {
    boolean start = true;
    // A null tag means no PlaceBooking has been chosen for the city yet.
    if (fragment.departureCityView.getTag() == null) {
      Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_fill_every_fields), Snackbar.LENGTH_LONG)
          .show();
      start = false;
    } else {

      Object tagStartDate = fragment.startDateView.getTag();
      Object tagEndDate = fragment.endDateView.getTag();

      // Missing date tags become -1, so the start check below rejects them, while a missing end
      // date skips the order check. For example, start 1000 with end 500 is rejected, and start
      // 1000 with no end date passes.
      long startDate = tagStartDate != null ? (long) tagStartDate : -1L;
      long endDate = tagEndDate != null ? (long) tagEndDate : -1L;

      // Values below 2 cover both a missing tag (-1) and 0 or 1.
      if (startDate < 2L) {
        Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_select_your_trip_start_date_and_end_date), Snackbar.LENGTH_LONG)
            .show();
        start = false;
      } else if (endDate > 2L && new Date(startDate).after(new Date(endDate))) {
        Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Your_departure_date_must_be_after_your_arrival_date), Snackbar.LENGTH_LONG)
            .show();
        start = false;
      } else {
        // Once the form is valid, the network check alone decides whether loading starts.
        start = ((AbstractMtripActivity) fragment.getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet);
      }
    }

    return start;
  }

  @Override
  public void onPrepare() {
    // These stay disabled until handleResult re-enables them in its finally block.
    fragment.startDateView.setEnabled(false);
    fragment.endDateView.setEnabled(false);

  }

  /**
   * If the first savePlaceBooking returns false, the body stays null and the status code is
   * untouched. Any Throwable sets status -500 with whatever body was already set. In both
   * null-body cases handleResult shows the error toast.
   */
  private ApiResponse<PlaceBooking> buildAccommodation() {
    ApiResponse<PlaceBooking> response = new ApiResponse<PlaceBooking>();
    try {
      PlaceBooking accommodationBooking = (PlaceBooking) fragment.departureCityView.getTag();
      // The end date tag is not checked by canStart, so arrivalTime may be null here.
      accommodationBooking.departureTime = (Long) fragment.startDateView.getTag();
      accommodationBooking.arrivalTime = (Long) fragment.endDateView.getTag();
      accommodationBooking.rank = fragment.getMainDao().getNextBookingRank();
      accommodationBooking.transportType = "accommodation";
      accommodationBooking.localId = UUID.randomUUID().toString();

      if (fragment.getMainDao().savePlaceBooking(accommodationBooking)) {
        // Build the pointofinterest
        accommodationBooking.updateJson();
        PointOfInterest2 poi = new PointOfInterest2(accommodationBooking);
        // Set private on accommodation poi
        AttractionDao poiDao = fragment.getAttractionDao();
        // The first element is used as the subject id and the second as the category id.
        int[] subject = poiDao.getAccommodationIds();
        poi.subjectId = subject[0];
        poi.categoryId = subject[1];
        poi.isPrivate = true;

        GeoBounds bounds = null;
        // In main-city-only mode the city bounding box is preferred when it contains the booking
        // location. Otherwise the tile lookup below supplies the bounds, and a null location
        // leaves the bounds null.
        if (accommodationBooking.location != null
            && poiDao.isMainCityOnly()) {
          GeoBounds cityBounds = poiDao.selectBoundingBox(false, true, false, false);
          if (cityBounds.contains(accommodationBooking.location.getLatitude(), accommodationBooking.location.getLongitude())) {
            bounds = cityBounds;
          }
        }
        if (accommodationBooking.location != null && bounds == null) {
          bounds = poiDao.findTile(accommodationBooking.location);
        }
        poi.category = new Category(bounds);
        if (bounds != null) {
          poi.zoneId = bounds.number;
        }

        // If the bounds carry no positive number and the category is bounded, the zone falls back
        // to the city found by area key.
        if (poi.zoneId <= 0 && bounds != null && poi.category.bounded) {
          poi.zoneId = poiDao.getCityIdByAreaPk(poi.category.id);
        }

        // retrieve picture

        PendingResult<PlacePhotoMetadataResult> photoMetadataResult = Places.GeoDataApi.getPlacePhotos(fragment.apiClient, accommodationBooking.placeId);
        // await blocks until the photo metadata request finishes.
        PlacePhotoMetadataResult photos = photoMetadataResult.await();
        // The name is trimmed and lowercased, and each space becomes an underscore. For example, "
        // Grand Hotel " gives "picture_acco_img_grand_hotel.png".
        String imageMapLink = "picture_acco_img_" + (accommodationBooking.name.trim().toLowerCase().replace(" ", "_")) + ".png";

        if (photos.getStatus().isSuccess()) {
          // In case we have at least 1 photo available we get the
          // first image and grab a scaled bitmap from it
          PlacePhotoMetadataBuffer photoMetadataBuffer = photos.getPhotoMetadata();
          // Only the first photo is used, scaled to the stored screen size.
          if (photoMetadataBuffer.getCount() > 0) {
            PlacePhotoMetadata photoMetadata = photoMetadataBuffer.get(0);
            Bitmap image = photoMetadata.getScaledPhoto(fragment.apiClient, AppPreferences.getInstance(fragment.getHostContext()).screenWidth,
                AppPreferences.getInstance(fragment.getHostContext()).screenHeight).await().getBitmap();
            
            // The bitmap is written under the graphics root with the extension stripped from the
            // file name.
            Utils.saveBitmap(image, StoragePaths.getInstance(fragment.getHostContext()).getGraphicsDirRoot() + "/"
                + GuideUtils.stripFileExtension(imageMapLink));

            accommodationBooking.attributions = photoMetadata.getAttributions().toString();
          }
          // The buffer is released whether or not it held a photo.
          photoMetadataBuffer.release();
        }
        
        // Try to save the picture in DB for offline access
        PointOfInterest accommodationPic = new PointOfInterest(accommodationBooking);
        // The picture record uses the same file name even when no photo was saved.
        accommodationPic.imageFileName = imageMapLink;
        accommodationPic.isActive = true;
        accommodationPic.alreadySuggested = true;
        accommodationPic.position = poiDao.getNextPicturePosition(imageMapLink);
        fragment.getHostContext();
        accommodationPic.updateLocationFromDevice();
        poi.mapLink = imageMapLink;

        poiDao.savePicture(accommodationPic, false, false, false);

        // The booking is linked to the attraction only when this save reports true. In that case
        // its key is looked up by the attraction name and the booking is saved again.
        boolean checkPoiSync = poiDao.saveAttraction(poi, false, AppPreferences.getInstance(fragment.getHostContext()).locale.getLanguage(), true, (AbstractMtripActivity) fragment.getActivity());

        if (checkPoiSync) {

          accommodationBooking.poiPk = poiDao.getAttractionIdByName(poi.name);
          // Update PlaceBooking with POI PK
          fragment.getMainDao().savePlaceBooking(accommodationBooking);
        }

        // The body is set only after the first booking save succeeded.
        response.body = accommodationBooking;
        ((PlaceBooking) response.body).updateJson();
      }

    } catch (Throwable e) {
      response.statusCode = -500;
      AppUtils.logException(e, true);
    }

    return response;
  }

  private boolean handleResult(ApiResponse<PlaceBooking> result) {

    // When the fragment is unavailable, nothing runs here, including the re-enabling of the date
    // views.
    if (!fragment.isUnavailable()) {
      try {

        if (result.body != null) {
          // The dialog needs both a local id and the JSON built by updateJson.
          if (!AppUtils.isNullOrEmpty(result.body.localId) && !AppUtils.isNullOrEmpty(result.body.json)) {
            TransportAccoDialog.newInstance(fragment.getActivity().getSupportFragmentManager(), result.body.json, true, true);
          }
        } else {
          GuideUtils.showLongToast(fragment.getActivity(), R.string.An_error_has_occured__please_try_later);
        }

      } catch (Exception e) {
        ((AbstractMtripActivity) fragment.getActivity()).sendErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
        AppUtils.logException(e, false);
      } finally {
        if (fragment.startDateView != null) {
          fragment.startDateView.setEnabled(true);
        }

        if (fragment.endDateView != null) {
          fragment.endDateView.setEnabled(true);
        }
      }
    }
    // The result is false in every case.
    return false;
  }
}
