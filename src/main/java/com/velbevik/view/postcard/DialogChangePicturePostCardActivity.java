/*
 * Dialog-styled activity offering three ways to set a postcard picture: pick from the album, take
 * a photo when the device has a camera, or keep the current picture. Each path ends by finishing
 * with RESULT_OK and an intent describing the choice. That intent is the returned data, a file URI
 * built from a stored path, or the action is_mtrip_picture_key. Subclasses can change the layout
 * and drop the keep option by overriding getLayoutId and shouldShowKeepButton.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;

public class DialogChangePicturePostCardActivity extends AbstractMtripActivity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Cancelled or failed results set no result and do not finish, so the dialog stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For request 81 the returned intent is passed back unchanged; for 84 a new intent
                // is built from a stored file path.
                case 81:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 84:
                    Intent intent = new Intent();
                    // The path comes from the C_IMAGE_FILE_NAME_ preference; if that returns null,
                    // new File throws NullPointerException.
                    Uri pathUri = Uri
                            .fromFile(new File(appSettings.getStringPref("C_IMAGE_FILE_NAME_")));
                    intent.setData(pathUri);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
        // super runs for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void handleBack() {
        finish();
    }

    @Override
    protected void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);

        setContentView(getLayoutId());

        findViewById(R.id.fromYourAlbumBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        ActivityNavigator.getInstance().openPictureChooser(
                                DialogChangePicturePostCardActivity.this);
                    }
                });

        final View takeAPictureBtn = findViewById(R.id.takeAPictureBtn);

        // Without a camera, both the button and its separator are hidden, so the album choice
        // stands alone.
        if (AppUtils.hasCamera(getApplicationContext())) {
            takeAPictureBtn.setVisibility(View.VISIBLE);
            takeAPictureBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    ActivityNavigator.getInstance().openCameraCapture(
                            DialogChangePicturePostCardActivity.this);
                }
            });
        } else {

            View v = findViewById(R.id.separatorTakePicture);
            // The separator is null-checked so that layouts without it still work, while
            // takeAPictureBtn is used without a check.
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            takeAPictureBtn.setVisibility(View.GONE);
        }

        final View keepYourPhotoBtn = findViewById(R.id.keepYourPhotoBtn);

        // The null check allows a layout from getLayoutId that has no keep button.
        if (shouldShowKeepButton() && keepYourPhotoBtn != null) {
            keepYourPhotoBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    Intent i = new Intent();
                    i.setAction("is_mtrip_picture_key");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            // The keep button is only shown when the POI is saved
            new AsyncTask() {

                @Override
                protected Object doInBackground(final Object... params) {
                    // Runs off the main thread because it queries the guide DAO twice.
                    return isPoiSaved();
                }

                @Override
                protected void onPostExecute(final Object result) {
                    Boolean poiSaved = (Boolean) result;
                    super.onPostExecute(poiSaved);
                    // The activity may have finished while the query ran, so the view is only
                    // changed if it is still active.
                    if (!isFinishing() && keepYourPhotoBtn != null) {
                        keepYourPhotoBtn.setVisibility(poiSaved ? View.VISIBLE : View.GONE);
                    }
                }

                private Boolean isPoiSaved() {
                    boolean toReturn = false;
                    try {
                        // A missing ID_POI_KEY extra yields -10, which is looked up like any other
                        // id; a null poi counts as not saved.
                        int pid = getIntent().getIntExtra("ID_POI_KEY", -10);
                        PointOfInterest2 poi = getGuideDao().getPoiById(pid);
                        if (poi != null && getGuideDao().isSaved(poi.mapLink)) {
                            toReturn = true;
                        }
                    } catch (Exception e) {

                    }
                    return toReturn;

                }

            }.execute();
        } else {
            if (keepYourPhotoBtn != null) {
                keepYourPhotoBtn.setVisibility(View.GONE);
            }
        }
        // A tap on the content root outside the buttons acts like back and closes the dialog with
        // no result.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    public int getLayoutId() {
        return R.layout.dialog_change_picture_post_card_activity;
    }

    /**
     * Returns true here; overriding it to return false hides the keep button without running the
     * saved-state query.
     */
    public boolean shouldShowKeepButton() {
        return true;
    }

}
