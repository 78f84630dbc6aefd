/*
 * Shows one accommodation entry from a cursor row as a list item with its name, address and a stay
 * date range, and decides whether to show an online check-in panel. bindCursor fills the fields
 * that performAction later reads (dates, name, address, phone, flightId), so an item must be bound
 * before it is clicked. Tapping the check-in button builds a reservation URL and opens it in a
 * booking web view. Tapping anywhere else stores session values and starts a PoiCheckTask.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.model.AccountPrefs;
import com.velbevik.license.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

class PoiViewHolder2 extends DownloadViewHolder {

	public final TextView addressView;
	private View checkingLayout;
	private long checkInMillis;
	private long checkOutMillis;
	final GuideVoyageActivity activity4;
	public final TextView dateView;
	/**
	 * Key used to look up the confirmation number; reset to null on each bind and only set when
	 * the check-in conditions hold.
	 */
	protected String flightId;
	public final TextView nameView;
	protected String name;
	private int voyageId;
	protected String phone;
	protected String address;
	public final TextView subjectIcon;
	int nightsOrTypeId;
	int typeId;

	public PoiViewHolder2(GuideVoyageActivity guideVoyageActivity,
			View vItemView) {
		super(guideVoyageActivity, vItemView);
		activity4 = guideVoyageActivity;
		// The holder handles both item clicks and check-in button clicks, and performAction tells
		// them apart by view id.
		vItemView.setOnClickListener(this);
		vItemView.setTag(this);
		addressView = (TextView) vItemView.findViewById(R.id.poiAdressTV);
		nameView = (TextView) vItemView.findViewById(R.id.nameTV);
		dateView = (TextView) vItemView.findViewById(R.id.dateTV);
		subjectIcon = (TextView) vItemView.findViewById(R.id.iconSubject1ITV);
		subjectIcon.setTypeface(FontUtils
				.getIconTypeface(((Context) (vItemView.getContext()))));
		// The icon is fixed for every row this holder binds, so it is set once here rather than
		// per bind.
		subjectIcon.setText(GuideUtils.getTransportIcon("accommodation"));
		checkingLayout = vItemView.findViewById(R.id.accoCheckingLL);
		vItemView.findViewById(R.id.accoCheckBtn).setOnClickListener(this);
	}

	public void bindCursor(Cursor cursor) {
		nightsOrTypeId = cursor.getInt(activity4.codeTwenty);
		typeId = cursor.getInt(activity4.codeNineteen);
		voyageId = cursor.getInt(activity4.codeSix);
		int downloadId = cursor.getInt(activity4.codeFour);
		String s = cursor.getString(activity4.codeFive);
		super.bindDownload(s, 4, downloadId, null);
		// A value of zero or less after conversion is treated as a missing date by the checks
		// below.
		checkInMillis = Utils.convertTimezone(cursor.getLong(activity4.codeTwo),
				true);
		checkOutMillis = Utils.convertTimezone(
				cursor.getLong(activity4.codeThree), true);
		// Both dates set and distinct shows a range, unless they format to the same short text
		// (for example two times on one day), which shows a single date. Only check-in set shows
		// that date alone. Neither set clears the text.
		if (checkInMillis > 0L && checkOutMillis > 0L
				&& checkInMillis != checkOutMillis) {
			String checkInString = activity4.dateFormatShort
					.format(Long.valueOf(checkInMillis));
			String checkOutString = activity4.dateFormatShort
					.format(Long.valueOf(checkOutMillis));
			if (!checkInString.equalsIgnoreCase(checkOutString)) {
				dateView.setText((checkInString) + " - " + checkOutString);
			} else {
				dateView.setText(checkInString);
			}
		} else if (checkInMillis > 0L) {
			dateView.setText(activity4.dateFormatShort.format(Long
					.valueOf(checkInMillis)));
		} else {
			dateView.setText("");
		}
		address = cursor.getString(activity4.codeTwentyOne);
		addressView.setText(address);
		name = cursor.getString(activity4.codeThirteen);
		nameView.setText(name);
		// A non-empty value in this column replaces the name shown above, but the name field
		// itself keeps the other column's value for the URL.
		if (AppUtils.isNullOrEmpty(cursor.getString(activity4.codeTen))) {
			nameView.setText(name);
		} else {
			nameView.setText(cursor.getString(activity4.codeTen));
		}
		// The panel and flightId are reset on every bind so that state from an earlier bind of
		// this holder does not carry over.
		checkingLayout.setVisibility(View.GONE);
		flightId = null;
		boolean checkInEnabled = cursor.getInt(activity4.codeTwentyThree) == 1
				&& checkInMillis > 0L && checkOutMillis > 0L;
		if (checkInEnabled && !AppUtils.isNullOrEmpty(address) && !AppUtils.isNullOrEmpty(name)) {
			phone = AppPreferences.getInstance(activity4.mainDao.context).getRawSecure(cursor.getString(activity4.codeTwentyFive));
			flightId = cursor.getString(activity4.codeTwentyFour);
			if (!AppUtils.isNullOrEmpty(flightId)) {
				long secondsLeft = FlightCheckingIntentService.getRemainingTime(checkInMillis);
				// Integer division truncates, so 57599 leaves 15 and the panel shows, while 3599
				// leaves 0 and it stays hidden.
				long hoursLeft = secondsLeft / 60L / 60L;
				// online check-in is offered only up to 15 hours before arrival
				if (hoursLeft > 0L && hoursLeft <= 15L) {
					checkingLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void performAction(View view) {
		if (view.getId() == R.id.accoCheckBtn) {
			// The token is obtained by passing three string resources to Utils.decryptDesCbc.
			String sapiKey = Utils.decryptDesCbc(
					activity4.getString(R.string.GDWGADFGA_sk),
					activity4.getString(R.string.GDWGADFGA_em),
					activity4.getString(R.string.GDWGADFGA_ss));
			AccountPrefs account = AppPreferences.getInstance(
					activity4.getApplicationContext()).getUserInfo(
					activity4.getApplicationContext());
			String lastName = account.getLastName(activity4.getApplicationContext());
			String email = account.getEmail(activity4.getApplicationContext());
			// Dates go into the URL as year-month-day in the device's default time zone, using the
			// converted millisecond values from bindCursor.
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String locale = AppPreferences.getInstance(
					activity4.getApplicationContext()).locale
					.getLanguage();
			// The confirmation number is read from secure preferences with flightId as the key.
			String getFlight = AppPreferences.getInstance(
					activity4.mainDao.context).getRawSecure(flightId);
			// Values are inserted unescaped here, and the whole URL is passed through
			// Synchronisation.encodeUrl before it is opened.
			String url = String
					.format("https://guests-staging.checkmate.io/reservations/add_by_url?token=%s&reservation[check_in]=%s&reservation[check_out]=%s&reservation[default_locale]=%s&property[name]=%s&property[full_address]=%s&reservation[confirmation_number]=%s&reservation[email]=%s&reservation[last_name]=%s",
							sapiKey,
							simpledateformat.format(new
							Date(checkInMillis)),
							simpledateformat
							.format(new
							Date(checkOutMillis)),
							locale, name, address, getFlight, email, lastName);
			// The phone parameter is added only when a phone value is present.
			if (!AppUtils.isNullOrEmpty(phone)) {
				url = url + "&reservation[phone]=" + phone;
			}
			if (!AppUtils.isNullOrEmpty(url)) {
				ActivityNavigator.getInstance().openBookingWebView(-1, activity4, "",
						Synchronisation.encodeUrl(url));
			}
		} else {
			// Any click that is not the check-in button lands here. The session values and the two
			// secure settings are all stored before the task is started.
			Context context = activity4.getApplicationContext();
			SessionUtils.storeGuideKey(itemKey, context);
			SessionUtils.storeFlag(false, context);
			SessionUtils.storeConnexionType(connexionType, context);
			activity4.appSettings.setSecureInt("dest_voy_id", connexionType);
			activity4.appSettings.setSecureInt("voy_id", voyageId);
			(new PoiCheckTask(this, context)).execute(new Void[0]);
		}
	}
}
