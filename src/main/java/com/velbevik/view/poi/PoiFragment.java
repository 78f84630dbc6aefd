/*
 * Base fragment for a single point-of-interest page. Subclasses supply the layout, setupViews and
 * bindViews. This class reads arguments and colors in onCreate, inflates and binds in
 * onCreateView, and releases image, POI and cached data in onDestroy. Image-load outcomes and
 * scale changes reach the UI as integer-coded messages through a PoiCallbackHandler, sent only
 * while the fragment is present. Share requests are routed by type code either to the hosting
 * AbstractCompassActivity for immediate sharing or to the DAO as saved posts. HTML snippets for
 * rooms, opening hours and price are built here for subclasses to show.
 */
package com.velbevik.view.poi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Currency2;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.task.ShareTask;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.RuleText;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.BaseFragment;

import java.util.Date;

public abstract class PoiFragment extends BaseFragment implements View.OnClickListener, PoiCallback {

	/**
	 * When false, buildRoomsHtml skips the POI's tags and so returns null.
	 */
	protected boolean 			showDescription;
	/**
	 * Mirrors setUserVisibleHint. Location and scale updates are ignored while this is false.
	 */
	protected boolean 			userVisible = false;
	protected ImageViewWithCallBack 	image;
	/**
	 * Created by a field initializer, so an overriding createCallback runs before the subclass's
	 * own fields are initialized.
	 */
	protected ImageCallback			loader = createCallback();
	protected String			language;
	/**
	 * Cleared in onDestroy; the notify methods check for null. onScaleChanged relies instead on
	 * isInactive, which is true once onDestroy has cleared poi.
	 */
	private PoiCallbackHandler	handler = new PoiCallbackHandler(this);
	
	protected PointOfInterest2	poi;
	/**
	 * Page position from the "num" argument, default 1. It is passed to bindViews and returned by
	 * toString.
	 */
	protected int			number;
	
	/**
	 * Colors resolved once in onCreate for subclasses. noColor is set to -1 rather than read from
	 * resources.
	 */
	int 		textColor;
	int 		noColor;
	int 		secondaryColor;
	int			lightColor;
	int			circleColor;
	int			noPictureCircleColor;
	
	/**
	 * Filled lazily by getPoiData and cleared in onDestroy.
	 */
	private Currency2 poiData;
	/**
	 * Set in onCreateView from AppPreferences.usesMetricDistance and passed as the last argument
	 * of updateDistanceLabel.
	 */
	private boolean connected;
	/**
	 * True until onCreateView has bound the views. While true, isInactive reports inactive and
	 * non-guide-browser location updates are ignored.
	 */
	boolean firstLoad = true;
	
	/**
	 * Called from onCreateView with the freshly inflated view, before bindViews.
	 */
	protected abstract void setupViews(View v);
	protected abstract void bindViews(View v, int position);
	/**
	 * Layout resource inflated in onCreateView.
	 */
	protected abstract int getLayoutId();
	
	/**
	 * Factory used by the loader field's initializer; override it to supply a different image
	 * callback.
	 */
	protected ImageCallback createCallback() {
		return new PoiImageCallback(this);
	}
	
