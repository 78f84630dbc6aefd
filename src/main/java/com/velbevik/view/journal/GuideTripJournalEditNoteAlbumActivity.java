/*
 * Shows trip journal pictures full screen by filling in the hooks of the album base class, mostly
 * through the trip data object from getTripDao. The picture list comes from an id array in the
 * launching intent. The id stored under getPoiIdKey has several uses: it picks the starting
 * picture, names the entry that saved photos and the back action go to, and selects the attraction
 * summary.
 */
package com.velbevik.view.journal;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig2;
import com.velbevik.time.MapMode;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.task.PhotoSaveTask;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppUtils;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;

import java.text.SimpleDateFormat;

public class GuideTripJournalEditNoteAlbumActivity extends AbstractAlbumPictureFullScreenActivity {

	private SimpleDateFormat dateFormat;
	
	/**
	 * The caption is the label, a blank line, then the date, or whichever part exists alone; the
	 * view is hidden when no entry matches the photo or it has neither part.
	 */
	@Override
	protected final void setCaptionText( final String photoId, final TextView captionView ) {
		String t = null;
    	String s = null;
    	final MapMarker m = getTripDao().getEntryByImageName(photoId);
    	if ( m!=null ) {
    		captionView.setVisibility( View.VISIBLE );
    		if ( m.hasLabel() ) t = m.label;
    		if ( m.getDate()!=null ) s = AppUtils.formatDate("EEEE MMM. d H:mm", m.getDate(), dateFormat, getApplicationContext());
    	}
    	
    	if ( t!=null && s!=null ) captionView.setText( t+ "\n\n" + s ); else
    	if ( t!=null ) captionView.setText( t ); else
    	if ( s!=null ) captionView.setText( s ); else
    	captionView.setVisibility( View.GONE );
	}

	@Override
	protected void onDestroy() {
		dateFormat = null;
		super.onDestroy();
	}

	@Override
	protected final Cursor getCursor() {
		// Stays null when the intent has no id list or an empty one.
		Cursor c = null;
		
		final int [] ids = getIntent().getIntArrayExtra( "KY_POI_LIST" );
		if ( ids!=null && ids.length>0 ) {
			c = getTripDao().getEntriesByIds( ids );
			
			//Trouver ou on en est exactement
			final int currentIndex = appSettings.getIntOrZero(getPoiIdKey());
			if ( currentIndex>0 ) {
				for ( int i=0; i<c.getCount(); ++i ) {
					c.moveToPosition(i);
					final int pictureIndex = c.getInt(0);
					if ( pictureIndex==currentIndex ) {
						currentPosition = i;
						break;
					}
				}
			}
			
		}
		
		return c;
	}

	@Override
	protected final boolean hasLocation() {
		return true;
	}

	@Override
	protected final PointOfInterest getPictureEntry(final String photoId) {
		return new PointOfInterest(getTripDao().getEntryByImageName(photoId));
	}

	@Override
	protected final void showPictureEntry(final int currentIndex, final int currentPosition, final PointOfInterest entry) {
		ActivityNavigator.getInstance().openMapAtPoi(this, true, currentIndex, -1, MapMode.LOCATE_POI, true, currentPosition, AppConfig2.getInstance().poiActivity, getIntent());
	}

	@Override
	protected final boolean canEditCaption() {
		return true;
	}

	@Override
	protected final boolean canDelete() {
		return true;
	}

	@Override
	protected final boolean isPictureShareable( final String photoId ) {
		return getTripDao().getEntryByImageName(photoId)!=null;
	}

	@Override
	protected final BitmapLoader getBitmapCache() {
		return getTripDao();
	}

	@Override
	protected final String getPictureFileName( final String photoId ) {
		return getTripDao().getFileName(photoId);
	}

	@Override
	protected final void showLocation( final double latitude, final double longitude, final String photoId ) {
		// Stores the coordinates on this picture's entry rather than displaying them.
		getTripDao().updateEntryLocation(photoId, latitude, longitude);
	}
	
	@Override
	protected final void handleResultIntent( final Intent data ) {
		// The picked image URI and the stored entry id are handed to the save task.
		new PhotoSaveTask( 83, this ).execute( data.getData(), appSettings.getIntOrZero(getPoiIdKey()) );
	}

	@Override
	protected final PointOfInterest getEntryByTitle( final String entryTitle ) {
		return getTripDao().readPointOfInterest(entryTitle, -1, false);
	}

	@Override
	protected final void saveEntry( final PointOfInterest entry ) {
		// A null entry is ignored; otherwise the legend and time are written under its image file
		// name.
		if ( entry!=null ) getTripDao().updateEntryText(entry.imageFileName, entry.legend, entry.getTimeMillis() );
	}

	@Override
	public final void handleBack() {
		// Base back handling runs first, then the note editor reopens for the stored entry id.
		super.handleBack();
		ActivityNavigator.getInstance();
		ActivityNavigator.openJournalEditNoteWithFlags(this, true, appSettings.getIntOrZero(getPoiIdKey()), false, -1);
	}

	@Override
	protected final boolean canDeletePicture( final String photoId ) {
		return getTripDao().isPictureDeletable(photoId);
	}

	@Override
	protected final org.mapsforge.a.a.a_2 getLastKnownLocation() {
		// The summary comes from guideDao, not the trip data object, keyed by the stored entry id.
		final int id = appSettings.getIntOrZero(getPoiIdKey());
		return guideDao.loadAttractionSummary(id);
	}

}
