package com.velbevik.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.ImageCache;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.model.StampedText;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The post card composer: a picture and a message. The picture is the file of "file_name_key" (a path,
 * or the name of a picture of the guide), else the picture of the place of "ID_POI_KEY"; it can be
 * changed (request code 83), the message written (80), then the card is sent (82) by e-mail, as a
 * picture file attached to the mail, or on Facebook. Each card sent is kept in the guide's post cards.
 * <p>
 * Leaving the card goes back to the screen of "KY_PARENT_INTENT", the screen the card was made from.
 */
public class GuidePostCardActivity extends AbstractFacebookActivity {

	ImageView pictureView;
	TextView messageView;
	View cardView;
	int poiId;
	String message = "";

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_post_card_activity);
		final Intent intent = getIntent();
		poiId = intent.getIntExtra("ID_POI_KEY", -1);
		cardView = findViewById(R.id.postCardLL);
		pictureView = (ImageView) findViewById(R.id.postCardIV);
		messageView = (TextView) findViewById(R.id.postCardMessageTV);
		showPicture(loadPicture(intent.getStringExtra("file_name_key")));

		findViewById(R.id.changePictureBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openChangePostCardPicture(GuidePostCardActivity.this, poiId);
			}
		});
		findViewById(R.id.writeMessageBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openWriteMessage(GuidePostCardActivity.this, message);
			}
		});
		findViewById(R.id.sendPostCardBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openSendPostCard(GuidePostCardActivity.this);
			}
		});
	}

	/**
	 * @param fileName a path, the name of a picture of the guide, or null for the picture of the place
	 * @return the picture, null when there is none
	 */
	final Bitmap loadPicture(final String fileName) {
		String path = null;
		if (!AppUtils.isNullOrEmpty(fileName)) {
			path = new File(fileName).exists() ? fileName : getPicturePath(fileName);
		} else if (poiId > 0) {
			final PointOfInterest2 poi = getGuideDao().getPoiById(poiId);
			if (poi != null && !AppUtils.isNullOrEmpty(poi.mapLink)) {
				path = ImageCache.getFilePath(poi.mapLink, getApplicationContext());
			}
		}
		return path != null ? BitmapFactory.decodeFile(path) : null;
	}

	/**
	 * @param fileName the name of a picture of the guide
	 * @return the path of its file
	 */
	String getPicturePath(final String fileName) {
		return ImageCache.getFilePath(fileName, getApplicationContext());
	}

	final void showPicture(final Bitmap bitmap) {
		if (bitmap != null) {
			pictureView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case 80:
				message = data.getStringExtra("mess");
				messageView.setText(message);
				break;
			case 83:
				if ("is_mtrip_picture_key".equals(data.getAction())) {
					showPicture(loadPicture(null));
				} else if (data.getData() != null) {
					showPicture(readPicture(data.getData()));
				}
				break;
			case 82:
				send("send_by_fbk".equals(data.getAction()));
				break;
			default:
				break;
		}
	}

	private Bitmap readPicture(final Uri uri) {
		InputStream stream = null;
		try {
			stream = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			AppUtils.logException(e, false);
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}

	/** Draws the card (picture and message) into a picture. */
	final Bitmap drawCard() {
		final int width = Math.max(1, cardView.getWidth());
		final int height = Math.max(1, cardView.getHeight());
		final Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cardView.draw(new Canvas(card));
		return card;
	}

	final void send(final boolean byFacebook) {
		final Bitmap card = drawCard();
		final File file = new File(StoragePaths.getInstance(getApplicationContext()).getCurrentDataDirPath(getApplicationContext()),
				"postcard_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			StoragePaths.ensureDirectory(file.getParent());
			out = new FileOutputStream(file);
			card.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
		final StampedText saved = new StampedText();
		saved.text = file.getName();
		saved.timestamp = System.currentTimeMillis();
		getGuideDao().savePostcard(saved);

		if (byFacebook) {
			sharePhoto(card, 305);
		} else {
			final Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("image/jpeg");
			mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			mail.putExtra(Intent.EXTRA_TEXT, message);
			mail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			try {
				startActivity(Intent.createChooser(mail, getString(R.string.app_name)));
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pictureView = null;
		messageView = null;
		cardView = null;
	}

	@Override
	public void handleBack() {
		final Intent parentIntent = getIntent().getParcelableExtra("KY_PARENT_INTENT");
		if (parentIntent != null) {
			parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentIntent);
		}
		finish();
	}
}