	/**
	 * Each notify method posts an empty message whose what code is interpreted by onMessage.
	 * Nothing is posted after onDestroy or while the fragment is gone. This one posts 0.
	 */
	protected final void notifyEmpty() {
		if (handler != null && !isGone()) {
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Posts code 5.
	 */
	protected final void notifyFailed() {
		if (handler != null && !isGone()) {
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * Posts code 1.
	 */
	protected final void notifyLoaded() {
		if (handler != null && !isGone()) {
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Posts code 3.
	 */
	protected final void notifyShown() {
		if (handler != null && !isGone()) {
			handler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Posts code 2.
	 */
	protected final void notifyError() {
		if (handler != null && !isGone()) {
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * True when the DAO has an active visit for the current POI's id. It requires poi to be set
	 * and is called from PoiFavoriteLoadTask.loadInBackground.
	 */
	protected final boolean isFavorite() {
		final AttractionDao dao = getDao();
		final boolean fav = dao.hasActiveVisit(poi.poiId);
		return fav;
	}
	
	/**
	 * Builds a rooms heading followed by the POI's tags as HTML. It returns null when the fragment
	 * is gone, when the tags text is null or empty, or on any exception, so the rooms block alone
	 * never produces output. Example: versionNumber 12 with tags "T" yields the heading, then 12,
	 * then T.
	 */
	protected final Spanned buildRoomsHtml() {
		Spanned text = null;
		try {
			if (!isGone()) {

				String roomsHtml = "";
				// versionNumber is used as the room count; 0 or less omits the rooms block.
				if (poi.versionNumber > 0) {
					roomsHtml = "<br>" + RuleText.toHeading(RuleText.applyColor(getString(R.string.Number_of_rooms), getResources().getString(R.string.pref_type_text_suggested_main_color_USING_GET_STRING))) +
							"<br>" + RuleText.toHeading(String.valueOf(poi.versionNumber)) + "<br>";
				}

				String tags = "";
				if (showDescription) {
					tags = poi.getTagsText(getDao());
				}

				if (tags != null && tags.length() > 0) {
					StringBuffer buf = new StringBuffer();
					if (!AppUtils.isBlank(roomsHtml)) {
						buf.append(roomsHtml);
					}
					buf.append(tags);
					text = Html.fromHtml(buf.toString());
				}
			}
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return text;
	}

	@Override
	public String toString() {
		return "" + number;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.userVisible = isVisibleToUser;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String name = null;
			switch(requestCode) {
			// Request 80: the result intent's action, compared ignoring case, picks the channel. A
			// missing intent or an unknown action does nothing.
			case 80:
				if (data != null) name = data.getAction();
				if ("send_by_fbk".equalsIgnoreCase(name)) {
					final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
					activity.shareToFacebook(302);
					return;
				}
				else if ("send_by_mail".equalsIgnoreCase(name)) {
					// ShareTask receives the poi code, the place name joined with the icon name,
					// the description (a single space when null) and the POI name.
					new ShareTask((AbstractCompassActivity) getActivity()).execute(poi.poiCode, getDao().getAttractionPlaceName(poi.poiId) + " | " + poi.iconName, 
							poi.description != null ? poi.description : " ", poi.name);
				}
				break; 
			case 91:
				final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
				activity.shareToFacebook(302);
				return;
			// Request 114: an ACTION_DELETE action goes back. Any other result reopens the HTML
			// POI activity for the host's own class, which requires the host to be an
			// AbstractGuideHtmlPoiActivity.
			case 114:
				if (data != null) name = data.getAction();
				if (name != null && name.equalsIgnoreCase("ACTION_DELETE")) {
					((AbstractMtripActivity) getActivity()).handleBack();					
				}
				else {
					ActivityNavigator.getInstance().openHtmlPoiActivity((AbstractMtripActivity) getActivity(), ((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
				}
				break;
			case 647:
				((AbstractMtripActivity) getActivity()).restart();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		final View v = inflater.inflate(getLayoutId(), container, false);
		new Tracker2();
		final Context context = getAppContext();
		language = AppPreferences.getInstance(context).locale.getLanguage();
		connected = AppPreferences.usesMetricDistance(context);
		setupViews(v);
		bindViews(v, number);
		firstLoad = false;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		final Bundle args = getArguments();
		// Without arguments, the page number defaults to 1.
		number = args != null ? args.getInt("num") : 1;
		textColor = AppUtils.getColor(getAppContext(), R.color.TGDarkGreyColor);
		noColor = -1;
		secondaryColor = AppUtils.getColor(getAppContext(), R.color.darkGreyColor);
		lightColor = AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);
		circleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color);
		noPictureCircleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color_no_picture);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		language = null;
		handler = null;
		
		if (image != null) {
			Drawable drawable = image.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				if (bmpDrawable != null) {
					Bitmap bmp = bmpDrawable.getBitmap();
					if (bmp != null) {
						bmp.recycle();
					}
				}
			}
			image.setImageBitmap(null);
			image.setCallback(null);
			image = null;
		}
		if (poi != null) {
			poi.release();
			poi = null;
		}
		poiData = null;
		loader = null;
	}
	
	@Override
	public final boolean isGone() {
		return super.isGone() || isDetached();
	}

	@Override
	public final void onLocationChanged(Location location, boolean isGuideBrowser) {
		if (location != null && poi != null) {
			if ((userVisible && !isGone() && !firstLoad) || isGuideBrowser) {
				poi.updateDistanceLabel(getAppContext(), GeoUtils.distanceBetween(location.getLatitude(), location.getLongitude(), poi.getLatitude(), poi.getLongitude()), connected);
				onDataChanged();
			}
		}
	}

	/**
	 * Hook run when PoiFavoriteLoadTask finishes; empty by default.
	 */
	protected void onDataRefresh() {
	}

	/**
	 * Hook run after a distance-label update; empty by default.
	 */
	protected void onDataChanged() {
	}
	
	@Override
	public PointOfInterest2 getPoi() {
		return poi;
	}
	
	@Override
	public final void onScaleChanged(float zoomLevel) {
		if (!isInactive()) {
			final Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = zoomLevel;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public final void shareItem(int type) {
		try {
			switch (type) {
			case 310:
				shareShortPoi(type);
				break;
			case 304:
				sharePhoto(type);
				break;
			case 302:
				sharePost(type);
				break;
			case 314:
				shareRecord(type);
				break;
			case 312:
				shareReview(type);
				break;
			case 300:
				shareReviewLink(type);
				break;
			}	
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Shares the picture bundle that the settings DAO returns for the POI's mapLink.
	 */
	private void sharePhoto(int id) {
		try {
			final String photoLink = poi.mapLink;
			getDao().getPictureCaption(photoLink);
			final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
			activity.shareLink(((AbstractMtripActivity) getActivity()).getSettingsDao().getPictureBundle(photoLink), id);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Builds a link post. It holds a redirect link, a fixed caption, a canned message, a picture
	 * link keyed by poi code, and a name of the form "POI name - guide name".
	 */
	private void shareShortPoi(int id) {
		try {
			final Context context = getAppContext();
			final String guideName = getDao().getGuideName(true);
			final Bundle params = new Bundle();
			// The same link pattern of poi code, locale language and normalized guide SKU is
			// rebuilt in each share and save method. E.g. code 42, language en and SKU abc end the
			// link in /42/en/abc.
			params.putString("link", "http://news.publisher.example/redirect_to_poi/" + poi.poiCode + "/" + AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getNormalizedGuideSku());
			params.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));
			String message = getString(R.string.Check_out_the_place_I_have_visited_during_my_trip);
			params.putString("message", message);
			params.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poi.poiCode);
			params.putString("name", poi.name + " - " + guideName);
			final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
			activity.shareLink(params, id);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	private void sharePost(int id) {
		try {
			final Bundle params = buildShareBundle();
			final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
			activity.shareLink(params, id);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Shares the stored review text for the POI with its redirect link and picture URL through the
	 * activity's shareReview.
	 */
	private void shareReview(int id) {
		try {
			final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
			final String content = getDao().getReview(poi.poiId).text;
			final String link = "http://news.publisher.example/redirect_to_poi/" + poi.poiCode + "/" + AppPreferences.getLocale(getAppContext()).getLanguage() + "/" + getDao().getNormalizedGuideSku();
			final String picture = getDao().getPictureUrl(poi.poiCode);

			final ShareActivityHolder holder = new ShareActivityHolder(this);
			activity.shareReview(content, link, picture);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Shares a journal entry using the journal DAO and the activity's shareVisit. The marker's
	 * index takes the place of the poi code in the link and picture lookup. Its label and date
	 * become the caption and time.
	 */
	private void shareRecord(int type) {
		try {
			final Context context = getAppContext();
			final MapMarker marker = getJournalDao().getEntryForPoi(poi.poiCode);
			final String language = AppPreferences.getLocale(context).getLanguage();
			final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
			final Date time = marker.getDate();
			final String link = "http://news.publisher.example/redirect_to_poi/" + marker.index + "/" + language + "/" + getDao().getNormalizedGuideSku();
			final String caption = marker.label;
			final String picture = getDao().getPictureUrl(marker.index);

			final ShareRecord holder = new ShareRecord(this, marker);
			activity.shareVisit(type, time, link, caption, picture);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Same bundle as shareShortPoi, except that the message is the stored review text and an empty
	 * description is added.
	 */
	private void shareReviewLink(int id) {
		try {
			final Context context = getAppContext();
			final Bundle params = new Bundle();
			params.putString("link", "http://news.publisher.example/redirect_to_poi/" + poi.poiCode + "/" + AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getNormalizedGuideSku());
			params.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));
			params.putString("description", GuideUtils.emptyValue());
			params.putString("message", getDao().getReview(poi.poiId).text);
			params.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poi.poiCode);
			final String poiName = poi.name;
			params.putString("name", poiName + " - " + getDao().getGuideName(true));
			final AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
			activity.shareLink(params, id);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final void saveOrShare(int type) {
		try {
			switch (type) {
			case 310:
			case 314:
				shareShortPostAndSave(type);
				break;	
			case 304:
				sharePhotoAndSave(type);
				break;
			case 302:
				shareLongPostAndSave(type);
				break;
			case 300:
			case 312:
				shareReviewAndSave(type);
				break;
			}	
			GuideUtils.showShortToast(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Saved under "picture_" plus mapLink, holding the local picture name and the poi id as
	 * strings.
	 */
	private void sharePhotoAndSave(int id) {
		final Bundle params = new Bundle();
		final String name = poi.mapLink;
		params.putString("picture_local", name);
		params.putString("poi_id", "" + poi.poiId);
		getDao().savePost("picture_" + name, params);
	}

	/**
	 * Saved under "poi_" plus poi code, the same key that shareLongPostAndSave uses.
	 */
	private void shareShortPostAndSave(int id) {
		final Context context = getAppContext();
		final String guideName = getDao().getGuideName(true);
		final Bundle params = new Bundle();
		params.putString("link", "http://news.publisher.example/redirect_to_poi/" + poi.poiCode + "/" + AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getNormalizedGuideSku());
		params.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));
		String message = getString(R.string.Check_out_the_place_I_have_visited_during_my_trip);
		params.putString("message", message);
		params.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poi.poiCode);
		params.putString("name", poi.name + " - " + guideName);
		getDao().savePost("poi_" + poi.poiCode, params);
	}

	/**
	 * Returns the POI's opening-hours text as HTML with its final <br> removed when it ends with
	 * one. E.g. "Mon 9-5<br>" becomes "Mon 9-5". It returns null when the fragment is gone, the
	 * text is empty, or an exception occurs.
	 */
	protected final Spanned buildAddressHtml() {
		Spanned text = null;
		try {
			if (!isGone()) {
				final Context context = getAppContext();


				final String openingHours = poi.getOpeningHoursText(getDao(), context);
				final StringBuffer poiBuffer = new StringBuffer();

				if (openingHours != null && openingHours.length() > 0) {
					poiBuffer.append(openingHours);
					String _text = "";
					_text = AppUtils.isBlank(poiBuffer.toString()) ? "" : poiBuffer.toString();
					if (poiBuffer.toString().endsWith("<br>")) {
						try {
							_text = _text.substring(0, _text.lastIndexOf("<br>"));
						}
						catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
					text = Html.fromHtml(_text);
				}
			}
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return text;
	}

	/**
	 * Builds the price text as HTML, only when currency data and the POI exist and subjectId is
	 * positive. A trailing <br> is trimmed as in buildAddressHtml, and null is returned otherwise
	 * or on exception. Calling getPoiData here may trigger its lazy DAO load.
	 */
	protected final Spanned buildDescriptionHtml() {
		Spanned text = null;
		try {
			if (!isGone()) {
				String _text = "";
				if (getPoiData() != null && poi != null) {
					if (poi.subjectId > 0) {
						final String price = poi.getPriceText(getDao(), getAppContext());
						if (price != null && price.trim().length() > 0) {
							_text += price;
						}
					}
				}
				if (_text != null && _text.length() > 0) {
					_text = AppUtils.isBlank(_text) ? "" : _text;
					if (_text.toString().endsWith("<br>")) {
						try {
							_text = _text.substring(0, _text.lastIndexOf("<br>"));
						}
						catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
					text = Html.fromHtml(_text);
				}
			}
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return text;
	}

	@Override
	public final void onPermissionResult(int resultCode) {
		switch (resultCode) {
		case 83:
		case 248:
			((AbstractMtripActivity) getActivity()).sendHandlerMessage(93);
			break;
		}
	}

	@Override
	public boolean isInactive() {
		return poi == null || !poi.isValid() || firstLoad || !userVisible;
	}

	/**
	 * Fetches the currency data from the DAO on first use and caches it until onDestroy. A null
	 * result is fetched again on the next call.
	 */
	public final Currency2 getPoiData() {
		if (poiData == null) {
			poiData = getDao().getCurrency();
		}
		return poiData;
	}
	
	/**
	 * Receives the favorite flag from PoiFavoriteLoadTask; empty by default.
	 */
	protected void onVisibilityChanged(boolean visible) {}
	
	/**
	 * Builds the long post with a fixed caption host. The picture is added only when poiCode is
	 * positive. The name is "mapImage - guide name" when mapImage is not blank, and otherwise the
	 * guide name alone.
	 */
	private Bundle buildShareBundle() {
		final Bundle params = new Bundle();
		params.putString("link", "http://news.publisher.example/redirect_to_poi/" + poi.poiCode + "/" + AppPreferences.getLocale(getAppContext()).getLanguage() + "/" + getDao().getNormalizedGuideSku());
		params.putString("caption", "news.publisher.example");
		if (poi.poiCode > 0) {
			params.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poi.poiCode);
		}
		if (!AppUtils.isBlank(poi.mapImage)) {
			params.putString("name", poi.mapImage + " - " + getDao().getGuideName(true));
		}
		else {
			params.putString("name", getDao().getGuideName(true));
		}
		return params;
	}

	/**
	 * Saves the long-post bundle under "poi_" plus poi code.
	 */
	private void shareLongPostAndSave(int id) {
		final Bundle params = buildShareBundle();
		getDao().savePost("poi_" + poi.poiCode, params);
	}

	/**
	 * Same review bundle as shareReviewLink, saved under "review_" plus poi code.
	 */
	private void shareReviewAndSave(int id) {
		final Context context = getAppContext();
		final Bundle params = new Bundle();
		params.putString("link", "http://news.publisher.example/redirect_to_poi/" + poi.poiCode + "/" + AppPreferences.getLocale(context).getLanguage() + "/" + getDao().getNormalizedGuideSku());
		params.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));
		params.putString("description", GuideUtils.emptyValue());
		params.putString("message", getDao().getReview(poi.poiId).text);
		params.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poi.poiCode);
		final String poiName = poi.name;
		params.putString("name", poiName + " - " + getDao().getGuideName(true));
		getDao().savePost("review_" + poi.poiCode, params);
	}
}
