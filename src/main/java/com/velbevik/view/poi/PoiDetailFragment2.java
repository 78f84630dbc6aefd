/*
 * Shows a point of interest's detail page. setupViews finds and configures the header image,
 * compass, title, category, map and route buttons, description, contact info, nearby section and
 * linked-point list. bindViews then starts a PoiDataLoadTask that fills them. The view fields are
 * package-visible because PoiDataLoadTask writes them from onProgress, and onDestroy sets them to
 * null so destroyed views are not held. A tap on the header image starts an OpenPoiTask, and other
 * clicks go to the parent class.
 */
package com.velbevik.view.poi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.app.AppState;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.time.BrowserMode2;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;

import java.util.Locale;

public final class PoiDetailFragment2 extends AbstractPoiFragment {
    View contactInfoContainer;
    TextView contactInfoTextView;
    TextView descriptionTextView;
    View descriptionContainer;
    TextView titleTextView;
    TextView categoryTextView;
    PoiButtonIconTextViewToggle locateOnMapButton;
    PoiButtonIconTextViewToggle routeButton;
    View nearByContainer;
    View nearBySeparator;
    LinearListView linkedPoiList;
    View descriptionChevron;
    private BrowserMode2 poiType;

    /**
     * Called by PoiDataLoadTask for tag 1110. Sets the title from the point's name, and the
     * category from iconName when present. Without iconName the category view becomes INVISIBLE
     * (4), keeping its space instead of collapsing.
     */
    static void access$3000(PoiDetailFragment2 fragment, PointOfInterest2 poi) {
        fragment.titleTextView.setText(poi.name);
        if (poi.iconName != null) {
            fragment.categoryTextView.setText(poi.iconName);
        } else {
            fragment.categoryTextView.setVisibility(4);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The parent's onDestroy runs first; then every view reference and the browser mode are
        // dropped.
        contactInfoContainer = null;
        locateOnMapButton = null;
        routeButton = null;
        titleTextView = null;
        categoryTextView = null;
        nearByContainer = null;
        nearBySeparator = null;
        descriptionTextView = null;
        descriptionContainer = null;
        linkedPoiList = null;
        descriptionChevron = null;
        contactInfoTextView = null;
        poiType = null;
    }

    @Override
    public final boolean isInactive() {
        // The fragment counts as inactive while compassView is null, which is the case before
        // setupViews assigns it and after it is cleared. It also counts as inactive whenever the
        // parent reports so.
        return compassView == null || super.isInactive();
    }

    @Override
    public final void onClick(View view) {
        // A null view is ignored rather than passed to the parent.
        if (view != null) {
            switch (view.getId()) {
                case R.id.pictureAttractionDescription:
                    (new OpenPoiTask(this)).execute(new Void[0]);
                    break;

                default:
                    super.onClick(view);
                    break;
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_html_poi_activity_type;
    }

    @Override
    protected final void setupViews(View view) {
        // The browser mode is read from the shared application state at setup time.
        poiType = AppState.getInstance().poiBrowserMode;
        getDao();
        ((ScrollViewParallaxAnim)view.findViewById(R.id.scrollParaAnim)).setParallaxViewId(R.id.pictureAttractionDescription);
        image = (ImageViewWithCallBack)view.findViewById(R.id.pictureAttractionDescription);
        // The image reports to loader, the same object PoiDataLoadTask calls isPending on when no
        // image can be shown.
        image.setCallback(loader);
        image.setVisibility(0);
        // The header is one third of the screen height by integer division; for example, 1920
        // pixels gives 640.
        image.getLayoutParams().height = settings.screenHeight / 3;
        // 8 is View.GONE and 0 is View.VISIBLE, in the loader's placeholder call here and the
        // visibility calls below.
        getImageLoader().setPlaceholderVisibility(8);
        image.setOnClickListener(this);
        titleTextView = (TextView)view.findViewById(R.id.titlePoiTV);
        categoryTextView = (TextView)view.findViewById(R.id.categoryTV);
        compassView = (CompassView)view.findViewById(R.id.compassCV);
        compassView.setVisibility(0);
        roundedLayout = (RoundedBkgLinearLayout)view.findViewById(R.id.compassRBLL);
        roundedLayout.setVisibility(8);
        nameView = (TextView)view.findViewById(R.id.distanceTextView);
        titleTextView = (TextView)view.findViewById(R.id.titlePoiTV);
        categoryTextView = (TextView)view.findViewById(R.id.categoryTV);
        nearByContainer = view.findViewById(R.id.nearByInc);
        nearBySeparator = view.findViewById(R.id.separator_nearByInc);
        locateOnMapButton = (PoiButtonIconTextViewToggle)view.findViewById(R.id.locateOnMapBtn);
        // Button labels are upper-cased with the default locale; the two short strings are passed
        // as given.
        locateOnMapButton.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
        locateOnMapButton.setChecked(false);
        locateOnMapButton.setOnClickListener(this);
        routeButton = (PoiButtonIconTextViewToggle)view.findViewById(R.id.routeBtn);
        routeButton.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
        routeButton.setChecked(false);
        routeButton.setOnClickListener(this);
        locateOnMapButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);
        contactInfoTextView = (TextView)view.findViewById(R.id.contactInfo);
        contactInfoContainer = view.findViewById(R.id.contactInfoInc);
        descriptionTextView = (TextView)view.findViewById(R.id.descriptionTV);
        descriptionContainer = view.findViewById(R.id.descriptionInc);
        // The chevron is looked up inside the description container, so it must be part of that
        // included layout.
        descriptionChevron = descriptionContainer.findViewById(R.id.chevronTV);
        descriptionContainer.setOnClickListener(this);
        // In the nearby activity the section is hidden and gets no click listener, matching
        // PoiDataLoadTask, which sends no nearby flag there.
        if (getActivity() instanceof GuideHtmlPoiNearByActivity) {
            nearByContainer.setVisibility(8);
            nearBySeparator.setVisibility(8);
        } else {
            nearByContainer.setOnClickListener(this);
        }
        linkedPoiList = (LinearListView)view.findViewById(R.id.linkedPoiLV);
    }

    @Override
    public final synchronized void bindViews(View view, int poiId) {
        (new PoiDataLoadTask(this, view, poiId)).execute(new Void[0]);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        int num;
        if (arguments != null)
            num = arguments.getInt("num");
        else
            num = 1;
        number = num;
        getResources();
        // The three colors are resolved once per creation, from the application context.
        textColor = AppUtils.getColor(getAppContext(), R.color.TGDarkGreyColor);
        circleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color);
        noPictureCircleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color_no_picture);
    }

    @Override
    public final void showDialog(Integer integer, Integer integer1, String s) {
    }
}
