/*
 * Starts DownloadManadgerIntentService with an explicit intent that carries the download
 * parameters, and the "action" extra selects which request is made. startDownload sends action 3,
 * while startDownloadWithSpeed sends action 2.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

public final class DownloadStarter{
	
	public static void startDownload(Context c, String hackForChineseCharacter, boolean expansionChunkSize) {
			Intent intent = new Intent(c, DownloadManadgerIntentService.class);
			intent.putExtra("action", 3);
			intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", hackForChineseCharacter);
			intent.putExtra("BCD_DL_NCP", expansionChunkSize);
			c.startService(intent);
	}
	/**
	 * Sends the same string and boolean extras as startDownload, plus the speed value under its
	 * own key.
	 */
	public static void startDownloadWithSpeed(Context c, String hackForChineseCharacter,boolean expansionChunkSize,int dlSpeedBigHack) {
		Intent intent = new Intent(c, DownloadManadgerIntentService.class);
		intent.putExtra("action", 2);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", hackForChineseCharacter);
		intent.putExtra("BCD_DL_NCP", expansionChunkSize);
		intent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", dlSpeedBigHack);
		c.startService(intent);
	}
	
}
