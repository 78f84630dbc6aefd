package com.velbevik.view;

import com.velbevik.storage.StoragePaths;

/**
 * The post card of a picture of the trip journal ("file_name_key"): the same composer as
 * GuidePostCardActivity, opened over the journal's album, which it goes back to when it is left.
 */
public class GuidePostCardJournalActivity extends GuidePostCardActivity {

	/** The journal's pictures are kept with the user's journal, not with the guide's. */
	@Override
	String getPicturePath(final String fileName) {
		return StoragePaths.getInstance(getApplicationContext()).getUserJournalPicPath(fileName);
	}
}
