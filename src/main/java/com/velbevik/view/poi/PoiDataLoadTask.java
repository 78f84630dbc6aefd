/*
 * Loads a point of interest for PoiDetailFragment2 in the background and fills the fragment's
 * views step by step through tagged progress messages. loadPoiData stores the loaded point on the
 * fragment. It then publishes arrays whose first element is an integer tag and whose later
 * elements are the payload: 1118 image data, 1110 the point, 112 description, 114 nearby flag, 115
 * address, 1212 shared attractions. onProgress dispatches on the tag and updates only views that
 * exist while the fragment is attached. onLoadStarted and onLoadFinished bracket the load with the
 * fragment's firstLoad flag.
 */
package com.velbevik.view.poi;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.velbevik.dao.AttractionDao;
import com.velbevik.license.Synchronisation;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.AsyncLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PoiDataLoadTask extends AsyncLoader {
    final PoiDetailFragment2 owner;
    final View view;
    final int poiId;

    PoiDataLoadTask(PoiDetailFragment2 detailFragment, View rootView, int poiId) {
        super();
        owner = detailFragment;
        view = rootView;
        this.poiId = poiId;
    }

    @Override
    protected final Object loadInBackground() {
        return Boolean.valueOf(loadPoiData());
    }

    @Override
    protected final void onLoadFinished(Object result) {
        // firstLoad is cleared even when the fragment is detached. Only the button updates below
        // depend on being attached.
        owner.firstLoad = false;
        if (!owner.isDetachedFromActivity()) {
            if (owner.routeButton != null) {
                // textVisible comes from poi.isValid() in loadPoiData. If the load stopped before
                // that step, the buttons follow whatever value the fragment already held.
                owner.routeButton.setVisibility(owner.textVisible ? View.VISIBLE : View.GONE);
                owner.routeButton.setEnabled(owner.textVisible);
            }
            if (owner.locateOnMapButton != null) {
                owner.locateOnMapButton.setVisibility(owner.textVisible ? View.VISIBLE : View.GONE);
                owner.locateOnMapButton.setEnabled(owner.textVisible);
            }
        }
    }

    @Override
    protected final void onLoadStarted() {
        owner.firstLoad = true;
    }
    
    /**
     * The returned flag starts false and nothing changes it, so the result passed to
     * onLoadFinished is always false. The views are driven only by the progress messages.
     */
    private Boolean loadPoiData() {
        Object result = Boolean.valueOf(false);
        try {
            String mapLink;
            String mapUrl;
            AttractionDao dao = owner.getDao();
            AppPreferences.usesMetricDistance(view.getContext());
            owner.poi = dao.loadAttraction(poiId);
            // A missing point, or a subjectId of zero or less, ends the load before any message is
            // published, leaving every view as it was.
            if (owner.poi == null || owner.poi.subjectId <= 0) {
                return (Boolean)result;
            }
            mapLink = owner.poi.mapLink;
            int regionId = owner.poi.regionId;
            mapUrl = null;
            // The image URL is built only when the map link is non-blank and the region id is
            // positive: the fixed base address, the region id, "/original/", then the encoded
            // link. Region 7 with link "a.jpg" gives base + "7/original/" + encoded "a.jpg".
            // Otherwise mapUrl stays null.
            if (!AppUtils.isBlank(mapLink) && regionId > 0)
                mapUrl = new StringBuilder("http://cdn.example/img/").append(regionId).
                        append("/original/").append(Synchronisation.encodeUrl(mapLink)).toString();
            // This message always carries four elements, because tag 1118 in onProgress reads
            // indexes 2 and 3.
            publishProgress(new Object [] {
               Integer.valueOf(1118), mapLink, owner.poi.regionName, mapUrl 
            });
            // textVisible is set before the 1110 message and read again in onLoadFinished to show
            // or hide the map and route buttons.
            owner.textVisible = owner.poi.isValid();
            publishProgress(new Object [] {
               Integer.valueOf(1110), owner.poi 
            });
            if (!AppUtils.isBlank(owner.poi.description)) {
                try {
                    // strip all tags, then turn line breaks into html breaks
                    Pattern pattern = Pattern.compile("<.*?>", 32);
                    Matcher matcher = pattern.matcher(owner.poi.description);
                    StringBuffer stringbuffer = new StringBuffer();
                    
                    while (matcher.find()) 
                        matcher.appendReplacement(stringbuffer, "");
                    
                    matcher.appendTail(stringbuffer);
                    String description = GuideUtils.prepareHtml(owner.getAppContext(), stringbuffer.toString()
                            .replaceAll("\n", "<br/>")).trim();
                    int length = description.length();
                    // The prepared text is capped at 2000 characters. A 3500-character result
                    // keeps its first 2000; a 120-character one is unchanged.
                    description = description.substring(0, Math.min(length, 2000));
                    publishProgress(new Object [] {
                            Integer.valueOf(112), Html.fromHtml(description) 
                    } );
                } catch (Exception ex) {
                    // A failure while preparing the description sends an empty String, which
                    // onProgress treats as no description and hides the section.
                    publishProgress(new Object [] {
                            Integer.valueOf(112), ""
                    } );
                    AppUtils.logException(ex, false);
                }
            } else {
                publishProgress(new Object [] {
                        Integer.valueOf(112), ""
                } );
            }
            // Inside the nearby activity no 114 message is sent; setupViews already hides that
            // section there.
            if (!(owner.getActivity() instanceof GuideHtmlPoiNearByActivity)) {
                publishProgress(new Object [] {
                        Integer.valueOf(114), Boolean.valueOf(dao.isNearAnotherAttraction(owner.poi))
                } );
            }
            String address = owner.poi.getDisplayAddress().toString();
            publishProgress(new Object [] {
                    Integer.valueOf(115), address.trim().length() > 0 ? Html.fromHtml(address) : address
            } );
            // The Cursor from querySharedAttractions is handed to the linked list's adapter on the
            // UI thread.
            publishProgress(new Object [] {
               Integer.valueOf(1212), owner.getDao().querySharedAttractions(owner.poi.serverId) 
            });
        } catch (Exception ex) {
            // Any failure ends the load, but messages already published still apply.
            AppUtils.logException(ex, false);
        }
        return (Boolean)result;
    }

    @Override
    protected final void onProgress(Object values[]) {
        // A message needs a tag and at least one payload element; anything shorter is ignored.
        if (values == null || values.length < 2 || values[0] == null) {
            return;
        }
        
        try {
            // The tag is parsed from its string form, so a non-numeric tag throws and is logged by
            // the outer catch.
            switch (Integer.valueOf(values[0].toString())) {
                default:
                    break;

                case 112:
                    try {
                        if (!owner.isDetachedFromActivity() && owner.descriptionContainer != null
                                && owner.descriptionTextView != null && owner.descriptionChevron != null) {
                            Object value = values[1];
                            // The description is shown only for a Spanned value with non-blank
                            // text. The empty String sent on failure hides all three views.
                            boolean isOk = value != null && (value instanceof Spanned)
                                    && value.toString().trim().length() > 0;
                            owner.descriptionContainer.setVisibility(isOk ? View.VISIBLE : View.GONE);
                            owner.descriptionChevron.setVisibility(isOk ? View.VISIBLE : View.GONE);
                            owner.descriptionTextView.setVisibility(isOk ? View.VISIBLE : View.GONE);
                            if (isOk) {
                                owner.descriptionTextView.setText((Spanned)value);
                                owner.descriptionTextView.invalidate();
                                owner.descriptionTextView.forceLayout();
                            }
                        }
                    } catch (Exception descriptionEx) {
                        // On failure only the container and chevron are hidden; the text view
                        // keeps its visibility.
                        if (owner.descriptionContainer != null) {
                            owner.descriptionContainer.setVisibility(View.GONE);
                        }
                        if (owner.descriptionChevron != null) {
                            owner.descriptionChevron.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 114:
                    if (!owner.isDetachedFromActivity() && owner.nearByContainer != null && owner.nearBySeparator != null) {
                        int visibility;
                        // Only a Boolean true shows the nearby views; null or any other value
                        // hides both.
                        if (values[1] != null && values[1] instanceof Boolean && ((Boolean) values[1]).booleanValue()) {
                            visibility = View.VISIBLE;
                        } else {
                            visibility = View.GONE;
                        }
                        owner.nearByContainer.setVisibility(visibility);
                        owner.nearBySeparator.setVisibility(visibility);
                    }
                    break;

                case 1110:
                    // The activity must be an AbstractGuideHtmlPoiActivity. Otherwise the cast
                    // throws, the outer catch logs it, and the compass and title updates below are
                    // skipped.
                    owner.onLocationChanged(((AbstractGuideHtmlPoiActivity) (AbstractMtripActivity) owner.getActivity()).currentLocation, true);
                    if (owner.poi != null) {
                        // The compass is pointed at the loaded point's coordinates only when a
                        // point is present.
                        owner.updateCompass(owner.poi.getLatitude(), owner.poi.getLongitude(), 1.0F);
                    }
                    if (!owner.isDetachedFromActivity() && values[1] != null && (values[1] instanceof PointOfInterest2)) {
                        // Title and category come from the published point through the fragment's
                        // static helper.
                        PoiDetailFragment2.access$3000(owner, (PointOfInterest2) values[1]);
                    }
                    break;

                case 115:
                    try {
                        if (!owner.isDetachedFromActivity() && owner.contactInfoTextView != null && owner.contactInfoContainer != null) {
                            CharSequence contactInfo;
                            // A payload that is not Spanned is shown as empty text.
                            if (values[1] != null && values[1] instanceof Spanned) {
                                contactInfo = (Spanned) values[1];
                            } else {
                                contactInfo = "";
                            }
                            owner.contactInfoTextView.setText(contactInfo);
                            
                            // Visibility is decided from the raw payload's trimmed text, so a
                            // whitespace-only address hides both views.
                            int visibility = values[1] == null || values[1].toString().trim().length() <= 0 ? View.GONE
                                    : View.VISIBLE;
                            
                            owner.contactInfoContainer.setVisibility(visibility);
                            owner.contactInfoTextView.setVisibility(visibility);
                        }
                        break;
                    } catch (Exception contactEx) {
                        break;
                    }

                case 1118:
                    if (!owner.isDetachedFromActivity()) {
                        Object mapLinkValue = values[1];
                        Object regionNameValue = values[2];
                        Object urlValue = values[3];
                        // Null for both map link and region name, or blank for both, requests no
                        // image and calls loader.isPending() instead.
                        if (mapLinkValue != null || regionNameValue != null) {
                            String name = null;
                            String littlePoiName = null;
                            String url = null;
                            if (mapLinkValue != null) {
                                name = mapLinkValue.toString();
                            }
                            if (regionNameValue != null) {
                                littlePoiName = regionNameValue.toString();
                            }
                            if (urlValue != null) {
                                url = urlValue.toString();
                            }
                            if (AppUtils.isBlank(name) && AppUtils.isBlank(littlePoiName)) {
                                owner.loader.isPending();
                            } else {
                                // The URL may be null here when loadPoiData could not build one;
                                // the map link and region name are passed alongside it.
                                owner.getImageLoader().displayWithFallback(name, url,
                                        owner.image, owner.getAppContext(), littlePoiName);
                            }
                        } else {
                            owner.loader.isPending();
                        }
                    }
                    break;

                case 1212:
                    if (!owner.isDetachedFromActivity()) {
                        PoiTravelAdapter adapter = (PoiTravelAdapter)owner.linkedPoiList.getAdapter();
                        // The list is hidden first and shown again only when a Cursor arrives.
                        owner.linkedPoiList.setVisibility(View.GONE);
                        if (values[1] != null && values[1] instanceof Cursor) {
                            owner.linkedPoiList.setVisibility(View.VISIBLE);
                            Cursor cursor = (Cursor)values[1];
                            // An existing adapter swaps in the new cursor. The first cursor
                            // creates a PoiTravelAdapter instead.
                            if (adapter != null)
                                adapter.swapCursor(cursor);
                            else
                                owner.linkedPoiList.setAdapter(new PoiTravelAdapter(owner, cursor, owner.getAppContext()));
                        } else if (adapter != null) {
                            // Without a cursor, an existing adapter has its cursor cleared to
                            // null.
                            adapter.swapCursor(null);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // A failure in one message is logged without affecting later messages.
            AppUtils.logException(ex, false);
        }
    }
}
