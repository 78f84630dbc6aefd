/*
 * Shows the reviews of one POI and lets the user write, edit or share one. checkServices builds
 * the layout, wires the buttons, reads the POI id and starts loader 0. The loader's cursor fills
 * the list through ReviewCursorAdapter, and a separate background task loads the POI and the
 * user's own review. A successful return from request 243 reruns that task. shareContent builds
 * link data from poiCode, the locale language and the guide id. onDestroy releases the views and
 * destroys loader 0.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

import java.text.DateFormat;

/**
 * Screen to share, send and view other people reviews.
 */
public class GuideUsersReviewActivity extends AbstractFacebookActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * To show date on view.
     */
    DateFormat dateFormat;

    /**
     * Id of the current POI.
     */
    int poiId;

    /**
     * POI code used in the share links, the picture URL and the attraction name lookup in
     * shareContent.
     */
    int poiCode;

    /**
     * Store review message to share on facebook.
     */
    String reviewMessage;

    /**
     * Skip lane component.
     */
    View skipLineView;

    /**
     * List of the reviews.
     */
    private ListView subjectsList;

    public GuideUsersReviewActivity() {
        // Starts empty so sharing before a review is loaded sends "" rather than null.
        reviewMessage = "";
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
        Cursor simpleCursor = (Cursor) data;

        // Skips binding once the screen is finishing or after onDestroy has cleared the list.
        if (!isFinishing() && subjectsList != null)
            subjectsList.setAdapter(new ReviewCursorAdapter(this, simpleCursor));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from request 243 reloads the POI and review data; other results
        // change nothing.
        if (requestCode == 243 && resultCode == Activity.RESULT_OK)
            loadReviewData();
    }

    /**
     * Loads the POI and the user's own review in the background.
     */
    private void loadReviewData() {
        new GuideUsersReviewActivity$1(this).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleBack() {
        try {
            // Reopens the parent intent stored in KY_PARENT_INTENT; if starting it throws, the
            // screen still finishes.
            startActivity((Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT"));
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (subjectsList != null) {
            subjectsList.setAdapter(null);
            subjectsList = null;
        }

        dateFormat = null;
        reviewMessage = null;
        skipLineView = null;
        // Id 0 matches the loader started in checkServices.
        getSupportLoaderManager().destroyLoader(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        setContentView(R.layout.guide_users_review_activity);

        skipLineView = findViewById(R.id.skipLineInc);
        // The skip-line button gets its listener but starts hidden.
        if (skipLineView != null) {
            skipLineView.findViewById(R.id.skipLineBtn).setOnClickListener(new GuideUsersReviewActivity$2(this));
            skipLineView.setVisibility(View.GONE);
        }

        findViewById(R.id.shareReviewBtn).setOnClickListener(new GuideUsersReviewActivity$3(this));

        dateFormat = Utils.getMonthYearFormat(getApplicationContext());

        // -10 marks a missing ID_POI_KEY extra, matching the loader's default.
        poiId = getIntent().getIntExtra("ID_POI_KEY", -10);

        subjectsList = (ListView) findViewById(R.id.subjectsLV);
        getSupportLoaderManager().initLoader(0, null, this);

        loadReviewData();

        // One listener instance serves both the write and the edit buttons.
        View.OnClickListener reviewClickListener = new GuideUsersReviewActivity$4(this);

        findViewById(R.id.writeAReviewBtn).setOnClickListener(reviewClickListener);
        findViewById(R.id.editReviewBtn).setOnClickListener(reviewClickListener);
    }

    @Override
    protected final void shareContent(final int shareAction) {

        // Only actions 300 and 312 build content here; any other code goes straight to the
        // superclass.
        switch (shareAction) {
            case 300:
                Bundle params = new Bundle();
                getApplicationContext();
                getGuideDao();
                // For example, poiCode 15, language "en" and guide id 3 give a link ending in
                // "/redirect_to_poi/15/en/3".
                params.putString("link", "http://news.publisher.example/redirect_to_poi/" + poiCode + "/"
                        + AppPreferences.getLocale(this.getApplicationContext()).getLanguage() + "/" + getGuideDao().getGuideId());
                params.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));
                params.putString("description", GuideUtils.emptyValue());
                params.putString("message", reviewMessage);
                params.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poiCode);

                shareLink(params, shareAction);
                break;

            case 312:
                new GuideUsersReviewActivity$5(this);
                shareReview(reviewMessage, "http://news.publisher.example/redirect_to_poi/" + poiCode + "/"
                        + AppPreferences.getLocale(this.getApplicationContext()).getLanguage() + "/" + guideDao.getGuideId(),
                        getGuideDao().getAttractionName(poiCode));
                break;
        }

        // Called after the switch for every action, including 300 and 312.
        super.shareContent(shareAction);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Arguments are ignored; each call returns a new review loader bound to this activity.
        return new GuideUsersReviewActivity$6(this, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Detaches the adapter so the list no longer reads the reset cursor, unless the screen is
        // finishing or the list has been cleared.
        if (!isFinishing() && subjectsList != null)
            subjectsList.setAdapter(null);
    }
}
