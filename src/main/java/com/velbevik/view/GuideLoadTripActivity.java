package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.BookingInfo;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The trips saved on the user's account for this guide (AccountUtils.fetchTripList); picking one loads it
 * into the guide as the current itinerary (LoadTripTask) and opens it. Each trip of the list is a JSON
 * object: "id" (the trip's number), "code", "title", "notes", "start_date" and "end_date" (milliseconds
 * since 1970, UTC), "reference" (of its web page), "status" (its owner) and "attachments" (its visits:
 * "poi_id", "user_poi_id", "day_number", "period_type_id", "order_in_period").
 * <p>
 * Opened with the screen to go back to in "KY_PARENT_INTENT", or on top of the current screen.
 */
public class GuideLoadTripActivity extends AbstractMtripActivity {

	RecyclerView tripsList;
	DateFormat dateFormat;
	private TextView noItemView;

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_load_trip_activity);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Load_an_itinerary);
		noItemView = (TextView) findViewById(R.id.noItemTV);
		dateFormat = Utils.getDayMonthFormat(getApplicationContext());
		tripsList = (RecyclerView) findViewById(R.id.tripsRV);
		tripsList.setLayoutManager(new LinearLayoutManager(this));
		final Context appContext = getApplicationContext();
		new AsyncTask<Void, Void, ArrayList<BookingInfo>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(95);
			}

			@Override
			protected ArrayList<BookingInfo> doInBackground(Void... params) {
				return readTrips(new AccountUtils(appContext, getGuideDao()).fetchTripList());
			}

			@Override
			protected void onPostExecute(ArrayList<BookingInfo> trips) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog(95);
				if (trips == null) {
					sendErrorMessage(R.string.The_connection_to_the_server_failed);
					trips = new ArrayList<BookingInfo>();
				}
				noItemView.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
				tripsList.setAdapter(new TripLoadAdapter(GuideLoadTripActivity.this, trips, (byte) 0));
			}
		}.execute();
	}

	static ArrayList<BookingInfo> readTrips(final JSONArray list) {
		if (list == null) {
			return null;
		}
		final ArrayList<BookingInfo> trips = new ArrayList<BookingInfo>();
		for (int i = 0; i < list.length(); i++) {
			final JSONObject item = list.optJSONObject(i);
			if (item == null) {
				continue;
			}
			try {
				final BookingInfo trip = new BookingInfo();
				trip.sequence = item.optInt("id");
				trip.code = item.optString("code");
				trip.title = item.optString("title");
				trip.notes = item.optString("notes");
				trip.startDate = new Date(item.optLong("start_date"));
				trip.endDate = new Date(item.optLong("end_date", item.optLong("start_date")));
				trip.reference = item.optString("reference");
				trip.status = item.optInt("status");
				trip.attachments = item.optJSONArray("attachments");
				if (trip.attachments == null) {
					trip.attachments = new JSONArray();
				}
				trips.add(trip);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		return trips;
	}

	/** Shows the waiting dialog of the id while a trip is read or loaded. */
	final void showProgressDialog(final int dialogId) {
		sendHandlerMessage(dialogId);
	}

	/** Hides the waiting dialog of the id. */
	final void dismissProgressDialog(final int dialogId) {
		notifyProgress(dialogId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tripsList = null;
		noItemView = null;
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
