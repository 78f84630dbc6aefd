/*
 * Turns a list of SearchResult entries into a RecyclerView with sticky headers for the suggested
 * itinerary screen. Each result's level field is its view type: 0 is a section header, -442 the
 * user's itinerary, -441 an upgrade prompt, -1001 a date picker shown when the user has no
 * itinerary, and -443 a suggested itinerary. onCreateViewHolder inflates a layout and holder for
 * each type, and onBindViewHolder fills that holder from the same result. Several result fields
 * carry other meanings here, such as email as an image key and id as a duration.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.adapter.listener.ItemsListener;

import java.util.ArrayList;

final class GuideSuggestedItineraryAdapter extends RecyclerView.Adapter implements ItemsListener {
    final GuideSuggestedItineraryActivity activity;
    /**
     * The caller's list is kept by reference. It may be null, which getItemCount and getItem treat
     * as an empty list.
     */
    private final ArrayList<SearchResult> items;

    GuideSuggestedItineraryAdapter(GuideSuggestedItineraryActivity activity, ArrayList<SearchResult> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No separate header holder is built here; rows of type 0 get a HeaderViewHolder2 from
        // onCreateViewHolder.
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The branches match the level values returned by getItemViewType. Any type not matched,
        // including -443 and the -1 of a missing item, falls through to the suggested-item layout.
        if (viewType == -1001) {
            final View item = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_suggested_no_user_iti, parent, false);
            return new NoUserItineraryViewHolder(activity, item);
        } else if (viewType == 0) {
            final View item = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_suggested_iti_list_hearder, parent, false);
            return new HeaderViewHolder2(activity, item);
        } else if (viewType == -442) {
            final View item = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_suggested_itit_itinerary_items, parent, false);
            return new ItineraryItemViewHolder(activity, item);
        } else if (viewType == -441) {
            final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_suggested_itit_itinerary_items_buy_sugg, parent, false);
            final View upgradeBtn = item.findViewById(R.id.upgradeBtn);
            upgradeBtn.setVisibility(View.VISIBLE);
            // Tapping upgrade sends the session's selected date back to the activity with the flag
            // set to true. This happens only while the activity is not finishing and has an
            // application context.
            upgradeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = activity.getApplicationContext();
                    if (context != null && !activity.isFinishing()) {
                        // The session instance is fetched before the static date read on the next
                        // line.
                        SessionUtils.getInstance(context);
                        activity.onDateSelected(SessionUtils.getSelectedDate(context), true);
                    }
                }
            });

            // The upgrade row has nothing to bind, so a bare anonymous holder is enough.
            return new RecyclerView.ViewHolder(item) {
            };
        } else {
            final View item = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_suggested_itit_suggested_items, parent, false);
            return new SuggestedItemViewHolder(activity, item);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item, so creation and binding both follow the same level
        // field.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final HeaderViewHolder2 headerHolder = (HeaderViewHolder2) holder;

            final SearchResult result = getItem(position);

            final String title = result.name;

            // An empty title still clears the text; otherwise a recycled header would keep the
            // previous section name.
            if (!AppUtils.isNullOrEmpty(title)) {
                headerHolder.titleView.setText(title.toUpperCase());
            } else {
                headerHolder.titleView.setText("");
            }
        } else if (viewType == -442) {
            final ItineraryItemViewHolder viewHolder = (ItineraryItemViewHolder) holder;

            final SearchResult result = getItem(position);
            // The email field holds the key that the image loader uses for this row.
            final String slug = result.email;

            viewHolder.activity.getComponentHelper().displayDefault(slug, viewHolder.photoView, viewHolder.activity.getApplicationContext(),
                    false, false, false, true);

            viewHolder.titleView.setText(result.name);
            // The rank is stored so that the holder's click can select this trip.
            viewHolder.position = result.rank;
            
        } else if (viewType == -441) {
            // Do nothing
        } else if (viewType == -1001) {
            final NoUserItineraryViewHolder viewHolder = (NoUserItineraryViewHolder) holder;
            
            // Passes the activity's fromDate and toDate. bindDates may replace them with defaults
            // and writes the result back to the activity.
            viewHolder.bindDates(viewHolder.activity.fromDate, viewHolder.activity.toDate, 
        		viewHolder.activity.getApplicationContext());
        } else if (viewType == -443) {
            final SuggestedItemViewHolder viewHolder = (SuggestedItemViewHolder) holder;
            final SearchResult result = getItem(position);
            final String slug = result.email;
            final String photoUrl;
            // With a positive count, e.g. 7, the photo address is built from the count and the
            // URL-encoded slug. A count of zero or less passes null, leaving the image loader only
            // the slug.
            if (result.count > 0) {
            	photoUrl = "http://cdn.travelguide.example/img/" + result.count + "/original/" + Synchronisation.encodeUrl(slug);
            } else {
				photoUrl = null;
            }
            viewHolder.activity.getComponentHelper().displayWithOptions(slug, photoUrl, viewHolder.photoView, viewHolder.activity.getApplicationContext(),
                    false, StoragePaths.getInstance(viewHolder.activity.getApplicationContext()).getCurrentPicturesDir(
                    		viewHolder.activity.getApplicationContext()), true);
            viewHolder.titleView.setText(result.name);
            // The id field holds the duration. A value of 0 or less clears the text, so a recycled
            // row shows no stale duration.
            final long duration = result.id;
            if (duration > 0) {
                viewHolder.durationView.setText(
                        viewHolder.activity.getString(R.string.Duration_tow_points__STRING,
                                Utils.formatDuration(viewHolder.activity.getApplicationContext(), duration)));

            } else {
                viewHolder.durationView.setText("");
            }
            
            // The city fills the topic line and the address fills the description line; each is
            // blanked or hidden when empty.
            final String city = result.city;
            if (city != null && city.length() > 0) {
                viewHolder.themeView.setText(viewHolder.activity.getString(R.string.Topic_tow_points__STRING,
                        city));
            } else {
                viewHolder.themeView.setText("");
            }

            final String neighborhood = result.address;

            if (neighborhood != null && neighborhood.length() > 0) {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setText(neighborhood);
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText(neighborhood);
            }

            // The rank and phone values feed the holder's click, which selects the trip and builds
            // the reported screen name.
            viewHolder.position = result.rank;
            viewHolder.slug = result.phone;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        final SearchResult result = getItem(position);
        // A position outside the list yields -1, and no bind branch handles that type.
        return result == null ? -1 : result.level;
    }

    @Override
    public final long getItemId(int position) {
        final SearchResult result = getItem(position);
        // Ids are the result's rank, the same value that holders use to select a trip.
        return result == null ? -1 : result.rank;
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private SearchResult getItem(final int position) {
        // Returns null instead of throwing for a negative position, a position past the end, or a
        // missing list.
        return position < 0 || items == null || position >= items.size()
                ? null : items.get(position);
    }

    @Override
    public final boolean isStickyEnabled() {
        return true;
    }

    @Override
    public final int getHeaderSpanCount() {
        return 1;
    }

    @Override
    public final long getHeaderId(int position) {
        // Every row reports the same header id, -1.
        return -1;
    }

    @Override
    public final int getHeaderPosition(int position) {
        return position;
    }

    @Override
    public final boolean isHeader(int position) {
        // A row is a sticky header exactly when its level is 0.
        return getItemViewType(position) == 0;
    }

    public final int getHeaderViewType(int viewType) {
        return viewType;
    }

    public final long getSubHeaderId(int position) {
        return -1;
    }

}
