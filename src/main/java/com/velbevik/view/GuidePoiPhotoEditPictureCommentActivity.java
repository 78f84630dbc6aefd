/*
 * Fills the inherited picture-comment editor with a point of interest fetched through the guide
 * DAO's loadPicture.
 */
package com.velbevik.view;

import com.velbevik.model.PointOfInterest;

public class GuidePoiPhotoEditPictureCommentActivity extends EditPictureCommentActivity {
	@Override
	public final PointOfInterest loadComment() {
	    // The inherited session goes in with the fixed arguments -1 and false.
	    final PointOfInterest c =  getGuideDao().loadPicture(facebookSession, -1, false);
	    return c;
	}
	
}
