/*
 * Screen for rating and reviewing one place, identified by the ID_POI_KEY intent extra.
 * checkServices builds the views, then starts two async reads that write into them: the name
 * prefill task, and loader 0, whose result sets the place name, stars and review text. The save
 * button validates the input and submits it through the activity's guide DAO. The login button
 * leads to the login chooser, and onActivityResult refreshes the name once a login has happened.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PoiNote;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.RatingBarWithView;

public class GuideRateReviewActivity extends AbstractFacebookActivity implements LoaderCallbacks {
	EditText nameEditText;
	private TextView poiNameView;
	RatingBarWithView ratingBar;
	EditText reviewEditText;

	@Override
	public void onLoadFinished(Loader paramLoader, Object paramData) {
		PoiNote paramContainerAll0 = (PoiNote) paramData;
		if (!isFinishing()) {
			if (paramContainerAll0 == null) {
				poiNameView.setText("");
				// A rating of -1 marks an empty rating, which the save handler rejects.
				ratingBar.setRating(-1.0F);
				reviewEditText.setText("");
			} else {
				poiNameView.setText(paramContainerAll0.iphoneId);
				ratingBar.setRating(paramContainerAll0.rating);
				// An empty stored text leaves whatever is already in the review field.
				if (!AppUtils.isNullOrEmpty(paramContainerAll0.text))
					reviewEditText.setText(paramContainerAll0.text);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (AccountUtils.isLoggedIn(getApplicationContext())) {
			prefillName();
			// 8 is View.GONE, which removes the login prompt from the layout.
			findViewById(R.id.logInLL).setVisibility(8);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final void checkServices(Bundle paramBundle) {
		super.checkServices(paramBundle);
		setContentView(R.layout.guide_rate_review_new_activity);
		int i = getIntent().getIntExtra("ID_POI_KEY", -10);
		// -10 is the default used when the extra is missing; the screen then closes with result 0.
		if (i == -10) {
			handleBack();
			return;
		}
		if (AccountUtils.isLoggedIn(getApplicationContext())) {
			findViewById(R.id.logInLL).setVisibility(8);
		} else
			findViewById(R.id.loginBtn)
					.setOnClickListener(new GuideRateReviewActivity$1(this));

		// The views must be found before prefillName and initLoader run, because their callbacks
		// write into these fields.
		this.nameEditText = (EditText) findViewById(R.id.nameET);
		this.poiNameView = (TextView) findViewById(R.id.poiNameTextView);
		this.ratingBar = (RatingBarWithView) findViewById(R.id.ratingBarWV);
		this.reviewEditText = ((EditText) findViewById(R.id.reviewET));
		getGuideDao();
		prefillName();
		findViewById(R.id.saveBtn).setOnClickListener(new GuideRateReviewActivity$2(this, i));
		getSupportLoaderManager().initLoader(0, null, this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Views are nulled before the loader is destroyed, so onLoaderReset sees nulls and skips
		// clearing them.
		this.nameEditText = null;
		this.poiNameView = null;
		this.reviewEditText = null;
		this.ratingBar = null;
		getSupportLoaderManager().destroyLoader(0);
	}

	@Override
	public final void handleBack() {
		setResult(0);
		finish();
	}

	private void prefillName() {
		if (isFinishing())
			return;
		new GuideRateReviewActivity$3(this).execute(new Void[0]);
	}

	public Loader onCreateLoader(int paramInt, Bundle paramBundle) {
		return new GuideRateReviewActivity$4(this, this);
	}

	public void onLoaderReset(Loader paramLoader) {
		if ((this.ratingBar != null) && (this.poiNameView != null)
				&& (this.reviewEditText != null) && (!isFinishing())) {
			this.poiNameView.setText("");
			this.ratingBar.setRating(-1.0F);
			this.reviewEditText.setText("");
		}
	}
}
