/*
 * Shares caller-supplied HTML and a subject through a send intent started for result with code 90,
 * reporting progress 93 whether the launch works or not.
 */
package com.velbevik.share;

import android.content.Intent;
import android.text.Html;

import com.velbevik.view.AbstractMtripActivity;

final class JournalShareTask implements Runnable {
	final String html;
	final String subject;
	final AbstractMtripActivity activity;

	JournalShareTask(String html, String subject, AbstractMtripActivity activity) {
		super();
		this.html = html;
		this.subject = subject;
		this.activity = activity;
	}

	public final void run() {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/html");
			// The HTML arrives already filled in and is only converted to styled text here.
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			activity.notifyProgress(93);
			activity.startActivityForResult(intent, 90);
		} catch (Exception e) {
		    activity.notifyProgress(93);
		}
	}
}
