/*
 * Shows the pictures of a cursor-backed album one at a time in a zoomable view, with swipes or
 * previous/next areas to move between them and a single tap to toggle full screen. checkServices
 * builds the screen and a FullScreenPictureNavigator over the subclass cursor, starting at a
 * position kept in app settings. The abstract hooks at the end let each subclass supply the
 * cursor, the entries and the rules for captions, deletion, location and sharing. Toolbar actions
 * open dialogs or other screens, whose answers come back through onActivityResult, onItemSelected,
 * onItemUpdate and hideProgress. Preference keys combine the concrete class name with the session
 * id, so each subclass and each session keeps separate state.
 */
package com.velbevik.view.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.BrowserMode2;
import com.velbevik.types.LocationMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.PageInfo;
import com.velbevik.view.SharePicturesAllowedTask;
import com.velbevik.view.SharePicturesTask;
import com.velbevik.view.component.ZoomableImageView;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;
import com.velbevik.view.journal.GuideTripJournalEditNoteAlbumActivity;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Many overrides are final, so subclasses change behaviour only through the abstract hooks, not
 * through the navigation, sharing or key scheme.
 */
public abstract class AbstractAlbumPictureFullScreenActivity extends AbstractFacebookActivity
		implements
			PageInfo,
			ItemSelectListener,
			GestureDetector.OnGestureListener {

	/**
	 * Created only when ensureFeatureAvailable succeeds, so it can stay null; several callers
	 * below check for that before use.
	 */
	FullScreenPictureNavigator pictureAlbum;

	ZoomableImageView photoImageView;

	TextView titleNumberOfPhotos;

	TextView commentTextView;

	/**
	 * Start index read from app settings under getSelectionKey and clamped to zero or more.
	 */
	protected int currentPosition;

	/**
	 * Bundle key for the navigator position across recreation.
	 */
	final String positionKey = "CURRENT_PICTURE_POSITION";

	final String fullScreenKey = "fullscreen";

	/**
	 * Toggled by each single tap and saved with the instance state.
	 */
	boolean fullScreen;

	/**
	 * Fed only by the image's touch listener; this activity receives its callbacks.
	 */
	GestureDetector gestureDetector;

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {

		// The layout is set before the feature check, so it exists even when the rest of the setup
		// is skipped.
		super.checkServices(savedInstanceState);

		setContentView(R.layout.more_album_picture_full_sreen_activity);

		if (ensureFeatureAvailable()) {

			final Context context = getApplicationContext();

			// A stored value of -1, for example, becomes 0 so the navigator never starts before
			// the first picture.
			currentPosition = appSettings.getIntOrZero(getSelectionKey());
			if (currentPosition < 0)
				currentPosition = 0;

			this.commentTextView = (TextView) findViewById(R.id.commentTV);
			this.commentTextView.setTypeface(FontUtils.getTypeface(context));

			photoImageView = (ZoomableImageView) findViewById(R.id.photoImageView);

			this.fullScreen = false;
			// The detector sends taps to onSingleTapUp and swipes to onFling.
			this.gestureDetector = new GestureDetector(getApplicationContext(), this);

			View takePictureBtn = findViewById(R.id.takePictureBtn);
			AppUtils.configureWindow(context);

			// The camera button is wired to open capture but stays invisible.
			takePictureBtn.setVisibility(View.INVISIBLE);
			takePictureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.getInstance().openCameraCapture(AbstractAlbumPictureFullScreenActivity.this);
				}
			});

			titleNumberOfPhotos = (TextView) findViewById(R.id.titleNumberOfPhotos);

			RelativeLayout nextRL = (RelativeLayout) findViewById(R.id.nextPictureRL);
			RelativeLayout previousRL = (RelativeLayout) findViewById(R.id.previousPictureRL);

			// The navigator gets the cursor, both navigation areas, the start index and the image
			// file name column.
			pictureAlbum = new FullScreenPictureNavigator(this, getCursor(), previousRL, nextRL, currentPosition,
					"ZIMAGEFILENAME");

			// The detector's result is returned so a consumed down event keeps the rest of the
			// gesture coming to this view.
			photoImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}

			});

			final View locateOnMapIV = findViewById(R.id.locateOnMapIV);
			if (hasLocation()) {
				locateOnMapIV.setVisibility(View.VISIBLE);
			} else {
				locateOnMapIV.setVisibility(View.GONE);
			}
			locateOnMapIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The entry is looked up at click time, so it follows the picture currently
					// shown.
					PointOfInterest pointOfInterest = getPictureEntry((String) pictureAlbum.getCurrentPicture());
					if (pointOfInterest != null) {

						double longitude = pointOfInterest.getLongitude();
						double latitude = pointOfInterest.getLatitude();

						a_2 point;

						GeoBounds bbox = getGuideDao().loadBoundingBox(true, true);

						// Since && binds tighter than ||, this reads: valid coordinate and (inside
						// the loaded bbox, or main-city-only with a tile at the point). A valid
						// point with a null bbox still counts when main-city-only mode finds a
						// tile there.
						boolean withinBounds = GeoUtils.isValidCoordinate(latitude, longitude)
								&& (bbox != null && bbox.containsPoint(new a_2(latitude, longitude))
						|| 
						(getGuideDao().isMainCityOnly() == true && getGuideDao().findTileAt(new a_2(latitude, longitude), false) != null));

						if (withinBounds == true) {

							// The point is stored as the current location before the subclass
							// shows the entry.
							AppPreferences.setLatitude(latitude, 1, getApplicationContext());
							AppPreferences.setLongitude(longitude, 1, getApplicationContext());

							showPictureEntry(appSettings.getIntOrZero(getPoiIdKey()), pictureAlbum.getPosition(), pointOfInterest);

						} else if ((validLocation(latitude, longitude) == true)) {
							// The tag carries "latitude;longitude"; the answer comes to
							// onItemUpdate keyed by this string id.
							ActivityNavigator.getInstance().showChoiceDialogWithTag(
									getSupportFragmentManager(),
									getString(R.string.Cancel), 
									getString(R.string.OK),
									getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) + "\n" + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 
									R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map,
									latitude + ";" + longitude);
						} else if ((invalidLocation(latitude, longitude) == true)) {
							// A point that is neither valid nor invalid, such as latitude -500
							// with longitude 10, reaches none of these branches and nothing
							// happens. Here the map is centred on the guide centre point when
							// there is one, else on the raw coordinates.
							point = getGuideDao().getCenterPoint();

							// to locate it on map
							ActivityNavigator.getInstance().openLocateOnMapWithPicture(LocationMode.LOCATION_ON_PICTURE,
									point != null ? point.getLatitude() : latitude,
											point != null ? point.getLongitude() : longitude,
											getGuideDao().loadBoundingBoxTiled(false, false, false).sortKey + 1,
											AbstractAlbumPictureFullScreenActivity.this, pictureAlbum.getPosition());
						}

					}
				}
			});

			// Without caption editing the icon is removed from the layout.
			if (canEditCaption()) {
				findViewById(R.id.editCaptionIV).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ActivityNavigator.getInstance().openEditPictureComment(AbstractAlbumPictureFullScreenActivity.this, (String) pictureAlbum.getCurrentPicture());
					}
				});
			} else {
				findViewById(R.id.editCaptionIV).setVisibility(View.GONE);
			}

			if (canDelete()) {

				findViewById(R.id.deleteIV).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirmation code is the same string id that onItemUpdate checks
						// for.
						ActivityNavigator.showConfirmDialogWithCode(AbstractAlbumPictureFullScreenActivity.this, getString(R.string.Are_you_sure_to_delete_this_picture),
								R.string.Are_you_sure_to_delete_this_picture);
					}
				});
			} else {
				findViewById(R.id.deleteIV).setVisibility(View.GONE);
			}

			findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The subclass decides per picture whether sharing may open.
					if (isPictureShareable((String) pictureAlbum.getCurrentPicture())) {
						ActivityNavigator.openShareAlbum(AbstractAlbumPictureFullScreenActivity.this);
					} else {
						showInfoMessage(R.string.No_Pictures);
					}

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled here; handled codes return early and skip super.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 249:
				// data is checked for null before its action is read and again for the extras.
				if ("WRITE_COMMENT".equalsIgnoreCase(data != null ? data.getAction() : null) && pictureAlbum != null
						&& data != null) {

					String title = data.getStringExtra("title_key");
					PointOfInterest poi = getEntryByTitle(title);

					// The default time is the current time passed through Utils.convertTimezone;
					// wrapping it in a Date and calling getTime gives back the same number.
					poi.setTimeMillis(data.getLongExtra("KY_d", new Date(Utils.convertTimezone(System.currentTimeMillis(), false)).getTime()));
					poi.legend = data.getStringExtra("KY_TEXT");
					saveEntry(poi);
					// The counter and buttons are refreshed after saving so the new caption and
					// date show at once.
					pictureAlbum.updatePageCounter();
					pictureAlbum.updateNavButtons();
				}

				return;
			case 84:
				final Intent newintent = new Intent();
				// The camera result ignores data and builds a file URI from the image path stored
				// in app settings.
				newintent.setData(Uri.fromFile(new File(appSettings.getStringPref("C_IMAGE_FILE_NAME_"))));
				handleResultIntent(newintent);
				return;

			case 923:
				if (data != null) {
					// The centre returned by the location screen is handed to the subclass
					// together with the current picture.
					Bundle bundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
					if (bundle != null)
						showLocation(
								bundle.getDouble("center_latitude_key"), bundle.getDouble("center_longitude_key"), pictureAlbum.getCurrentPicture());
				}
				return;

			case 80:
				// the share dialog's answer: a post card of the picture, a mail or a Facebook post
				if (data != null && "SEND_POST_CARD_ACTION".equalsIgnoreCase(data.getAction()))
					onItemSelected(1046, 12111111);
				else if (data != null && "send_by_mail".equalsIgnoreCase(data.getAction()))
					onItemSelected(1046, 12111112);
				else if (data != null && "send_by_fbk".equalsIgnoreCase(data.getAction()))
					onItemSelected(1046, 12111113);
				return;

			case 90:
				// Consumed without any action, so super does not see it.
				return;

			case 91:
				// Shares the current picture to Facebook through shareContent case 304.
				shareToFacebook(304);
				return;

			default:
				break;
			}

		}

		// Failed results and codes not handled above go to the parent class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (pictureAlbum != null)
			pictureAlbum.close();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (pictureAlbum != null)
			outState.putInt(positionKey, (int) pictureAlbum.getPosition());
		outState.putBoolean(fullScreenKey, fullScreen);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Case 304 loads the current picture's bitmap from the subclass cache and posts it; super runs
	 * afterwards for every type.
	 */
	@Override
	protected final void shareContent(int typeToShare) {

		switch (typeToShare) {

		case 304:

			String imageUrl = (String) pictureAlbum.getCurrentPicture();
			Bitmap bmp = getBitmapCache().loadBitmap(imageUrl);
			getPictureFileName(imageUrl);

			sharePhoto(bmp, typeToShare);

			break;

		}
		super.shareContent(typeToShare);
	}

	/**
	 * Case 305 queues a post keyed "postcard_" plus the picture path; the toast is shown for every
	 * type.
	 */
	@Override
	protected final void shareContentDirectly(int typeToShare) {

		switch (typeToShare) {

		case 305:

			final Bundle data = new Bundle();
			String mUrl = (String) pictureAlbum.getCurrentPicture();

			data.putString("picture_local", mUrl);
			getGuideDao().savePost("postcard_" + mUrl, data);

			break;

		}
		GuideUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The saved flag is applied to the window before the navigator moves back to the saved
		// index, which defaults to 0.
		fullScreen = savedInstanceState.getBoolean(fullScreenKey);
		setFullScreen(fullScreen);
		if (pictureAlbum != null)
			pictureAlbum.moveTo(savedInstanceState.getInt(positionKey, 0));

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Each branch adds one window flag and clears the opposite one so only one mode is set, then
	 * shows or hides the banners.
	 */
	private void setFullScreen(final boolean isFullScreen) {
		View bannerDownPhotoLL = (View) findViewById(R.id.bannerDownGuidePhotoLL);
		View bannerTopPhotoLL = (View) findViewById(R.id.bannerTopGuidePhotoLL);
		final View backgroundBannerTopIV = (View) findViewById(R.id.backgroundBannerTopIV);

		final Window window = getWindow();

		if (isFullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			bannerTopPhotoLL.setVisibility(View.GONE);
			bannerDownPhotoLL.setVisibility(View.GONE);
			backgroundBannerTopIV.setVisibility(View.GONE);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bannerTopPhotoLL.setVisibility(View.VISIBLE);
			bannerDownPhotoLL.setVisibility(View.VISIBLE);
			backgroundBannerTopIV.setVisibility(View.VISIBLE);
		}

		// The navigation buttons are refreshed after each change of mode.
		if (pictureAlbum != null)
			pictureAlbum.updateNavButtons();
	}

	/**
	 * Returning true on the down event lets the detector go on to report taps and flings.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Each tap flips the mode, so two taps return to the framed view.
		fullScreen = !fullScreen;
		setFullScreen(fullScreen);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A horizontal swipe counts when it covers more than 120 px at more than 200 px/s and drifts
	 * no more than 250 px vertically. Down at x=400 and up at x=250 is 150 px, so at 900 px/s it
	 * moves to the next picture; the reverse moves back. Vertical swipes do nothing, and the
	 * method returns false in every case.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
		} else if (e1.getX() - e2.getX() > (120.0F) && Math.abs(velocityX) > 200.0F) {
			if (pictureAlbum != null)
				pictureAlbum.moveNext();
		} else if (e2.getX() - e1.getX() > (120.0F) && Math.abs(velocityX) > 200.0F) {
			if (pictureAlbum != null)
				pictureAlbum.movePrevious();
		} else if (e1.getY() - e2.getY() > (120.0F) && Math.abs(velocityX) > 200.0F) {
		} else if (e2.getY() - e1.getY() > (120.0F)) {
		}
		return false;
	}

	@Override
	public void handleBack() {
		// Clears the stored entry id for this screen and session.
		if (appSettings != null)
			appSettings.removePref(getPoiIdKey());
	}

	/**
	 * Action 1046 comes from the share dialog answers mapped in onActivityResult; each selection
	 * acts on the current picture.
	 */
	@Override
	public final void onItemSelected(int menuAction, int selectionId) {
		switch (menuAction) {
		case 1046:

			switch (selectionId) {
			case 12111111:
				// Journal albums use the journal post card screen; the others pass this activity's
				// intent along.
				if (isJournalAlbum()) {
					final int position;
					final String url;
					position = appSettings.getIntOrZero(getPoiIdKey());
					url = (String) pictureAlbum.getCurrentPicture();
					ActivityNavigator.getInstance().openPostCardJournal(position, AbstractAlbumPictureFullScreenActivity.this, url, BrowserMode2.MORE_PICTURE);

				} else {
					final int position;
					final String url;
					position = appSettings.getIntOrZero(getPoiIdKey());
					url = (String) pictureAlbum.getCurrentPicture();
					ActivityNavigator.getInstance().openPostCardWithFile(position, AbstractAlbumPictureFullScreenActivity.this, url, BrowserMode2.MORE_PICTURE, this.getIntent());

				}

				break;
			case 12111112:
				final String currentPicture = (String) pictureAlbum.getCurrentPicture();
				// The share tasks take a list, so the single current picture is wrapped in one.
				ArrayList<String> photos = new ArrayList<String>();
				photos.add(currentPicture);
				if (isJournalAlbum() == true)
					new SharePicturesTask(AbstractAlbumPictureFullScreenActivity.this).execute(photos);
				else
					new SharePicturesAllowedTask(AbstractAlbumPictureFullScreenActivity.this).execute(photos);

				break;

			case 12111113:

				shareToFacebook(304);

				break;

			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Journal albums are recognised by their concrete class, not by a flag.
	 */
	private boolean isJournalAlbum() {
		return this instanceof GuideTripJournalAlbumActivity || this instanceof GuideTripJournalEditNoteAlbumActivity;
	}

	@Override
	public final void hideProgress(Integer messageId, Integer done, String text) {

		// Unless done is -110, the cursor is reloaded and the navigator moved to the image whose
		// name matches text.
		if (done != -110) {
			Cursor cursor = getCursor();
			getGuideDao();
			pictureAlbum.setCursor(cursor, AttractionDao.findImagePosition(text, cursor));
		}
		super.hideProgress(messageId, done, text);
	}

	@Override
	public final void onItemUpdate(int messageId, String message) {

		super.onItemUpdate(messageId, message);

		// The dialog's string id doubles as its tag, so the id tells which answer this is.
		if (messageId == R.string.Are_you_sure_to_delete_this_picture) {
			int currentPos = pictureAlbum.getPosition();
			int count = pictureAlbum.getItemCount();
			// For 5 pictures at index 4 the index becomes 3; index 2 stays 2. For a single picture
			// at index 0 it stays 0, and the branch below then leaves through handleBack.
			if (currentPos == count - 1 && count > 1) {
				currentPos--;
			} else if (currentPos >= count - 1) {
				currentPos = count - 1;
			}

			// A false result shows a message, but the cursor is still reloaded below.
			if (canDeletePicture((String) pictureAlbum.getCurrentPicture()) == false) {
				showInfoMessage(R.string.The_picture_can_t_be_deleted__Please_try_later);
			}

			// With one picture or fewer left the album leaves instead of reloading.
			if (count <= 1 || currentPos < 0) {
				handleBack();
			} else
				pictureAlbum.setCursor(getCursor(), currentPos);
		}

		// The tag "latitude;longitude" from the out-of-bounds dialog is opened as an external maps
		// query.
		if (messageId == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) {
			if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
				try {
					if (message != null) {
						String[] s = message.split(";");
						if (s != null && s.length == 2) {
							// Commas are turned into dots so the query always uses dot decimals; a
							// tag without exactly two parts falls back to the last known location.
							ActivityNavigator.getInstance().openExternalUrl(String.format("http://maps.google.com/maps?q=%s,%s", s[0].replace(',', '.'), s[1].replace(',', '.')), this);
							return;
						}
					}
					// otherwise show the last known location
					a_2 geoPoint = getLastKnownLocation();

					if (geoPoint != null) {
						ActivityNavigator.getInstance().openExternalUrl(
								String.format("http://maps.google.com/maps?q=%s,%s", String.valueOf(geoPoint.getLatitude()).replace(',', '.'), String.valueOf(geoPoint.getLongitude()).replace(',', '.')), this);

					}
				} catch (Exception e) {
					// Any failure while building or opening the URL is logged, and the screen
					// stays as it is.
					AppUtils.logException(e, false);
				}

			}
		}
	}

	/**
	 * The key joins a fixed prefix, the concrete class name and the session id, so two album
	 * subclasses, or two sessions, never share the stored id.
	 */
	@Override
	public final String getPoiIdKey() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "id_poi_key_of_br_" + contextName + '_' + SessionUtils.getSessionId();
	}

	/**
	 * Read once in checkServices to pick the starting picture.
	 */
	public final String getSelectionKey() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_selection_" + contextName + '_' + SessionUtils.getSessionId();
	}

	/**
	 * False when either coordinate is -500 or both are zero; (0, 5) is still valid.
	 */
	private boolean validLocation(final double latitude, final double longitude) {
		if (latitude == -500 || longitude == -500)
			return false;
		if (latitude == 0 && longitude == 0)
			return false;
		return true;
	}

	/**
	 * True only when both coordinates are -500 or both are zero.
	 */
	private boolean invalidLocation(final double latitude, final double longitude) {
		if (latitude == -500 && longitude == -500)
			return true;
		if (latitude == 0 && longitude == 0)
			return true;
		return false;
	}

	@Override
	public final String getName2() {
		return null;
	}

	@Override
	public final String getType() {
		// These PageInfo getters return preference keys built the same way as getPoiIdKey, each
		// with its own prefix.
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_" + contextName + '_' + SessionUtils.getSessionId();

	}

	@Override
	public final String getSubtitle() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_MAP_MODE_" + contextName + '_' + SessionUtils.getSessionId();
	}

	@Override
	public final String getSubjectKey() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + contextName + '_' + SessionUtils.getSessionId();
	}

	@Override
	public final String getImageUrl() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_category_key_" + contextName + '_' + SessionUtils.getSessionId();
	}

	@Override
	public final String getCode() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_municipality_key_" + contextName + '_' + SessionUtils.getSessionId();
	}

	@Override
	public final String getLink() {
		String contextName = this.getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + contextName + '_' + SessionUtils.getSessionId();
	}

	/**
	 * The subclass hooks below supply the album's data and rules; the base class only calls them.
	 */
	abstract protected String getPictureFileName(String currentPicture);

	abstract protected PointOfInterest getEntryByTitle(String title);

	abstract protected boolean hasLocation();

	abstract protected void showPictureEntry(int id2, int position, PointOfInterest pointOfInterest);

	abstract protected void saveEntry(PointOfInterest pointOfInterest);

	abstract protected boolean canEditCaption();

	abstract protected void setCaptionText(String currentPicture, TextView textView);

	abstract protected boolean canDelete();

	abstract protected void showLocation(double latitude, double longitude, String currentPicture);

	abstract protected boolean canDeletePicture(String currentPic);

	abstract protected boolean isPictureShareable(String currentPicture);

	abstract protected void handleResultIntent(Intent newintent);

	abstract protected BitmapLoader getBitmapCache();

	/**
	 * Called at setup, after a progress task finishes and after a delete, each time handing a
	 * fresh cursor to the navigator.
	 */
	abstract protected Cursor getCursor();

	abstract protected PointOfInterest getPictureEntry(String currentPicture);

	abstract protected a_2 getLastKnownLocation();

}
