/*
 * Binds one point-of-interest row of a trip list from the current cursor row and handles taps on
 * it. bindCursor reads columns whose indexes the adapter holds and fills the inherited
 * RouteRowHolder fields. It also loads the thumbnail through the fragment's image loader and shows
 * the distance to a location the adapter finds for this row's order. onClick later uses those
 * fields to store the chosen day in the trip state and DAO, choose the previous point for routing
 * and open the trip options dialog.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;

final class PoiRowHolder2 extends RouteRowHolder
{
	public PositionImageView pictureView;
	public TextView titleText;
	public RatingTextView ratingView;
	public TextView cityAreaText;
	public View visitedIcon;
	public ViewGroup thumbContainer;
	public TextView timeText;
	public TextView categoryText;
	public View walkIcon;
	/**
	 * Raw string from the adapter's hasYelpColumn, passed unchanged to the trip options dialog on
	 * tap.
	 */
	public String yelpId;
	final PoiCursorAdapter2 adapter;


	public PoiRowHolder2(PoiCursorAdapter2 adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		this.visitedIcon = itemView.findViewById(R.id.visitedPoiTV);
		this.thumbContainer = (ViewGroup)itemView.findViewById(R.id.poiThumbRL);
		this.timeText = (TextView)itemView.findViewById(R.id.poiTimeTV);
		this.titleText = (TextView)itemView.findViewById(R.id.poiTitleTV);
		this.ratingView = (RatingTextView)itemView.findViewById(R.id.poiRatingBarRB);
		this.categoryText = (TextView)itemView.findViewById(R.id.poiCategoryTV);
		this.cityAreaText = (TextView)itemView.findViewById(R.id.cityAreaTV);
		this.pictureView = (PositionImageView)itemView.findViewById(R.id.pictureThumbPIV);
		this.walkIcon = itemView.findViewById(R.id.walkIV);
		// The holder is its own row listener, so onClick acts on whatever values bindCursor stored
		// last.
		itemView.setOnClickListener(this);
	
	}

	@Override
	public String toString() {
		// Falls back to RouteRowHolder's position and id summary when the layout has no title
		// view.
		if(this.titleText != null){
			return this.titleText.getText().toString();
		}
		
		return super.toString();
	}
	
	/**
	 * The cursor must already sit on this row. Every holder field is overwritten here, so a
	 * recycled holder keeps nothing from its previous row.
	 */
	public final void bindCursor(final Cursor cursor)
	{
		// Only the value 1 counts as visited; INVISIBLE keeps the icon's space so the row layout
		// does not shift.
		this.visitedIcon.setVisibility(cursor.getInt(adapter.visitedColumn) == 1 ? View.VISIBLE : View.INVISIBLE);
		this.tripId = cursor.getInt(adapter.idMtripColumn);
		this.hasCoordinates = GeoUtils.isValidCoordinate(cursor.getDouble(adapter.latitudeColumn),cursor.getDouble(adapter.longitudeColumn));
		this.id = cursor.getInt(adapter.idColumn8);
		this.dayNumber = cursor.getInt(adapter.dayNumberColumn);
		this.dayPeriod = cursor.getInt(adapter.periodTypeColumn);
		this.isMarked = cursor.getInt(adapter.isStartColumn) == 1;
				
		// Marked rows show a fixed glyph in the icon typeface without round clipping; other rows
		// show the cursor's symbol text in the default typeface.
		if(this.isMarked){
			// starting point
			this.pictureView.clipToRound = false;
			this.pictureView.text = "J";
			this.pictureView.setIconTypeface(FontUtils.getIconTypeface(adapter.fragment.getAppContext()));
		}else{
			this.pictureView.text = cursor.getString(adapter.symbolColumn);
			this.pictureView.setIconTypeface(FontUtils.getDefaultTypeface(adapter.fragment.getAppContext()));
		}
		this.thumbContainer.setVisibility(View.VISIBLE);
		TripActivityFragment fragment = adapter.fragment;
		String picture = cursor.getString(adapter.pictureColumn);
		int pictureId = cursor.getInt(adapter.pictureIdMtripColumn);
		// Thumbnail loading is skipped once the fragment's UI is gone, while the text fields below
		// are still bound.
		if(!fragment.isUiGone()){
			// A positive picture id builds a remote address from the id and the file name of the
			// picture path, and passes the current pictures directory. Otherwise the picture value
			// is handed to the default display call as is.
			if(pictureId > 0){
				fragment.getImageLoader().displayWithOptions(picture, "http://cdn.guide-images.example/img/" + pictureId + "/original/" + StoragePaths.getFileName(picture), pictureView, fragment.getAppContext(), false,
						StoragePaths.getInstance(fragment.getAppContext()).getCurrentPicturesDir(fragment.getAppContext()), true);
			}else{
				fragment.getImageLoader().displayDefault(picture, pictureView, fragment.getAppContext(), false, false, false, true);
			}
		}
		titleText.setText(cursor.getString(adapter.nameColumn));
		this.yelpId = cursor.getString(adapter.hasYelpColumn);
		this.ratingView.setVisibility(View.VISIBLE);
		this.ratingView.setRating(cursor.getFloat(adapter.ratingColumn),true);
		this.categoryText.setText(cursor.getString(adapter.categoryNameColumn));
		this.cityAreaText.setVisibility(View.VISIBLE);
		ViewUtils.bindCityArea(this.cityAreaText, adapter.showDistance, cursor, adapter.municipalityColumn, adapter.cityAreaNameColumn);
		
		final int orderInPeriod;
		// The poiIdColumn value is used as the row's order within its period and stored as
		// position; onClick checks it for 1.
		this.position = orderInPeriod = cursor.getInt(adapter.poiIdColumn);
		// Reset before the lookup so a recycled row shows no stale distance when no location or
		// coordinates are available.
		this.timeText.setText("");
		this.walkIcon.setVisibility(View.INVISIBLE);
		org.mapsforge.a.a.a_2 nextLocation = adapter.findLocationByCategory(orderInPeriod);
		// A distance is shown only when a location was found, this row has valid coordinates and
		// the location's latitude and longitude are both nonzero.
		if(nextLocation != null && hasCoordinates){
			if(nextLocation != null && nextLocation.getLatitude() != 0 && nextLocation.getLongitude() != 0){
				int distanceMeters = (int)GeoUtils.distanceMeters(nextLocation.b(cursor.getDouble(adapter.latitudeColumn), cursor.getDouble(adapter.longitudeColumn)));
				String formattedDistance = AppUtils.formatDistance(distanceMeters, adapter.fragment.getAppContext());
				// The distance is truncated to whole meters, e.g. 1234.7 becomes 1234. An empty
				// formatted string leaves the text blank and the walk icon hidden.
				if(!AppUtils.isEmptyString(formattedDistance)){
					this.timeText.setText(" ~"+formattedDistance);
					this.walkIcon.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
	}

	@Override
	public final void onClick(View v)
	{
			try {
				// Id -2 ignores the tap; -8 opens the trip dialog the same way as
				// NoAccommodationRowHolder; other negative ids do nothing.
				if(id == -2){
					return;
				}else if(id == -8){
					// no accommodation row
					adapter.fragment.saveSelectedTab();
					ActivityNavigator.getInstance();
					ActivityNavigator.showTripFragmentDialog(adapter.fragment.getChildFragmentManager());
				}else if(id >= 0){
		
					adapter.fragment.tripState.dayToShow = this.dayNumber;
					adapter.fragment.tripState.totalDays = this.dayPeriod;
					
					adapter.fragment.getDao().saveSelectedDay(adapter.fragment.tripState.dayToShow, adapter.fragment.tripState.totalDays, adapter.fragment.tripState.id, adapter.fragment.tripState.displayMode);
					// Routing stays off when the tapped row is the marked start row.
					adapter.fragment.routingEnabled = !this.isMarked;
					// For an unmarked row at position 1, the previous point is the last start
					// point. In every other case it is the point the adapter finds before this
					// position.
					if(!this.isMarked && this.position == 1){
						adapter.fragment.selectedPosition = adapter.findLastStartPoiId();
					}else{
						adapter.fragment.selectedPosition = adapter.findPreviousPoiIdByCategory(this.position);
					}
					ActivityNavigator.getInstance();
					ActivityNavigator.showTripOptionsDialog(adapter.fragment.getChildFragmentManager(), this.tripId, this.id, this.yelpId);
				}
			} catch (Exception e) {
				// Failures are logged rather than thrown, so a bad row cannot break the click
				// handler.
				AppUtils.logException(e, false);
			}
			
	}

}
