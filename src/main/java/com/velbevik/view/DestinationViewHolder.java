/*
 * Binds one destination row of the trip list from a cursor and reacts to taps on it. bindCursor
 * fills the inherited download state, the header photo, the title and the date range, using column
 * indexes taken from the activity. performAction then either opens the description page, or stores
 * the chosen guide in the session and settings and starts DestinationCheckTask. The holder is
 * passed to the image callback and to both tasks, which read its destinationId and connexionType,
 * so bindCursor must run before a tap is handled.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.ImageViewWithCallBack;

final class DestinationViewHolder extends DownloadViewHolder {

    public final TextView dateView;
    public String destinationId;
    final GuideVoyageActivity activity3;
    public final ImageViewWithCallBack photoView;
    public final TextView titleView;
    public int voyageId;

    public DestinationViewHolder(GuideVoyageActivity activity, View vItemView) {
        super(activity, vItemView);
        activity3 = activity;
        vItemView.setOnClickListener(this);
        vItemView.setTag(this);
        titleView = (TextView)vItemView.findViewById(R.id.titleNameTV);
        dateView = (TextView)vItemView.findViewById(R.id.dateTV);
        photoView = (ImageViewWithCallBack)vItemView.findViewById(R.id.photoIV);
        // The photo takes a third of the screen height, so 1920 px gives 640 px, and the photo
        // container gets the same minimum height.
        int screenHeight = AppPreferences.getInstance(vItemView.getContext()).screenHeight;
        int photoHeight = screenHeight / 3;
        photoView.getLayoutParams().height = photoHeight;
        photoView.setCallback(new DestinationImageCallback(this, activity));
        vItemView.findViewById(R.id.photoLL).setMinimumHeight(photoHeight);
    }

    /**
     * Rows of type 2 name their header image after the averageUsage column and take the title from
     * codeThirteen. Other rows use destinationId for the image and take the title from codeTen,
     * falling back to codeOne when codeTen is empty.
     */
    public final void bindCursor(Cursor cursor, int type) {
        destinationId = cursor.getString(activity3.codeFive);
        voyageId = cursor.getInt(activity3.codeSix);
        int averageUsage = cursor.getInt(activity3.codeFour);
        super.bindDownload(destinationId, type, averageUsage, null);
        Context context = activity3.getApplicationContext();
        if (type == 2)
        {
            // Example: averageUsage 7 on a high-density screen gives 7_header_img@2x, looked up in
            // the folder read from codeTwelve.
            String header = String.valueOf(averageUsage);
            String highDensity = "";
            if (activity3.isHighDensity){
                highDensity = "@2x";
            }
            header += "_header_img" + highDensity;
            if (!AppUtils.isNullOrEmpty(destinationId))
            {
                String imageFolder = cursor.getString(activity3.codeTwelve);
                activity3.getComponentHelper().displayWithOptions(header, imageFolder, photoView, activity3.getApplicationContext(), false, StoragePaths.getInstance(context).getLocaleGraphicsDir(destinationId), true);
            }
            else
            {
                photoView.setImageBitmap(null);
            }
            String locationText = cursor.getString(activity3.codeThirteen);
            if (!AppUtils.isNullOrEmpty(locationText)){
                titleView.setText(locationText);
            } else {
                titleView.setText("");
            }
        }
        else
        {
            if (destinationId != null)
            {
                // A destinationId of abc gives abc_header_img, or abc_header_img@2x on high
                // density, always from the graphics folder.
                String header = destinationId;
                String highDensity = "";
                if (activity3.isHighDensity){
                    highDensity = "@2x";
                }
                header += "_header_img" + highDensity;
                activity3.getComponentHelper().displayWithOptions(header, "graphics", photoView, context, false, StoragePaths.getInstance(context).getLocaleGraphicsDir(destinationId), true);
            }
            else
            {
                photoView.setImageBitmap(null);
            }
            titleView.setText(AppUtils.isNullOrEmpty(cursor.getString(activity3.codeTen)) ? cursor.getString(activity3.codeOne) : cursor.getString(activity3.codeTen));
        }
        // Both timestamps must be positive after time-zone conversion. A start and end that format
        // to the same short date are shown once; otherwise they are shown as start - end.
        long dateStart = Utils.convertTimezone(cursor.getLong(activity3.codeTwo), true);
        long dateEnd = Utils.convertTimezone(cursor.getLong(activity3.codeThree), true);
        if (dateStart > 0L && dateEnd > 0L)
        {
            String startString = activity3.dateFormatShort.format(dateStart);
            String endString = activity3.dateFormatShort.format(dateEnd);
            if (!(startString).equalsIgnoreCase(endString)){
                dateView.setText((startString) + " - " + endString);
            } else {
                dateView.setText(startString);
            }
        }
        else
        {
            dateView.setText("");
        }
    }

    @Override
    public final void performAction(View view)
    {
        Context context = activity3.getApplicationContext();
        // "-1" marks an entry that only opens its description page
        if ("-1".equalsIgnoreCase(destinationId)) {
            (new DestinationDescriptionTask(this)).execute(new Void[0]);
        } else {
            // The session and secure settings are written before DestinationCheckTask is started;
            // dest_voy_id receives connexionType, not destinationId.
            SessionUtils.storeGuideKey(destinationId, context);
            SessionUtils.storeFlag(false, context);
            SessionUtils.storeConnexionType(connexionType, context);
            activity3.appSettings.setSecureInt("dest_voy_id", connexionType);
            activity3.appSettings.setSecureInt("voy_id", voyageId);
            (new DestinationCheckTask(this, context)).execute(new Void[0]);
        }
    }
}
