/*
 * Shows a coupon-type POI: its picture, a shortened description, an address or opening-hours block
 * and a list of related coupons. bindViews loads the attraction for the page position on a
 * background loader, which publishes each part as a progress packet whose first element is a code.
 * The handler on the UI thread dispatches on that code: 1118 is the picture, 112 the description,
 * 7 the address, and 121212 the related-coupon cursor. Each packet checks detachment on its own
 * because the fragment can go away between packets. Clicks open the full description, or either
 * the coupon's web link or the suggested POI.
 */
package com.velbevik.view.poi;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.PoiNavigator;
import com.velbevik.license.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.AsyncLoader;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CouponPoiFragment extends PoiFragment {

    /**
     * True while the background load is pending and false once it has finished, whatever its
     * outcome.
     */
    boolean isIdle = true;
    TextView openingHoursView, descriptionView;
    View separatorView, descriptionContainer;
    LinearListView linkedCouponList;

    /**
     * The page number is stored under "num" in the fragment arguments.
     */
    static CouponPoiFragment newInstance(int num) {
        CouponPoiFragment fragment = new CouponPoiFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final ImageCallback createCallback() {
        return new ImageCallback() {

            @Override
            public final void notifyShown() {
                if (!isDetachedState()) {
                    CouponPoiFragment.this.notifyShown();
                }
            }

            @Override
            public final boolean isPending() {
                if (!isDetachedState()) {
                    CouponPoiFragment.this.notifyError();
                }
                return true;
            }

        };
    }

    public final String toString() {
        return number + "";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_html_poi_coupon_activity;
    }

    @Override
    protected final void setupViews(final View view) {
        image = (ImageViewWithCallBack) view.findViewById(R.id.pictureAttractionDescription);
        image.setCallback(loader);
        image.setVisibility(View.VISIBLE);
        image.setOnClickListener(this);
        getImageLoader().setPlaceholderVisibility(View.GONE);
        // Language is taken from the saved preference locale, not from the device default.
        language = AppPreferences.getInstance(view.getContext()).locale.getLanguage();

        openingHoursView = (TextView) view.findViewById(R.id.openingHoursTV);
        openingHoursView.setVisibility(View.INVISIBLE);
        separatorView = view.findViewById(R.id.separator_openningHoursInc);
        separatorView.setVisibility(View.GONE);
        //description
        descriptionView = (TextView)view.findViewById(R.id.descriptionTV);
        descriptionContainer = view.findViewById(R.id.descriptionInc);
        descriptionView.setOnClickListener(this);

        linkedCouponList = (LinearListView)view.findViewById(R.id.linkedCouponLV);

    }

    @Override
    protected final void bindViews(final View view, final int position) {
         new AsyncLoader() {

            @Override
            protected final Object doInBackground() {
                // The result is never used; onPostExecute only clears isIdle.
                return loadCouponData();
            }

            @Override
            protected final void onPreExecute() {
                isIdle = true;
            }

            @Override
            protected final void onPostExecute(final Object result) {
                isIdle = false;
                if (isDetachedState()) {
                    return;
                }

            }

            private Boolean loadCouponData() {
                try {
                    new Tracker2();
                    final AttractionDao dao = getAttractionDao();
                    AppPreferences.ensureLoaded(view.getContext());
                    // The pager position is passed directly as the lookup key, and nothing is
                    // published unless the loaded attraction has a positive subjectId.
                    poi = dao.loadAttraction(position);
                    if (poi != null && poi.subjectId > 0) {                                            
                        String mapLink = poi.mapLink;
                        int regionId = poi.regionId;
                        String backgLink;
                        // A fallback image URL is built only when mapLink is non-blank and
                        // regionId is positive. For region 7 the path ends "/7/original/" followed
                        // by the encoded mapLink; otherwise the fallback is null.
                        if (AppUtils.isBlank(mapLink) == false && regionId>0) {
                            backgLink = "http://cdn.guideimages.example/img/" + regionId + "/original/" +Synchronisation.encodeUrl(mapLink);
                        } else {
                            backgLink = null;
                        }
                        // Four elements are published because the 1118 handler reads index 3.
                        publishProgress(1118, mapLink, poi.regionName, backgLink);
                        
                        if (AppUtils.isBlank(poi.description) == false) {
                            try {
                                // strip the HTML tags before rendering the shortened description
                                Pattern p = Pattern.compile("<.*?>",Pattern.DOTALL);
                                Matcher m = p.matcher(poi.description);
                                StringBuffer sb = new StringBuffer();
                                while(m.find())
                                    m.appendReplacement(sb, "");
                                m.appendTail(sb);
                                
                                String txt = GuideUtils.prepareHtml(getHostContext(), sb.toString().replaceAll("\n", "<br/>")).trim(); 
                                // The prepared HTML is cut to at most 2000 characters before
                                // parsing, so a tag can be split at the cut.
                                Spanned sp = Html.fromHtml(txt.substring(0, Math.min(txt.length(), 2000)));
                                publishProgress(112, sp);
                            } catch (Exception e) {
                                // An empty String, which is not Spanned, makes the 112 handler
                                // hide the description.
                                publishProgress(112, "");
                                AppUtils.logException(e, false);
                            }
                        } else {
                            publishProgress(112, "");                            
                        }
                        
                        Spanned sp = buildAddressHtml();
                        publishProgress(7, sp);

                        // The related cursor is queried on the background thread and handed to the
                        // adapter on the UI thread through progress.
                        Cursor cursor = getAttractionDao().queryRelatedAttractions(poi.poiId);
                        publishProgress(121212, cursor);

                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false); 
                }
                return false;
            }

            @Override
            protected final void onProgressUpdate(final Object[] progress) {
                try {
                    if (progress != null) {
                        // Packets need a code and at least one payload. The code is parsed from
                        // its string form, so a non-numeric first element throws and is logged.
                        if (progress.length >= 2 && progress[0] != null) {
                            switch (Integer.valueOf(progress[0].toString())) {
                            case 7:
                                if (isDetachedState() || openingHoursView == null) {
                                    return;
                                }
                                // Anything other than a Spanned payload is treated as empty, which
                                // hides both the text and its separator.
                                CharSequence text = progress[1] != null &&  progress[1] instanceof Spanned ? (Spanned) progress[1]: "";
                                boolean show = text != null && text.toString().trim().length()>0;
                                openingHoursView.setVisibility(show ? View.VISIBLE : View.GONE);
                                openingHoursView.setText(text);
                                separatorView.setVisibility(show? View.VISIBLE:View.GONE);
                                break;
                            case 1118:
                                if (!isDetachedState()) {
                                    Object mapImage = progress[1];
                                    Object backgImage = progress[3];
                                    // A missing or blank image reports an error through the
                                    // callback and skips loading. Otherwise the fallback URL is
                                    // passed along for when the main image fails.
                                    if (mapImage == null) {
                                        loader.isPending();
                                        return;
                                    }
                                    String image = mapImage != null ?  mapImage.toString() : null;
                                    if (AppUtils.isBlank(image)) {
                                        loader.isPending();
                                        return;
                                    }
                                    getImageLoader().displayWithFallback(image, backgImage != null ?  backgImage.toString() : null, CouponPoiFragment.this.image, getHostContext(), null);
                                }                                    
                                break;
                            case 112:
                                try {
                                    if (isDetachedState() || descriptionContainer == null || descriptionView == null) {
                                        return;
                                    }
                                    Object txt = progress[1];
                                    // show is reused from case 7; only a non-empty Spanned makes
                                    // the description visible.
                                    show = txt != null && txt instanceof Spanned && txt.toString().trim().length()>0;
                                    descriptionContainer.setVisibility(show? View.VISIBLE : View.GONE);
                                    descriptionView.setVisibility(show? View.VISIBLE : View.GONE);
                                    if (show) {
                                        descriptionView.setText((Spanned)txt);
                                        descriptionView.invalidate();
                                        descriptionView.forceLayout();
                                    }
                                } catch (Exception e) {
                                    // On failure the whole description block is hidden, not just
                                    // the text.
                                    if (descriptionContainer != null) {
                                        descriptionContainer.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case 121212:
                                if (isDetachedState()) {
                                    return;
                                }
                                RelatedCouponAdapter adapter =(RelatedCouponAdapter)linkedCouponList.getAdapter();                                
                                // The list stays hidden unless a cursor arrives. The adapter is
                                // created on the first cursor and swapped on later loads, so
                                // column lookup runs again each time.
                                linkedCouponList.setVisibility(View.GONE);
                                if (progress[1] == null || (progress[1] instanceof Cursor == false)) {
                                    if (adapter != null) {
                                        adapter.swapCursor(null);
                                    }
                                } else {
                                    linkedCouponList.setVisibility(View.VISIBLE);
                                    Cursor cursor = (Cursor) progress[1];
                                    if (adapter == null) {
                                        linkedCouponList.setAdapter(new RelatedCouponAdapter(CouponPoiFragment.this, cursor, getHostContext()));
                                    } else {
                                        adapter.swapCursor(cursor);
                                    }
                                }
                                break;                                
                            }              
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        }.execute(new Void[0]);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        separatorView = null;
        descriptionView = null;
        descriptionContainer = null;
        openingHoursView = null;

        if (poi != null) {
            // The POI is released after the superclass teardown. The linked list and its adapter
            // are not cleared here.
            poi.release();
        }
    }

    @Override
    public final void showDialog(Integer requestId, Integer resultCode, String picture) {}


    @Override
    public final void onMessage(final Message message) {
        try {
            if (isDetachedState() || message == null) {
                return;
            }
            switch (message.what) {
            // Code 2 hides the image with GONE, which removes its space, and 3 shows it again;
            // other codes are ignored.
            case 2:
                if (image != null) {
                    image.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                }
                break;             
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    @Override
    public final void onClick(final View v) {
        if (v == null) {
            return;
        }

        try {
            switch (v.getId()) {
            case R.id.chevronTV:
            case R.id.descriptionTV:
                ActivityNavigator.getInstance().openWebViewDescription(getActivity(), poi.description != null ? poi.description.replaceAll("\n", "<br/>") : "", poi.name, poi.poiId);
                break;
            case R.id.pictureAttractionDescription:
            case R.id.suggestedBtn:
            {            
                // Coupons of type "coupon" (any case) open their web link only when it is a valid
                // URL; other offer types load the suggested POI as the parent does.
                if ("coupon".equalsIgnoreCase(poi.offerType)) {
                    if (AppUtils.isValidUrl(poi.webLink)) {
                        ActivityNavigator.getInstance().openInternalWebPage((AbstractMtripActivity)getActivity(), false, "", poi.webLink);
                    }
                } else {
                    settings.setIntPref("HK_CURRENT_POI_ID_FOR_SUGGESSTED", poi.poiId);
                    PoiNavigator.loadPoiInBackground((AbstractGuideHtmlPoiActivity)(AbstractMtripActivity)getActivity(), poi.poiId, poi.poiCode, getAttractionDao());
                }
            }                
            break;
            default:
                break;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }           
    }

}
