/*
 * Shows the pictures attached to one point of interest one at a time, with a counter, caption and
 * buttons to add, delete, caption, share and locate the current picture. checkServices builds the
 * screen and creates a PoiPhotoPagerAdapter over a cursor of pictures that guideDao loads for the
 * intent's ID_POI_KEY. Touches on the image go through a GestureDetector to this activity's own
 * callbacks: a swipe changes the picture and a tap toggles fullscreen. Child screens report back
 * through onActivityResult, dialog answers arrive in onItemUpdate, and both act on the file name
 * that pictureNavigator.getItem() returns. The current position and the fullscreen flag are saved
 * and restored when the activity is recreated.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig2;
import com.velbevik.dao.CursorUtils;
import com.velbevik.dao.ImageCache;
import com.velbevik.time.BrowserMode2;
import com.velbevik.types.LocationMode;
import com.velbevik.time.MapMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.task.PhotoSaveTask;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ToastUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.ZoomableImageView;

import org.mapsforge.a.a.a_2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own gesture listener; only onDown, onFling and onSingleTapUp have any effect.
 */
public class GuidePoiPhotoActivityNew extends AbstractFacebookActivity implements GestureDetector.OnGestureListener {
	
	View locateOnMapButton;
    View editCaptionButton;
    View deleteButton;
    TextView numberOfPhotosView;
	TextView commentView;
	DateFormat dateFormat;
    ZoomableImageView photoImageView;
    GestureDetector gestureDetector; 
    
    View infoButton;
    
    /**
     * Null until checkServices creates it, which is why several callbacks check it before use.
     */
    PoiPhotoPagerAdapter pictureNavigator;
    
    /**
     * Toggled by each single tap and kept across recreation through the bundle keys below.
     */
    boolean fullscreen;
    
