/*
 * Runs a bottom tab bar with five tabs (guide, my trip, map, share and more) inside a host
 * activity. onCreate resolves three colours once. onCreateView inflates the bar, caches each tab's
 * container, label and icon, and attaches click listeners. Each listener first calls selectTab to
 * recolour the bar, then asks the ActivityNavigator singleton to open a screen. For the guide tab,
 * that screen is chosen from flags read through settings and from shared AppConfig2 state.
 * selectTab relies on the views cached by onCreateView, and onDestroy drops them again.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.config.AppConfig2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserPassActivity;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;

/**
 * Only the tap handlers and the highlight logic live here; every screen change is delegated to
 * ActivityNavigator.
 */
public class ToolBarFragment extends BaseFragment {

	/**
	 * Tap targets whose background colour marks which tab is selected.
	 */
	View guideContainer;
	View myTripContainer;
	View mapContainer;
	View shareContainer;
	View moreContainer;

	/**
	 * Labels and icons are both TextViews, so selectTab colours an icon the same way as its label,
	 * with setTextColor.
	 */
	private TextView guideText, myTripText, mapText, shareText, moreText;
	private TextView guideIcon, myTripIcon, mapIcon, shareIcon, moreIcon;

	/**
	 * Resolved once in onCreate, which the fragment lifecycle runs before onCreateView, so they
	 * are set before any tab can be tapped.
	 */
	int selectedBackgroundColor;
	int selectedTextColor;
	int normalTextColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedBackgroundColor = AppUtils.getColor(getAppContext(), R.color.bottomBarSelectedColor);
		selectedTextColor = AppUtils.getColor(getAppContext(), R.color.bottomBarItemSelectedColor);
		normalTextColor = AppUtils.getColor(getAppContext(), R.color.bottomBarTextIconColor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases every cached view; selectTab must not be called after this, since each case
		// dereferences these fields.
		guideContainer = myTripContainer = mapContainer = shareContainer = moreContainer = null;
		guideText = myTripText = mapText = shareText = moreText = null;
		guideIcon = myTripIcon = mapIcon = shareIcon = moreIcon = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.toolbar_guide_mtrip, container, false);

		// Each id must exist in toolbar_guide_mtrip, because the listeners below are attached
		// without null checks.
		guideContainer = v.findViewById(R.id.guideRL);
		myTripContainer = v.findViewById(R.id.myTripRL);
		mapContainer = v.findViewById(R.id.mapRL);
		shareContainer = v.findViewById(R.id.shareRL);
		moreContainer = v.findViewById(R.id.moreRL);
		guideText = (TextView) v.findViewById(R.id.guideTB);
		myTripText = (TextView) v.findViewById(R.id.myTripTB);
		mapText = (TextView) v.findViewById(R.id.mapTB);
		shareText = (TextView) v.findViewById(R.id.shareTB);
		moreText = (TextView) v.findViewById(R.id.moreTB);
		guideIcon = (TextView) v.findViewById(R.id.guideIcon);
		myTripIcon = (TextView) v.findViewById(R.id.myTripIcon);
		mapIcon = (TextView) v.findViewById(R.id.mapIcon);
		shareIcon = (TextView) v.findViewById(R.id.shareIcon);
		moreIcon = (TextView) v.findViewById(R.id.moreIcon);

		guideContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every listener highlights its own tab before navigating, so the bar changes
				// colour whichever screen ends up opening.
				selectTab(R.id.guideRL);
				Activity parent = getActivity();

				// Cleared on every guide tap, before any branch below is chosen.
				settings.removePref("KY_KEY_SCROLL_STATE");

