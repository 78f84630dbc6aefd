package com.velbevik.view;

/**
 * The settings opened from the travel agency's voyage screen (request code 35): the same screen as the
 * container's settings, answering RESULT_OK when it is left.
 */
public class GuideContainerTravelSettingsActivity extends GuideContainerSettingsActivity {
}
