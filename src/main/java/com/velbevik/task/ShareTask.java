/*
 * Builds and launches a share intent for a point of interest. onPreExecute checks the network and
 * sends handler message 93 to the activity. buildShareIntent fills an HTML card template with the
 * POI's link, labels and description and wraps it in an ACTION_SEND intent. onPostExecute calls
 * notifyProgress(93) and starts the intent. The activity is held through a weak reference and is
 * ignored once it is gone or finishing.
 */
package com.velbevik.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

import java.lang.ref.WeakReference;

public final class ShareTask extends AsyncTask {

	@Override
	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] params) {
		return buildShareIntent(params);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void onPostExecute(Object param) {
		Intent intent = (Intent) param;
		AbstractMtripActivity context = activityRef.get();
		// A launch failure, such as no app accepting a text/html send, shows a toast instead of
		// propagating.
		if (context!=null && !context.isFinishing() ) {
			context.notifyProgress(93);
			if(intent!=null){
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					GuideUtils.showLongToast(context, "No app available for this action");  	
				}
			}
			super.onPostExecute(param);
		}
	}

	/*
	 * Weak reference to the calling activity.
	 */
	private WeakReference<AbstractMtripActivity> activityRef;

	public ShareTask(AbstractMtripActivity context) {
		activityRef =  new WeakReference<AbstractMtripActivity>(context);
	}

	/**
	 * params[0] is the POI id, whose text must parse as an integer; params[1] is the city/category
	 * line, params[2] the description and params[3] the name. Any exception, such as fewer than
	 * four params or a non-numeric id, is logged and yields null, which onPostExecute skips.
	 */
	private Intent buildShareIntent(Object... params) {
		Intent intent = null;
		try {
			final AbstractMtripActivity context = activityRef.get();
			if (context!=null  && !context.isFinishing() 
					&& params != null && params.length > 0) {
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/html");

				context.getGuideDao();

				Object poiID = params[0];
				String fullbodyhtml = "<p>&nbsp;</p> "
					+ "<div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> "
					+ "<div class=\"tr\"> " 
					+ "<div class=\"td\" style=\"float:left;\" ><a href=\"URL_POI_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\"><b>POI_NAME_TAG</b></a></td><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">CITY_CATEGORY_TAG</div> "
					+ "</div> "
					+ "<div class=\"tr\" style=\"clear:both;\"> "
					+ "<div class=\"td\" style=\"color:#333;font-size:14px;\">DESCRIPTION_TAG</div> "
					+ "</div> "
					+ "<div class=\"tr\"> "
					+ "<div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"URL_POI_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">MORE_INFO_TAG</a></div> "
					+ "</div> "
					+ "</div>"
					+
					"</div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG </p>";
				
				// The link combines the POI id, the language of the app's locale and the guide's
				// normalized SKU, then passes through Utils.normalizeUrl; replaceAll fills both
				// places the tag appears.
				fullbodyhtml = fullbodyhtml.replaceAll("URL_POI_TAG", Utils.normalizeUrl("http://links.travelguide.example/redirect_to_poi/"+poiID+"/"+AppPreferences.getLocale(context.getApplicationContext()).getLanguage()+"/"+context.getGuideDao().getNormalizedGuideSku()));
				fullbodyhtml = fullbodyhtml.replaceAll("URL_PICTURE_TAG", "http://travelguide.example/");
				fullbodyhtml = fullbodyhtml.replaceAll("CITY_CATEGORY_TAG", params[1].toString());
				// replaceAll treats $ and \ in its replacement text specially, while replace
				// inserts the description literally.
				fullbodyhtml = fullbodyhtml.replace("DESCRIPTION_TAG", params[2].toString());
				fullbodyhtml = fullbodyhtml.replaceAll("POI_NAME_TAG", params[3].toString());
				fullbodyhtml = fullbodyhtml.replaceAll("MORE_INFO_TAG", context.getString(R.string.more));
				fullbodyhtml = fullbodyhtml.replaceAll("SEND_VIA_TAG", GuideUtils.buildDownloadLinks(context.getGuideDao() ));



				// Html.fromHtml turns the filled template into styled text, so EXTRA_TEXT carries
				// formatting rather than raw tags.
				intent.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(fullbodyhtml));
				// A subject line is added only when the POI has no coupon.
				if(!context.getGuideDao().hasCoupon(Integer.valueOf(poiID.toString()))){
					intent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.Check_out_where_I_went_during_my_trip));
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e,false);
			intent=null;
		}
		return intent;
	}

	@Override
	protected final void onPreExecute() {
		AbstractMtripActivity context = activityRef.get();
		if (context!=null && !context.isFinishing()){
			// Message 93 is sent only when checkNetworkAvailable returns true.
			if (context.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
				context.sendHandlerMessage(93);
				super.onPreExecute();
			}
		}
	}

}
