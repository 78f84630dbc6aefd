/*
 * Steps through photo file names held in a cursor column. On each move it shows the photo in the
 * activity, refreshes the "n/total" counter and rewrites the caption area. Button and caption
 * visibility depend on the POI found for the file name: a POI with a positive mtripId gets no
 * delete or edit-caption buttons and no comment text. The constructor does the first display once
 * the superclass is set up, since setCursor calls made during super construction run before
 * activity is assigned.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.CursorNavigator;

final class PoiPhotoPagerAdapter extends CursorNavigator {

	final GuidePoiPhotoActivityNew activity;
	
	@Override
	public final void close() {
		// The component helper is shut down before the superclass close runs.
		if(activity.componentHelper != null) {
			activity.componentHelper.shutdown();
		}
		super.close();
	}
	
	public PoiPhotoPagerAdapter(GuidePoiPhotoActivityNew activity, Cursor cursor,
			View leftButtonView, View rightButtonView, int photoIndex, String nameInCursor) {
		super(cursor, leftButtonView, rightButtonView, photoIndex, nameInCursor);
		this.activity = activity;
		loadPhoto(getItem());
		updateCounter();
		updateDescription();
	}

	/**
	 * Shows the image and sets the buttons tied to it; the info button appears only when the file
	 * has a non-empty caption.
	 */
	private void loadPhoto(final String fileName) {
		activity.getComponentHelper().displayDefault(fileName, 
				activity.photoImageView, activity.getApplicationContext(), false, false, false, true);
		if(activity.locateOnMapButton != null) {
			activity.locateOnMapButton.setVisibility(View.GONE);
		}
    	try {
    		activity.infoButton.setVisibility(AppUtils.isNullOrEmpty(activity.guideDao.getPictureCaption(fileName)) ? View.GONE : View.VISIBLE);
    		final PointOfInterest poi = activity.guideDao.findPoi(fileName, -1, false);
	    	// Only photos whose POI has an mtripId of zero or less can be deleted or re-captioned.
	    	if(poi.mtripId <= 0) {
	    		activity.deleteButton.setVisibility(View.VISIBLE);
	    		activity.editCaptionButton.setVisibility(View.VISIBLE);
	    	} else {
	    		activity.deleteButton.setVisibility(View.GONE);
	    		activity.editCaptionButton.setVisibility(View.GONE);
	    	}
    	} catch (Exception e) {
    		if(activity.infoButton != null) {
    			activity.infoButton.setVisibility(View.GONE);
    		}
    	}
    }
	
    final void updateCounter() {
        int maxCount = cursor.getCount();
        // Position is zero-based, so the counter shows one more: position 2 in a 5-row cursor
        // gives "3/5", while an empty cursor or a position past the end blanks the counter.
        int totalCount = getPosition();
        totalCount++;
        
        if((maxCount > 0) && (totalCount <= maxCount)) {
        	activity.numberOfPhotosView.setText(new StringBuilder().append(totalCount).append("/").append(maxCount).toString());
        } else {
        	activity.numberOfPhotosView.setText("");
        }
    }
    
    final void updateDescription() {
    	
    	final PointOfInterest p = activity.guideDao.findPoi(getItem(), -1, false);
    	// Fullscreen mode and POIs with a positive mtripId hide the comment area entirely.
    	if(activity.fullscreen || (p != null && p.mtripId > 0)) {
    		activity.commentView.setVisibility(View.GONE);
    	} else {
    		final PointOfInterest poi = activity.guideDao.findPoi(getItem(), -1, false);
	        String comment = null;
	        String date = null;
	        if(poi != null) {
	        	activity.commentView.setVisibility(View.VISIBLE);
	            final boolean hasLegend = poi.legend != null && poi.legend.length() > 0;
	            if(hasLegend) {
	                comment = poi.legend;
	            }
	            final java.util.Date creationDate = poi.getDate();
	            if(creationDate != null) {
	                date = AppUtils.formatDate("EEEE MMM. d H:mm", creationDate, activity.dateFormat, activity.getApplicationContext());
	            }
	        }
	        
	        // A legend and a date are joined by one blank line, a single one is shown alone, and
	        // with neither the comment area is hidden.
	        if(comment != null && date != null) {
	        	activity.commentView.setText(comment + "\n\n" + date);
	        } else if(comment != null) {
	        	activity.commentView.setText(comment);
	        } else if(date != null) {
	        	activity.commentView.setText(date);
	        } else {
	        	activity.commentView.setVisibility(View.GONE);
	        }
    	}
    }
	
	@Override
	public final void setCursor(Cursor cursor, int position) {
		if (activity == null) {
			// called by the super constructor, before the screen is known: the constructor shows the photo
			super.setCursor(cursor, position);
			return;
		}
        if((cursor != null) && ((cursor == null) || (cursor.getCount() != 0)) && 
           (position >= 0) && (position <= cursor.getCount())) {
             
            // The cursor is moved first so the photo is read from the requested row, and the
            // superclass is updated before updateCounter reads getPosition.
            cursor.moveToPosition(position);
            int index = cursor.getColumnIndex(columnName);
            loadPhoto(cursor.getString(index));
            super.setCursor(cursor, position);
            updateCounter();
            updateDescription();
        }
    }
	
	@Override
    public final void moveTo(int position) {
        if((cursor != null) && ((cursor == null) || (cursor.getCount() != 0))) {
            cursor.moveToPosition(position);
            int index = cursor.getColumnIndex(columnName);
            // Unlike setCursor, this shows the image directly rather than through loadPhoto, so
            // the info, delete and edit-caption buttons keep their state.
            activity.getComponentHelper().displayDefault(cursor.getString(index), 
            		activity.photoImageView, activity.getApplicationContext(), false, false, false, true);
            updateCounter();
            updateDescription();
            super.moveTo(position);
        }
    }
	
	@Override
    public final void onNext() {
        // Shows the item getItem now reports, then refreshes the counter and the caption.
        reloadPhoto();
        updateCounter();
        updateDescription();
    }
    
	private void reloadPhoto() {
		loadPhoto(getItem());
	}
	
	@Override
    public final void onPrevious() {
        reloadPhoto();
        updateCounter();
        updateDescription();
    }
	
	@Override
	public final void setNextButtonEnabled(View view, final boolean enabled) {
		// When the button is a layout, its nextPictureIV text takes the enabled or disabled color;
		// the enabled state itself is set on the view in every case.
		if(view instanceof ViewGroup) {
			final TextView leftButtonText = (TextView)((ViewGroup)view).findViewById(R.id.nextPictureIV);
			if(enabled) {
				leftButtonText.setTextColor(enabledColor);
			} else {
				leftButtonText.setTextColor(disabledColor);
			}
		}
		view.setEnabled(enabled);
	}
	
	@Override
	public final void setPreviousButtonEnabled(View view, final boolean enabled) {
		// Same scheme as setNextButtonEnabled, recoloring the previousPictureIV text inside a
		// layout button.
		if(view instanceof ViewGroup) {
			final TextView rightButtonText = (TextView)((ViewGroup)view).findViewById(R.id.previousPictureIV);
			if(enabled) {
				rightButtonText.setTextColor(enabledColor);
			} else {
				rightButtonText.setTextColor(disabledColor);
			}
		}
		view.setEnabled(enabled);
	}
	
}
