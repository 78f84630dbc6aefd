/*
 * Loads one point of interest and the user's own review of it off the main thread, then fills the
 * review screen as results arrive. doInBackground publishes progress messages whose first value is
 * an action code: 1 fills the POI header, 3 shows the existing rating and review, 4 shows the
 * no-review panel, 2 toggles the skip-line view. onProgressUpdate runs on the UI thread and
 * applies each code to the activity's views. The background step also writes poiCode and
 * reviewMessage on the activity. When no review note exists or any step throws, onPostExecute
 * calls the activity's handleBack.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.velbevik.model.PoiNote;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.RatingTextView;

import java.util.Date;

final class GuideUsersReviewActivity$1 extends AsyncTask<Void, Object, Boolean>
{
    final GuideUsersReviewActivity activity;

    protected final Boolean doInBackground(Void params[])
    {
        return fetchReview();
    }

    protected final void onPostExecute(Boolean result1)
    {
        Boolean result = (Boolean) result1;
        super.onPostExecute(result);
        // A false result, from a missing note or any exception, sends the user back.
        if(!result.booleanValue())
            activity.handleBack();
    }

    private Boolean fetchReview()
    {
    	Boolean result;
        try
        {
            PointOfInterest2 poi = activity.getGuideDao().getPoi(activity.poiId);
            // The header is published before the review lookup, so it is filled even if the task
            // then goes back.
            publishProgress(new Object[] {
                Integer.valueOf(1), poi
            });
            PoiNote poiNote = activity.getGuideDao().getAttractionReview(activity.poiId);
            if(poiNote != null)
            {
            	activity.poiCode = poi.poiCode;
            	
                float myUserRate = poiNote.rating;
                activity.reviewMessage = poiNote.text;
                // Example: rating 0 with empty text publishes code 4; rating 3.5 or any text
                // publishes code 3 with rating, text, user name and date.
                if(myUserRate > 0.0F || !AppUtils.isNullOrEmpty(activity.reviewMessage))
                    publishProgress(new Object[] {
                        Integer.valueOf(3), Float.valueOf(myUserRate), activity.reviewMessage, activity.guideDao.getCurrentUser().name, poiNote.date
                    });
                else
                {
                    publishProgress(new Object[] {
                        Integer.valueOf(4)
                    });
                }
                // Example: a skip-line count of 3 sends true, and code 2 makes skipLineView
                // VISIBLE; a count of 0 hides it.
                publishProgress(new Object[] {
                    Integer.valueOf(2), Boolean.valueOf(activity.guideDao.getSkipLineCount(activity.poiId) > 0)
                });
                result = Boolean.valueOf(true);
            } else
            {
                result = Boolean.valueOf(false);
            }
        }
        catch(Exception e)
        {
            result = Boolean.valueOf(false);
        }
        return result;
    }

    protected final void onProgressUpdate(Object values[])
    {
        super.onProgressUpdate(values);
        try
        {
            // Updates are dropped once the activity is finishing, because its views may no longer
            // be usable.
            if(values != null && values.length > 0 && values[0] != null && !activity.isFinishing())
            {
                // The code is parsed from its string form, so any value printing as an integer
                // works.
                int action = Integer.valueOf(values[0].toString()).intValue();
                if(action == 1 && (values[1] instanceof PointOfInterest2))
                {
                    PointOfInterest2 poi = (PointOfInterest2)values[1];
                    ((TextView)activity.findViewById(com.depaso.euskadiguide.R.id.titlePoiTV)).setText(poi.name);
                    TextView categoryTV = (TextView)activity.findViewById(com.depaso.euskadiguide.R.id.categoryTV);
                    if(poi.categoryName != null)
                        categoryTV.setText(poi.categoryName);
                    else
                        categoryTV.setVisibility(8);
                    ((TextView)activity.findViewById(com.depaso.euskadiguide.R.id.numbarRatingTV)).setText(poi.numberOfVotes <= 0 ? "" : (new StringBuilder()).append(poi.numberOfVotes).append(" ").append(activity.getString(com.depaso.euskadiguide.R.string.rating_s_)).toString());
                    RatingTextView ratingBarTV = (RatingTextView)activity.findViewById(com.depaso.euskadiguide.R.id.ratingBarTV);
                    // A hidden rating uses INVISIBLE (4), which keeps its space, while a missing
                    // category uses GONE (8).
                    if(poi.showRating)
                        ratingBarTV.setRating((float) poi.rating, false);
                    else
                        ratingBarTV.setVisibility(4);
                } else
                if(action == 2)
                {
                    if(activity.skipLineView != null && !activity.isFinishing())
                        activity.skipLineView.setVisibility(values[1] == null || !(values[1] instanceof Boolean) || !((Boolean)values[1]).booleanValue() ? 8 : 0);
                } else
                if(action == 3)
                {
                    activity.findViewById(com.depaso.euskadiguide.R.id.onUserAlreadyRateOrReviewLL).setVisibility(0);
                    TextView userReviewTV = (TextView)activity.findViewById(com.depaso.euskadiguide.R.id.userReviewTV);
                    userReviewTV.setMovementMethod(new ScrollingMovementMethod());
                    userReviewTV.setText(values[2] == null ? "" : values[2].toString());
                    ((RatingTextView)activity.findViewById(com.depaso.euskadiguide.R.id.userRatingBarTV)).setRating(Float.valueOf(values[1].toString()).floatValue(), false);
                    // A bad name or date only blanks the date text; the no-review panel below is
                    // still hidden.
                    try
                    {
                        ((TextView)activity.findViewById(com.depaso.euskadiguide.R.id.userNameTV)).setText(values[3].toString());
                        Date postedDate = (Date)values[4];
                        // The date is wrapped in parentheses and formatted with
                        // Utils.getMonthYearFormat; with a null date the field keeps its layout
                        // text.
                        if(postedDate != null)
                            ((TextView)activity.findViewById(com.depaso.euskadiguide.R.id.postedDateTV)).setText((new StringBuilder()).append("(").append(Utils.getMonthYearFormat(activity.getApplicationContext()).format(postedDate)).append(")").toString());
                    }
                    catch(Exception e)
                    {
                        ((TextView)activity.findViewById(com.depaso.euskadiguide.R.id.postedDateTV)).setText("");
                    }
                    activity.findViewById(com.depaso.euskadiguide.R.id.noRateOrReviewLL).setVisibility(8);
                } else
                if(action == 4)
                {
                    activity.findViewById(com.depaso.euskadiguide.R.id.onUserAlreadyRateOrReviewLL).setVisibility(8);
                    activity.findViewById(com.depaso.euskadiguide.R.id.noRateOrReviewLL).setVisibility(0);
                }
            }
        }
        catch(Exception exception) { }
    }

    /**
     * The task keeps the activity whose poiId it reads and whose poiCode, reviewMessage and views
     * it writes.
     */
    GuideUsersReviewActivity$1(GuideUsersReviewActivity guideusersreviewactivity)
    {
        activity = guideusersreviewactivity;
    }
}
