package com.velbevik.view;

/**
 * The form of a new place of a category and a type (public or private place) picked in a list
 * (ActivityNavigator.openEditPoi, request code 550): the add a place screen, with the draft the
 * navigator prepared, answering RESULT_OK once the place is saved.
 */
public class AddAPoiEditActivity extends AddAPoiActivity {
}
