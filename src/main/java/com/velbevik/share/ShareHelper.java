/*
 * Gives entry points for sharing an itinerary, a dashboard or a trip journal. Each first posts
 * handler message 93. It then builds the share link and the download-link footer on the calling
 * thread, and hands the result to a Runnable started on a new thread. The itinerary and dashboard
 * tasks build their own HTML. shareJournal builds the whole body here, including a date range
 * taken from the journal entries, and catches and logs any failure.
 */
package com.velbevik.share;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ShareHelper {
	public static void shareItinerary(AbstractMtripActivity context, AttractionDao wrapper) {
		context.sendHandlerMessage(93);

		// The scheme is added here, so the built itinerary URL is used without one.
		String journalUrl = "http://" + GuideUtils.buildItineraryUrl(wrapper);
		String sendVia = GuideUtils.buildDownloadLinks(wrapper);
		
		new Thread(new ItineraryShareTask(journalUrl, context, sendVia)).start();
	}
	
	public static void shareDashboard(AbstractMtripActivity context, AttractionDao wrapper) {
		context.sendHandlerMessage(93);

		// The dashboard link comes from the activity's trip DAO. The wrapper is used only for the
		// download links.
		String journalUrl = "http://" + GuideUtils.buildDashboardUrl(context.getTripDao(), context.getApplicationContext());
		String sendVia = GuideUtils.buildDownloadLinks(wrapper);
		
		new Thread(new DashboardShareTask(journalUrl, context, sendVia)).start();
	}

	public static void shareJournal(AbstractMtripActivity context, JournalDao journal, AttractionDao wrapper) {
		try {
			context.sendHandlerMessage(93);
			Context applicationContext = context.getApplicationContext();

			String journalUrl = GuideUtils.buildJournalUrl(journal, applicationContext);
			String subject = applicationContext.getString(R.string.My_Trip_Journal);
			// The date pattern comes from a string resource, so its layout follows the app's
			// localized resources.
			SimpleDateFormat format = new SimpleDateFormat(applicationContext.getString(R.string.dd_MMMM_yyyy));

			// The first and last entries are used as the range ends, so the list is taken to be in
			// date order. An empty list leaves both null.
			ArrayList<Date> intervalDate = journal.getEntryDates();
			Date start = null, end = null;

			if (!intervalDate.isEmpty()) {
				start = intervalDate.get(0);
				end = intervalDate.get(intervalDate.size() - 1);
			}

			// With no dates, the date line is empty. When the first and last entries are the same
			// object, it prints one formatted date. Otherwise it prints "start | end" using the
			// resource pattern. The dates are compared by reference, not by value.
			String htmlBody = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">TRIP_DATE_TAG</div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>"
								.replaceAll("TRIP_JOURNAL_LINK_TAG", "http://" + journalUrl)
								.replaceAll("TRIP_NAME_TAG", journal.getTrip(false, context).title)
								.replaceAll("TRIP_DATE_TAG", start == null ? "" : start != end ? 
															 format.format(start) + " | " + 
															 format.format(end) : 
															 format.format(start))
								.replaceAll("SEND_VIA_TAG", GuideUtils.buildDownloadLinks(wrapper));

			// Only the finished body and subject are passed to the thread. All resource and DAO
			// lookups have already run on the caller's thread.
			new Thread(new JournalShareTask(htmlBody, subject, context)).start();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
