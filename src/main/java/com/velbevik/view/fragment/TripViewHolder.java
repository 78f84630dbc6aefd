/*
 * Shows one trip row with a header image, title and date range, and starts the catalog download
 * for that trip when tapped. bind copies the values from the current cursor row and stores the
 * trip id that onClick uses. The image callback shows a default destination bitmap in the avatar.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.component.ImageCallback;

import java.util.Date;

final class TripViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
    final TripCursorAdapter adapter;
    public int tripId;
    public final TextView titleView;
    public final TextView dateView;
    CircleImageView avatarImage;

    public TripViewHolder(TripCursorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(R.id.titleNameTV);
        dateView = (TextView) view.findViewById(R.id.dateTV);
        avatarImage = (CircleImageView) view.findViewById(R.id.travelImg);
        avatarImage.setPlaceholder("~");
        avatarImage.setCallback(new ImageCallback() {
            @Override
            public final void notifyShown() {
            }

            // Makes the avatar visible and sets the default destination bitmap on it, then returns
            // false.
            @Override
            public final boolean isPending() {
                avatarImage.setVisibility(0);
                avatarImage.setImageBitmap(AppUtils.decodeResource(adapter.fragment.getResources(), R.drawable.default_destination_bkg));
                return false;
            }
        });
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Taps are ignored while the list is refreshing or when the fragment has no refresh
        // layout.
        if (adapter.fragment.refreshLayout != null && !adapter.fragment.refreshLayout.isRefreshing()) {
            ActivityHelper.startCatalogDownload(tripId, (AbstractMtripActivity) adapter.fragment.getActivity());
        }
    }

    public final void bind(Cursor cursor) {
        String str;
        Context applicationContext = adapter.fragment.getActivity().getApplicationContext();
        String cursorString = cursor.getString(adapter.imageKeyColumnIndex);
        // An empty image key gives an empty image name. Otherwise the name is the key plus
        // "_header_img", so key "abc" becomes "abc_header_img". The graphics directory is looked
        // up with the raw key.
        if (AppUtils.isNullOrEmpty(cursorString)) {
            str = "";
        } else {
            str = cursorString + "_header_img";
        }
        adapter.fragment.getImageLoader().displayWithOptions(str, "graphics", avatarImage, applicationContext, false, StoragePaths.getInstance(applicationContext).getLocaleGraphicsDir(cursorString), true);
        titleView.setText(cursor.getString(adapter.titleColumnIndex));
        long j = cursor.getLong(adapter.startDateColumnIndex);
        long j2 = cursor.getLong(adapter.endDateColumnIndex);
        // The date view is made visible first, because a recycled holder may still have it set to
        // gone.
        dateView.setVisibility(0);
        // Both dates positive shows "start - end". If only one is positive, that date is shown
        // alone, so start 0 with a positive end shows just the end date. Neither positive hides
        // the view. Each date passes through Utils.convertTimezone(value, true) before formatting.
        if (j > 0 && j2 > 0) {
            dateView.setText(adapter.fragment.dateFormat.format(new Date(Utils.convertTimezone(j, true))) + " - " + adapter.fragment.dateFormat.format(new Date(Utils.convertTimezone(j2, true))));
        } else if (j > 0) {
            dateView.setText(adapter.fragment.dateFormat.format(new Date(Utils.convertTimezone(j, true))));
        } else if (j2 > 0) {
            dateView.setText(adapter.fragment.dateFormat.format(new Date(Utils.convertTimezone(j2, true))));
        } else {
            dateView.setVisibility(8);
        }
        // Stored last, and onClick reads it.
        tripId = cursor.getInt(adapter.idColumnIndex);
    }
}