    final String currentPositionKey = "CURRENT_PICTURE_POSITION";
    final String fullscreenKey = "fullscreen";
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields false, so the screen starts out of fullscreen.
        fullscreen = savedInstanceState.getBoolean(fullscreenKey);
        // A missing saved position falls back to the first picture, index 0.
        if (pictureNavigator != null)
            pictureNavigator.moveTo(savedInstanceState.getInt(currentPositionKey, 0));
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture; if onDown returned false, the detector would deliver
		// no later fling or tap events for it.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null when the detector has not seen the matching down event, so
        // there is nothing to measure.
        if (e1 == null || e2 == null) {
            return false;
        }
        // A drift of more than 250 px vertically cancels any horizontal swipe. A horizontal swipe
        // needs more than 120 px and a horizontal speed above 200. For example, moving from x=400
        // to x=250 at -900 px/s gives 150 > 120 and goes to the next picture.
        boolean verticalMove = Math.abs(e1.getY() - e2.getY()) > 250;
        if (! verticalMove){
            if  ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200){
                // go next
        		if (pictureNavigator != null) pictureNavigator.moveNext();
            } else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
            	// go previous
        		if (pictureNavigator != null) pictureNavigator.movePrevious();
            } else if ((e1.getY() - e2.getY()) > 120 && Math.abs(velocityX) > 200){
            } else if ((e2.getY() - e1.getY()) > 120 && Math.abs(velocityX) > 200){
            }
        }
        // should always return false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Both window flags are set or cleared together, so FLAG_FULLSCREEN and
		// FLAG_FORCE_NOT_FULLSCREEN are never on at the same time. The banners are hidden or shown
		// to match.
		fullscreen = ! fullscreen;
		boolean full = fullscreen;
		View bottomMenu = findViewById(R.id.bannerDownGuidePhotoLL);
		View topMenu = findViewById(R.id.bannerTopGuidePhotoLL);
		View topImage = findViewById(R.id.backgroundBannerTopIV);
		Window w = getWindow();
		if (full){
			w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			topMenu.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.GONE);
			topImage.setVisibility(View.GONE);
		} else {
			w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topMenu.setVisibility(View.VISIBLE);
			bottomMenu.setVisibility(View.VISIBLE);
			topImage.setVisibility(View.VISIBLE);
		}
		// The caption is redrawn after each change of mode.
		if (pictureNavigator != null) pictureNavigator.updateDescription();
		return true;
	}
	
    @Override
    public final void handleBack() {
    	
		try {
			// Restarts the screen passed in as KY_PARENT_INTENT. If getting or starting that
			// intent throws, the activity just finishes.
			final Intent pIntent = getIntent().getParcelableExtra("KY_PARENT_INTENT");
			startActivity(pIntent);
			GuidePoiPhotoActivityNew.this.finish();
		} catch (Exception e) {
	    	this.finish();
		}
    }
    
    @Override
    public final void hideProgress(Integer uiId, Integer resultCode, String errorDetails) {
    	// For any result code other than -110, the picture list is reloaded and the navigator
    	// moves to the picture whose file name comes in errorDetails.
    	if (resultCode.intValue() != -110) {
    		Cursor c = getPoiCursor();
    		int position = CursorUtils.indexOf(errorDetails, c);
    		pictureNavigator.setCursor(c, position);
    	}
    	super.hideProgress(uiId, resultCode, errorDetails);
    }
    
    private Cursor getPoiCursor(){
    	// Each call opens a new cursor. When the intent has no ID_POI_KEY, the id is -1.
    	return guideDao.getPictures(getIntent().getIntExtra("ID_POI_KEY", -1));
    }
    
    @Override
    public final void onItemUpdate(int code, String extra) {
    	super.onItemUpdate(code, extra);
    	// The code is the string resource id that was used as the tag of the confirmation dialog.
    	if (code == R.string.Are_you_sure_to_delete_this_picture) {
    		int pos = pictureNavigator.getPosition();
    		int count  = pictureNavigator.getItemCount();
    		
    		// Chooses the picture to show after the delete. With 3 pictures and the last (pos 2)
    		// deleted, pos becomes 1. With pos 1 of 3 it stays 1, which is now the former next
    		// picture. With a single picture, pos becomes 0 and the branch below leaves the
    		// screen.
    		if (pos == count - 1 && count > 1){
    			pos--;
    		} else if (pos >= count - 1){
    			pos = count - 1;
    		}

    		// The file name is read while the old cursor still holds it, before the row is
    		// deleted.
    		final String fileName = pictureNavigator.getItem();
    		guideDao.deletePicture(fileName);
    		ImageCache.deleteThumbnails(fileName, getApplicationContext());
    		ToastUtils.showShortToast(this, R.string.Done);
    		if (count <= 1 || pos < 0) {
    			setResult(RESULT_OK);
    			// returns to poi screen
    			handleBack();
    		}
    		else{
        		// The old cursor no longer reflects the delete, so a fresh one replaces it.
        		pictureNavigator.setCursor(getPoiCursor(), pos);
    		}
    	}
    	// Answer to the out-of-bounds dialog, whose extra carries "lat;lng" from the locate-on-map
    	// handler.
    	if (code == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map){
    		if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)){
    			try {
						String[] coord = extra != null ? extra.split(";") : null;
						// When the extra is missing or is not exactly two parts, the stored
						// coordinates of the current picture are used.
						if (coord == null || coord.length != 2){
							PointOfInterest poi = guideDao.loadPicture(pictureNavigator.getItem(), -1, false);
							coord = new String[]{String.valueOf(poi.getLatitude()), String.valueOf(poi.getLongitude())};
						}
						// Any decimal comma becomes a dot, so the query holds plain decimal
						// numbers.
						final String url = String.format("http://maps.google.com/maps?q=%s,%s",coord[0].replace(',', '.'),coord[1].replace(',', '.'));
						ActivityNavigator.getInstance().openExternalUrlFromActivity(url, GuidePoiPhotoActivityNew.this);
					} catch (Exception e) {
						// Any failure while building or opening the URL is only logged.
						AppUtils.logException(e, false);
					}
    			} 
    		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Only RESULT_OK is handled here. Other results and unmatched request codes go to the
    	// superclass.
    	if (resultCode == RESULT_OK) {
            String act = null;
			switch (requestCode) {
			case 80:
			case 249:
                // When data is null, act stays null, none of the action branches match, and the
                // case just returns.
                if (data != null) act = data.getAction();
                if ("SEND_POST_CARD_ACTION".equalsIgnoreCase(act)){
                    ActivityNavigator.getInstance().openPostCardWithFile(getIntent().getIntExtra("ID_POI_KEY", -1), this, pictureNavigator.getItem(), BrowserMode2.MORE_PICTURE, getIntent());
                    return;
                }
                if ("WRITE_COMMENT".equalsIgnoreCase(act)){
        			// Reloads the picture named by title_key and sets its time from KY_d (by
        			// default the current time after Utils.convertTimezone), its caption from
        			// KY_TEXT and its rank from the trip plan id. It then saves the picture and
        			// refreshes the counter and caption.
        			final String zImageFileName = data.getStringExtra("title_key");
        			PointOfInterest m = getGuideDao().loadPicture(zImageFileName, -1, false);
        			long timestamp = data.getLongExtra("KY_d", (new Date(Utils.convertTimezone(System.currentTimeMillis(), false))).getTime());
        	    	m.setTimeMillis(timestamp);
        	    	m.legend = data.getStringExtra("KY_TEXT");
                    m.rank = getGuideDao().getTripPlan().id;
        	    	getGuideDao().saveAttractionLocation(m, true);
                    if (pictureNavigator != null) {
                    	pictureNavigator.updateCounter();
                    	pictureNavigator.updateDescription();
                	}
                    return;
                }
                if ("send_by_fbk".equalsIgnoreCase(act)){
        			shareToFacebook(304);
        			return;
                }
                if ("send_by_mail".equalsIgnoreCase(act)){
        			// Mail sharing sends a one-element list holding only the current picture.
        			ArrayList<String> sharePictureAlbum = new ArrayList<String>();
        			sharePictureAlbum.add(pictureNavigator.getItem());
        			new SharePicturesAllowedTask(GuidePoiPhotoActivityNew.this).execute(sharePictureAlbum);
                }
                return;
            // Change photo: from gallery or from camera
            case 81:
            case 83:
            case 84:
				if(data != null){
					// All three codes start the same PhotoSaveTask with code 83, passing the
					// returned content Uri and the POI id.
					new PhotoSaveTask(83, this).execute(data.getData(), Integer.valueOf(getIntent().getIntExtra("ID_POI_KEY", -1)));
				}
            	return;
            case 90:
            	return;
            // Request 91 goes straight to sharing under service 304.
            case 91:
            	shareToFacebook(304);
            	return;
            // new location chosen for the picture
            case 923:
            	if (data != null){
            		// Only a result that carries LOCATION_BUNDLE_KEY changes anything. The centre
            		// of the chosen location becomes the picture's new latitude and longitude.
            		Bundle b = data.getBundleExtra("LOCATION_BUNDLE_KEY");
            		if (b != null){
            	    	double lat = b.getDouble("center_latitude_key");
            	    	double lng = b.getDouble("center_longitude_key");
            	    	final PointOfInterest m = guideDao.loadPicture(pictureNavigator.getItem(), -1, false);
            	        m.setLatitude(lat);
            	        m.setLongitude(lng);
                        guideDao.savePicture(m, true, true, false);
                        return;
            		}
            	}
                return;
            default:
            	break;
			}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        // Closes the navigator before the view references are dropped.
        if (pictureNavigator != null) pictureNavigator.close();
    	dateFormat = null;
    	deleteButton = null;
    	editCaptionButton = null;
    	locateOnMapButton = null;
    	infoButton = null;
        super.onDestroy(); 
    }
    
	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
        // Every view lookup and the creation of pictureNavigator happen here, so the listeners
        // wired below rely on this having run.
        setContentView(R.layout.guide_poi_photo_activity_new);
        final Context ctx = getApplicationContext();
        getGuideDao();
        
        try {
			// Long date with short time. If creating it fails, the error is logged and dateFormat
			// stays null.
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
        
		int ptPosition = getIntent().getIntExtra("current_selection", 0);
		// A negative starting selection is clamped to the first picture.
		if (ptPosition < 0) ptPosition = 0;
        
        locateOnMapButton = findViewById(R.id.locateOnMapIV);
        editCaptionButton = findViewById(R.id.editCaptionIV);
        deleteButton = findViewById(R.id.deleteIV);
        infoButton = findViewById(R.id.infoIB);
        infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View arg0) {
	        	ActivityNavigator.showOkDialog(GuidePoiPhotoActivityNew.this, guideDao.getPictureCredit(pictureNavigator.getItem()));
			}       	
        });
        // Hidden right after wiring. When visible, its listener shows the credit for the current
        // picture.
        infoButton.setVisibility(View.GONE);
        
        commentView = (TextView) findViewById(R.id.commentTV);
        commentView.setTypeface(FontUtils.getTypeface(ctx));

        
    	photoImageView = (ZoomableImageView) findViewById(R.id.photoImageView);
    	fullscreen = false;
    	gestureDetector = new GestureDetector(getApplicationContext(), this);


    	final View addBtn = findViewById(R.id.takePictureBtn);
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View arg0) {
        		// When the network is available, the change-picture screen opens with -12;
        		// otherwise only the local picture chooser opens.
        		if (ensureFeatureAvailable()){
        			// upload or take photo from camera or choose from gallery
        	    	if (AppUtils.isNetworkAvailable(getApplicationContext())){
        	    		ActivityNavigator.getInstance().openChangePoiPicture(GuidePoiPhotoActivityNew.this, -12);
        	    	}
        	    	else {
        	    		ActivityNavigator.getInstance().openPictureChooser(GuidePoiPhotoActivityNew.this);
        	    	}
        		}
            }
        });

        // define picture navigator and show first picture
        this.numberOfPhotosView = (TextView)findViewById(R.id.titleNumberOfPhotos);
        
        final RelativeLayout previousPictureButton = (RelativeLayout)findViewById(R.id.previousPictureRL);
        final RelativeLayout nextPictureButton = (RelativeLayout)findViewById(R.id.nextPictureRL);
        // The navigator takes the cursor, the previous/next buttons, the starting index and the
        // column that holds each picture's file name.
        this.pictureNavigator = new PoiPhotoPagerAdapter(this, getPoiCursor(), previousPictureButton, nextPictureButton, ptPosition, "ZIMAGEFILENAME");

        photoImageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned, so the image view keeps getting the gesture
				// because onDown returns true.
				return gestureDetector.onTouchEvent(event);
			}        	
        });
        
        locateOnMapButton.setOnClickListener(new OnClickListener() {
    		 @Override
			 public final void onClick(View arg0) {
    			 final PointOfInterest m = guideDao.loadPicture(pictureNavigator.getItem(), -1, false);
    			  if (m != null){
    				  final double lng = m.getLongitude();
    				  final double lat = m.getLatitude();
    				  GeoBounds guideBounds = getGuideDao().loadBoundingBox(true, true);
    				  // A point is valid inside the guide's bounding box. For a main-city-only
    				  // guide, a point outside it is also valid when a tile exists there.
    				  boolean validLocation = guideBounds != null && guideBounds.containsPoint(new a_2(lat, lng));
    				  if (!validLocation && guideDao.isMainCityOnly()){
    					  validLocation = guideDao.findTileAt(new a_2(lat, lng), false) != null;
    				  }
    				  if (validLocation) {
    					  // open mapview with current location
    	    				AppPreferences.setLatitude(lat, 1, getApplicationContext());
    	    				AppPreferences.setLongitude(lng, 1, getApplicationContext());
    					  	final ActivityNavigator nav = ActivityNavigator.getInstance();
    					  	nav.openMapAtPoi(GuidePoiPhotoActivityNew.this, true, m.attractionId, m.localId, MapMode.LOCATE_POI_PICTURE, true, pictureNavigator.getPosition(), AppConfig2.getInstance().poiActivity, getIntent());
    				  } else if (GeoUtils.isOutsideMapBounds(lat, lng)) {
    					  // Information popup
    					ActivityNavigator.getInstance().showChoiceDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
    							  getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) + "\n" + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map,
    							  lat + ";" + lng);
    				  } else {
              			// Otherwise the picture is placed by hand on a map centred on the guide's
              			// centre, or on the picture's own coordinates when there is no centre, at
              			// level sortKey + 1 of the tiled bounding box.
              			a_2 center = getGuideDao().getCenterPoint();
              			double latX = center != null ? center.getLatitude() : lat;
              			double lonX = center != null ? center.getLongitude() : lng;
    					  ActivityNavigator.getInstance().openLocateOnMapWithPicture(LocationMode.LOCATION_ON_PICTURE, latX, lonX, getGuideDao().loadBoundingBoxTiled(false, false, false).sortKey + 1, GuidePoiPhotoActivityNew.this, pictureNavigator.getPosition());
    				  }
    			  }
             }
         });

        // editCaptionButton
		editCaptionButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View arg0) {
					ActivityNavigator.getInstance().openPoiPhotoEditComment(GuidePoiPhotoActivityNew.this, pictureNavigator.getItem());
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				// Only asks for confirmation; the actual delete runs in onItemUpdate once the
				// dialog reports this code.
				ActivityNavigator.showConfirmDialogWithCode(GuidePoiPhotoActivityNew.this, getString(R.string.Are_you_sure_to_delete_this_picture), R.string.Are_you_sure_to_delete_this_picture);
		     }
		});		
        
        final View shareButton = findViewById(R.id.shareIV);
    	shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View arg0) {
            	// Sharing is offered only when the current picture's file exists in the image
            	// cache.
            	if (ImageCache.fileExists(pictureNavigator.getItem(), getApplicationContext())){
					ActivityNavigator.getInstance().openShareAlbum(GuidePoiPhotoActivityNew.this);
            	} else {
                	showInfoMessage(R.string.No_Pictures);
            	}
            }
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Written here for onRestoreInstanceState to read back.
        if (pictureNavigator != null) outState.putInt(currentPositionKey, pictureNavigator.getPosition());
        outState.putBoolean(fullscreenKey, fullscreen);
        super.onSaveInstanceState(outState);
	}
	
	@Override
	protected final void shareContentDirectly(int service){
        switch (service) {
        case 304:
        	// For service 304, stores a post keyed "picture_" plus the file name, holding the
        	// local path and the POI id as text, before the superclass shares it.
        	Bundle b = new Bundle();
        	final String path = pictureNavigator.getItem();
            b.putString("picture_local", path);
            b.putString("poi_id", ""+getIntent().getIntExtra("ID_POI_KEY", -1));
            getGuideDao().savePost("picture_" + path, b);
            break;
        default:
            break;
        }
        super.shareContentDirectly(service);
	}

	@Override
	protected final void shareContent(int service) {
            final String zImageFileName;
            switch (service) {
            case 304:
            	zImageFileName = pictureNavigator.getItem();
            	guideDao.getPictureCaption(zImageFileName);
            	// For service 304, the link bundle for the current picture comes from the settings
            	// DAO and is passed to shareLink before the superclass runs.
            	final Bundle linkId = getSettingsDao().getPictureBundle(zImageFileName);
            	shareLink(linkId, service);
                break;
        	default:
        		break;
            }
        super.shareContent(service);
	}
}
