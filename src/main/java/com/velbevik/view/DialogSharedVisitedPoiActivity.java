/*
 * Confirms that a point of interest was visited and lets the user choose whether to share it on
 * Facebook. The switch both shows and saves the SHOULD_SHARE_ON_FB preference, so the choice
 * persists across dialogs. OK marks the place visited in the current trip. It then returns
 * RESULT_OK with a send_by_fbk intent only when the switch is on; otherwise it returns
 * RESULT_CANCELED.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.CheckChangeListener;
import com.velbevik.view.component.SwitchButton;

public class DialogSharedVisitedPoiActivity extends AbstractMtripActivity {

    /**
     * Read from the ID_POI_KEY extra, it is -1 when that extra is absent, and it is passed on
     * unchanged.
     */
    int poiId;
    
    @Override
    public final void handleBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        setContentView(R.layout.dialog_shared_visited_activity);

        poiId = getIntent().getIntExtra("ID_POI_KEY", -1);
        final SwitchButton button = (SwitchButton) findViewById(R.id.shareOnFacebookSB);
        button.setChecked(appSettings.getBoolPref("SHOULD_SHARE_ON_FB", false));
        button.setOnCheckedChangeListener(new CheckChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Saved on every toggle, even if the dialog is later cancelled.
                appSettings.setBoolPref("SHOULD_SHARE_ON_FB", isChecked);
            }
        });

        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                try {
                    // Uses the current trip's id, so the visit is recorded against whichever trip
                    // is active.
                    getGuideDao().setAttractionVisited(true, poiId, getGuideDao().getCurrentTrip().id);
                    if (button.isChecked()) {
                        Intent intent = new Intent();
                        // The caller receives the place id and a false new-entry flag, and can
                        // pick out the Facebook path by the send_by_fbk action.
                        intent.putExtra("IS_NEW_ENTRY", false);
                        intent.putExtra("ID_POI_KEY", poiId);
                        intent.setAction("send_by_fbk");
                        setResult(RESULT_OK, intent);                       
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }                   
                } catch (Exception e) {
                    // On any failure the error is only logged, and the dialog stays open with no
                    // result set.
                    AppUtils.logException(e, false);
                }
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
           
            @Override
            public final void onClick(final View view) {
                // Unlike handleBack, this sets no result explicitly before closing.
                finish();
            }
        });
    }

}
