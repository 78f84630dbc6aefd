package com.velbevik.view;

/**
 * The post card of a picture of the trip journal ("file_name_key"): the same composer as
 * GuidePostCardActivity, opened over the journal's album, which it goes back to when it is left.
 */
public class GuidePostCardJournalActivity extends GuidePostCardActivity {
}
