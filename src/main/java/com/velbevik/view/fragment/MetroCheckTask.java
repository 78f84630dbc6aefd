/*
 * Decides on a background thread whether the owning fragment's uber button should appear. It then
 * either shows the button with a MetroClickListener or hides it on the UI thread. With
 * queryMetroAvailability as written, onPostExecute takes the hide branch.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.view.View;

final class MetroCheckTask extends AsyncTask<Void, Void,Boolean>{
	
	final TransportModeFragment2 tmf;

	MetroCheckTask(
			TransportModeFragment2 transportModeFragment2) {
		tmf = transportModeFragment2;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return queryMetroAvailability();
	}
	
	/**
	 * @return always false, so the button stays hidden
	 */
	private static Boolean queryMetroAvailability(){
		 return false ;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// view may have been destroyed in the mean time
		if(tmf.isUiGone()){
			return; 
		}
		
		// A null result, or a button already cleared by onDestroy, skips both branches and leaves
		// the GONE state set in onViewCreated.
		if(result != null && this.tmf.uberButton != null){
			if(result){
				this.tmf.uberButton.setOnClickListener(new MetroClickListener(this));
				this.tmf.uberButton.setVisibility(View.VISIBLE);
			}else{
				this.tmf.uberButton.setVisibility(View.GONE);
			}
		}
	}

}
