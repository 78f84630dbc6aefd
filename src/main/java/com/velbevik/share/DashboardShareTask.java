/*
 * Builds an HTML share message for a trip dashboard link and launches it as a send intent from the
 * given activity. run fills a fixed template by swapping its placeholder tags for the journal URL,
 * a localized title and the sending note. It then starts the send activity for result with request
 * code 90. Progress 93 is reported whether the launch works or not.
 */
package com.velbevik.share;

import android.content.Intent;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.view.AbstractMtripActivity;

final class DashboardShareTask implements Runnable {
	final String journalUrl;
	final AbstractMtripActivity activity;
	final String sendVia;

	DashboardShareTask(String journalUrl, AbstractMtripActivity activity, String sendVia) {
		super();
		this.journalUrl = journalUrl;
		this.activity = activity;
		this.sendVia = sendVia;
	}

	public final void run() {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/html");
			// The link tag occurs three times, as two hrefs and as visible text, and replaceAll
			// swaps every occurrence. Because replaceAll reads its replacement as a regex
			// replacement, a '$' or '\' in the URL or note is interpreted rather than copied
			// literally.
			String emailData = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>"
		            .replaceAll("TRIP_JOURNAL_LINK_TAG", journalUrl)
		            .replaceAll("TRIP_NAME_TAG", activity.getString(R.string.My_trip_dashboard))
		            .replaceAll("SEND_VIA_TAG", sendVia);
		    // The extra carries styled text converted from the markup, not the raw HTML string.
		    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailData));
		    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_my_trip_dashboard__));
		    
			// Progress is reported before the launch, so the caller's indicator advances even if
			// starting the activity throws.
			activity.notifyProgress(93);
			activity.startActivityForResult(intent, 90);
		} catch (Exception e) {
		    activity.notifyProgress(93);
		}
	}
}