				// The branches are tried in order: the street map flag wins, then a pending
				// activity, then the browser flag, and otherwise the plain guide opens.
				if (settings.getBoolPref("is_street_map_open_in_search", false)) {

					ActivityNavigator.getInstance().openLoadTrip(parent);

				} else
				// A pending activity is waiting: open it instead of the guide
				if (AppConfig2.getInstance().pendingActivityClass != null && AppPreferences.isDebugVerbose(parent.getApplicationContext())) {
					// A pending activity is used only when pendingActivityClass is set and the
					// debug verbose flag is true; resetting that flag here means the branch cannot
					// fire again until something sets it. A pending
					// GuideHtmlPoiBrowserPassActivity is replaced by GuideHtmlPoiBrowserActivity,
					// while any other class is opened as it stands.
					AppPreferences.setDebugVerbose(parent.getApplicationContext(), false);
					// Si on revient depuis le passe
					if ((AppConfig2.getInstance().pendingActivityClass == GuideHtmlPoiBrowserPassActivity.class))
						ActivityNavigator.getInstance().openHtmlPoiActivity(parent, GuideHtmlPoiBrowserActivity.class);
					else ActivityNavigator.getInstance().openHtmlPoiActivity(parent, AppConfig2.getInstance().pendingActivityClass);
					// One-shot: clearing the shared field stops the next guide tap from reopening
					// the same activity.
					AppConfig2.getInstance().pendingActivityClass = null;
				} else if (settings.getBoolPref("is_browser_open", false)) {
					// The session is ensured first so that getKeySuffix builds the key for the
					// current session.
					SessionUtils.ensureSession(getAppContext());
					// The key joins the browser list class name with the session suffix, so each
					// session keeps its own subject. A stored subject of 5 reopens the browser
					// list; 0 or below falls back to openGuide.
					int browser_subject = settings.getIntOrZero("KY_CURRENT_SUBJECT_" + GuideBrowserListActivity.class.getName() + "_" + SessionUtils.getKeySuffix());
					if (browser_subject > 0) {
						SessionUtils.ensureSession(getAppContext());
						// Reads the same key a second time instead of reusing browser_subject, so
						// both reads must build an identical key.
						ActivityNavigator.getInstance().openBrowserList(parent, true, AppConfig.getInstance().browserMode, settings.getIntOrZero("KY_CURRENT_SUBJECT_" + GuideBrowserListActivity.class.getName() + "_" + SessionUtils.getKeySuffix()), -1);
					} else {
						ActivityNavigator.getInstance().openGuide(parent);
					}
				} else {
					// Neither flag nor a pending activity applies, so the guide home opens.
					ActivityNavigator.getInstance().openGuide(parent);
				}

			}
		});

		myTripContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(R.id.myTripRL);
				FragmentActivity parent = getActivity();
				// While the detail view flag is true, the trip tab reopens the HTML POI trip
				// screen; otherwise the trip opens through openTripByMode.
				if (settings.getBoolPrefDefaultFalse("KY_IS_DETAIL_VIEW_OPEN"))
					ActivityNavigator.getInstance().openHtmlPoiActivity(parent, GuideHtmlPoiTripActivity.class);
				else ActivityNavigator.getInstance().openTripByMode(parent, true);
			}
		});

		mapContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(R.id.mapRL);
				Activity parent = getActivity();
				// The map tab has no conditions and always opens the exploration map.
				ActivityNavigator.getInstance().openExplorationMap(parent);

			}
		});

		shareContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(R.id.shareRL);
				Activity parent = getActivity();
				// The share tab opens the guide trip journal; no flags are consulted.
				ActivityNavigator.getInstance().openGuideTripJournal(parent);

			}
		});

		moreContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(R.id.moreRL);
				// Unlike the other tabs, the activity is passed straight from getActivity without
				// a local variable.
				ActivityNavigator.getInstance().openMorePanelList(getActivity());
			}

		});

		return v;
	}

	/**
	 * Takes a container id and gives exactly one tab the selected look, resetting the other four.
	 * Public so a host can mark the current tab without a tap. For example, selectTab(R.id.mapRL)
	 * sets mapContainer to selectedBackgroundColor and the other four containers to transparent,
	 * while mapText and mapIcon get selectedTextColor and the remaining eight views get
	 * normalTextColor.
	 */
	public final void selectTab(int id) {
		// Each case rewrites all fifteen views, so no earlier highlight can survive a call.
		switch (id) {
			case R.id.guideRL:

				guideContainer.setBackgroundColor(selectedBackgroundColor);
				myTripContainer.setBackgroundColor(Color.TRANSPARENT);
				mapContainer.setBackgroundColor(Color.TRANSPARENT);
				shareContainer.setBackgroundColor(Color.TRANSPARENT);
				moreContainer.setBackgroundColor(Color.TRANSPARENT);

				guideText.setTextColor(selectedTextColor);
				myTripText.setTextColor(normalTextColor);
				mapText.setTextColor(normalTextColor);
				shareText.setTextColor(normalTextColor);
				moreText.setTextColor(normalTextColor);

				guideIcon.setTextColor(selectedTextColor);
				myTripIcon.setTextColor(normalTextColor);
				mapIcon.setTextColor(normalTextColor);
				shareIcon.setTextColor(normalTextColor);
				moreIcon.setTextColor(normalTextColor);

			break;
			case R.id.myTripRL:

				guideContainer.setBackgroundColor(Color.TRANSPARENT);
				myTripContainer.setBackgroundColor(selectedBackgroundColor);
				mapContainer.setBackgroundColor(Color.TRANSPARENT);
				shareContainer.setBackgroundColor(Color.TRANSPARENT);
				moreContainer.setBackgroundColor(Color.TRANSPARENT);

				guideText.setTextColor(normalTextColor);
				myTripText.setTextColor(selectedTextColor);
				mapText.setTextColor(normalTextColor);
				shareText.setTextColor(normalTextColor);
				moreText.setTextColor(normalTextColor);

				guideIcon.setTextColor(normalTextColor);
				myTripIcon.setTextColor(selectedTextColor);
				mapIcon.setTextColor(normalTextColor);
				shareIcon.setTextColor(normalTextColor);
				moreIcon.setTextColor(normalTextColor);

			break;
			case R.id.mapRL:

				guideContainer.setBackgroundColor(Color.TRANSPARENT);
				myTripContainer.setBackgroundColor(Color.TRANSPARENT);
				mapContainer.setBackgroundColor(selectedBackgroundColor);
				shareContainer.setBackgroundColor(Color.TRANSPARENT);
				moreContainer.setBackgroundColor(Color.TRANSPARENT);

				guideText.setTextColor(normalTextColor);
				myTripText.setTextColor(normalTextColor);
				mapText.setTextColor(selectedTextColor);
				shareText.setTextColor(normalTextColor);
				moreText.setTextColor(normalTextColor);

				guideIcon.setTextColor(normalTextColor);
				myTripIcon.setTextColor(normalTextColor);
				mapIcon.setTextColor(selectedTextColor);
				shareIcon.setTextColor(normalTextColor);
				moreIcon.setTextColor(normalTextColor);

			break;
			case R.id.shareRL:
				guideContainer.setBackgroundColor(Color.TRANSPARENT);
				myTripContainer.setBackgroundColor(Color.TRANSPARENT);
				mapContainer.setBackgroundColor(Color.TRANSPARENT);
				shareContainer.setBackgroundColor(selectedBackgroundColor);
				moreContainer.setBackgroundColor(Color.TRANSPARENT);

				guideText.setTextColor(normalTextColor);
				myTripText.setTextColor(normalTextColor);
				mapText.setTextColor(normalTextColor);
				shareText.setTextColor(selectedTextColor);
				moreText.setTextColor(normalTextColor);

				guideIcon.setTextColor(normalTextColor);
				myTripIcon.setTextColor(normalTextColor);
				mapIcon.setTextColor(normalTextColor);
				shareIcon.setTextColor(selectedTextColor);
				moreIcon.setTextColor(normalTextColor);

			break;
			case R.id.moreRL:

				guideContainer.setBackgroundColor(Color.TRANSPARENT);
				myTripContainer.setBackgroundColor(Color.TRANSPARENT);
				mapContainer.setBackgroundColor(Color.TRANSPARENT);
				shareContainer.setBackgroundColor(Color.TRANSPARENT);
				moreContainer.setBackgroundColor(selectedBackgroundColor);

				guideText.setTextColor(normalTextColor);
				myTripText.setTextColor(normalTextColor);
				mapText.setTextColor(normalTextColor);
				shareText.setTextColor(normalTextColor);
				moreText.setTextColor(selectedTextColor);

				guideIcon.setTextColor(normalTextColor);
				myTripIcon.setTextColor(normalTextColor);
				mapIcon.setTextColor(normalTextColor);
				shareIcon.setTextColor(normalTextColor);
				moreIcon.setTextColor(selectedTextColor);

			break;

			// An id that is not one of the five containers leaves every colour unchanged.
			default:
			break;
		}

	}
}
