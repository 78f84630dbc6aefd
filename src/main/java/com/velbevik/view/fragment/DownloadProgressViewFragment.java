/*
 * Shows a circular download progress view driven by broadcasts on a local action. A
 * DownloadReceiver, created together with this fragment, handles those broadcasts while the
 * fragment is resumed. The receiver writes straight into the package-private view fields set in
 * onViewCreated, and tapping the progress opens the abort download dialog. The fragment also
 * answers the choice dialog the receiver shows under tag 2110: onItemAction mails an error report
 * carrying the session key, and onItemUpdate restarts the download service.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;

public class DownloadProgressViewFragment extends BaseFragment implements ItemActionListener {
	
	/**
	 * Local broadcast action the receiver listens to; it is registered in onResume and
	 * unregistered in onPause.
	 */
	private IntentFilter downloadFilter = new IntentFilter("com.velbevik.dl");
	BroadcastReceiver receiver;
	/**
	 * These views are package-private because DownloadReceiver updates them directly.
	 */
	TextView infoTextView;
	TextView speedTextView;
	CircularDownloadProgressView progressView;

	public DownloadProgressViewFragment() {
		receiver = new DownloadReceiver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_bar_in_view_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		infoTextView = (TextView) view.findViewById(R.id.infoDlTV);
		speedTextView = (TextView) view.findViewById(R.id.speedTV);
		progressView = (CircularDownloadProgressView) view.findViewById(R.id.circularDownloadProgressview);
		// Starts from a cleared progress state each time the view is created.
		progressView.reset();
		progressView.setOnClickListener(new View.OnClickListener() {
			@Override
            public final void onClick(View v) {
				if (!isViewReleased()) {
					ActivityNavigator.showAbortDownloadDialog((FragmentActivity) ((AbstractMtripActivity) getActivity()));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		View view = getView();
		if (view != null) {
			// The view stays hidden on resume and pause; only a progress broadcast (mode 124)
			// makes it visible again.
			view.setVisibility(View.GONE);
		}
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(receiver, downloadFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		View view = getView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		infoTextView = null;
		speedTextView = null;
		progressView = null;
		
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(receiver);
		receiver = null;
		downloadFilter = null;
	}

	@Override
	public final void onItemRemoved(int hashCode) {	
	}

	@Override
	public final void onItemAction(int hashCode, String msgBody) {
		if (hashCode == 2110) {
			ActivityNavigator.dismissDialogs();
			AbstractMtripActivity activity = ((AbstractMtripActivity) getActivity());
			// ensureSession runs before the key is read, and the report text is formatted as
			// 2110__ followed by that key.
			SessionUtils.ensureSession(getAppContext());
			ActivityNavigator.sendErrorReportEmail((Activity) activity, (hashCode + "__" + SessionUtils.getSessionKey()));
		}
	}

	@Override
	public final void onItemUpdate(int hashCode, String msgBody) {
		if (hashCode == 2110) {
			try {
				AbstractMtripActivity activity = ((AbstractMtripActivity) getActivity());
				SessionUtils.ensureSession(getAppContext());
				// Restarts the download with the current session key, whether a session exists,
				// and the stored download mode; an exception from this is logged, not rethrown.
				OfflineDataManager.startDownloadService(activity, SessionUtils.getSessionKey(), SessionUtils.hasSession((AbstractMtripActivity) getActivity()), SessionUtils.getDownloadMode(getAppContext()));
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}
}
