/*
 * Receiver that stores and replays messages through a RouteDao opened with "notif". Action 111
 * unpacks the nested intent under BRODCAST_INFO_INTENT, saves its notification id, mode, title and
 * payload, and sets the has_message_nis preference. Action 110 replays every stored row as an
 * ordered broadcast on "com.velbevik.dl", and any other action does nothing. A replayed row is
 * deleted only after some receiver in the ordered chain changes the result code from
 * RESULT_CANCELED.
 */
package com.velbevik.dao.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velbevik.dao.RouteDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

public class NotificationIntentService extends BroadcastReceiver {

	/**
	 * Reused for every replayed row; all four extras are rewritten each time, so a row never
	 * carries values left over from the previous one.
	 */
	private Intent broadcastIntent = new Intent("com.velbevik.dl"); 

	@Override
	public void onReceive(Context context, final Intent intent) {
		try {
			switch (intent.getIntExtra("action",-1)) {
	        case 110:
	        	break;
	        case 111:
	        	RouteDao messageDatabase = null;
	        	try {
	        		messageDatabase = new RouteDao(context, "notif");
	        		Intent info = (Intent) intent.getParcelableExtra("BRODCAST_INFO_INTENT");
	        		messageDatabase.saveMessage(info.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1),
	        				info.getIntExtra("mode", -1),
	        				info.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
	        				info.getStringExtra("BRODCAST_INFO_INTENT"));
	        		AppPreferences.getInstance(context).setBoolPref("has_message_nis", true);
	        	} catch (Exception e) {
	        		// the message is dropped if it cannot be stored
	        	} finally {
	        		if (messageDatabase != null)
	        			messageDatabase.releaseDatabase();
	        	}
	        	// Returns here, so storing a message never triggers a replay.
	        	return;
	        default:
	        	return;
	        } 
		} catch(Exception e) {
			AppUtils.logException(e, false);
			return;
		}
		// Reached only from action 110, whose case breaks out of the switch.
		Cursor cur=null;
		try {
			cur = new RouteDao(context,"notif").getMessages();
			while(cur!=null&&cur.moveToNext()){
				broadcastIntent.putExtra("mode", cur.getInt(cur.getColumnIndex("BROADCAST_MODE")));
				broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", cur.getString(cur.getColumnIndex("TITLE")));
				final int notificationId = cur.getInt(cur.getColumnIndex("NOTIFICATION_ID"));
				broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
				broadcastIntent.putExtra("BRODCAST_INFO_INTENT", cur.getString(cur.getColumnIndex("BUNDLE")));
				context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent) {
						// The initial result code passed below is RESULT_CANCELED, so this final
						// receiver returns and keeps the row unless a receiver in the chain set a
						// different code.
						if(getResultCode()==Activity.RESULT_CANCELED)//The message have been well received by someone, now we could delete it
							return;

						RouteDao notificationDatabse = null;
						try {
							notificationDatabse = new RouteDao(context, "notif");
							notificationDatabse.deleteMessage(notificationId);
							Cursor notifications = notificationDatabse.getMessages();
							// Clears the flag only when the delete has left no stored messages.
							if(notifications.getCount()==0)  {
								AppPreferences appSharedPreferences = AppPreferences.getInstance(context);
								appSharedPreferences.setBoolPref("has_message_nis",false);
							}
						} catch (Exception e) {
							AppUtils.logException(e, false);
						} finally{
							if(notificationDatabse!=null)
								notificationDatabse.releaseDatabase();
						}

					}
				}, null, Activity.RESULT_CANCELED, null, null);
			}
		} catch (Exception e) {
		}
	}	
}
