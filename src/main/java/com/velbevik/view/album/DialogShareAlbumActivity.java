/*
 * Shows a share menu as an activity that reports the user's choice to its caller as an action
 * string on the result intent, then finishes. Setup runs in checkServices after the superclass's
 * checks, and two boolean extras decide which buttons appear and what the Facebook button returns.
 * Back or a tap outside the buttons cancels, and a result from an activity started from here is
 * passed on unchanged.
 */
package com.velbevik.view.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.depaso.euskadiguide.R;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.view.AbstractMtripActivity;

public class DialogShareAlbumActivity extends AbstractMtripActivity {

	@Override
	public final void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.dialog_share_album_activity);

		// The extra defaults to false when absent, so the postcard button stays hidden unless the
		// caller asks for it.
		final boolean showEdit = getIntent().getBooleanExtra("SHOW_EDIT_BTN", false);

		View shareByEmail = findViewById(R.id.sendByEmailBtn);
		shareByEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the network check returns false, no result is set and the menu stays open.
				if(checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
					final Intent result = new Intent();
					result.setAction("send_by_mail");
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});

		final boolean isFacebookShareSupported;
		final boolean hasPictureToShare;

		// Without a Facebook photo share dialog, a picture is sent by mail instead.
		Button facebookShareButton = (Button) findViewById(R.id.sendByFacebookBtn);
		if (ShareDialog.canShow(SharePhotoContent.class) == true)
			isFacebookShareSupported = true;
		else
			isFacebookShareSupported = false;
		hasPictureToShare = getIntent().getBooleanExtra("KEY_HAS_PICTURE_TO_SHARE", false);
		// The button is hidden only when photo sharing is unsupported and there is a picture; with
		// no picture it stays visible even without support.
		if (isFacebookShareSupported == false && hasPictureToShare == true) {

			facebookShareButton.setVisibility(View.GONE);
		}

		facebookShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFacebookShareSupported == false && hasPictureToShare == true) {
					final Intent result = new Intent();
					result.setAction("send_by_mail");
					setResult(RESULT_OK, result);
					finish();
				} else {
					final Intent result = new Intent();
					result.setAction("send_by_fbk");
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});

		final View sendPostCard = findViewById(R.id.sendPostCardBtn);
		if (showEdit) {
			sendPostCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent result = new Intent();
					result.setAction("SEND_POST_CARD_ACTION");
					setResult(RESULT_OK, result);
					finish();
				}
			});
		} else {
			// The separator is hidden along with the button, so no stray divider is left.
			findViewById(R.id.separatorSendPostCard).setVisibility(View.GONE);
			sendPostCard.setVisibility(View.GONE);
		}

		View mainContent = (View) findViewById(android.R.id.content);
		// Taps that no button consumes reach the content root and cancel the menu.
		mainContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogShareAlbumActivity.this.handleBack();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The nested activity's result code and data become this activity's result.
		setResult(resultCode, data);

		finish();

		super.onActivityResult(requestCode, resultCode, data);
	}

}
