/*
 * Shows a guide's purchase options and reports the user's choice as an integer code (40 to 44) to
 * a PurchaseOptionsListener, then dismisses itself. The parent fragment is asked first and the
 * activity only when the parent does not implement the listener. onViewCreated wires the buttons,
 * while onActivityCreated loads GuideInfo in a background AsyncTask and then sets the title, the
 * button states and the language flags. The view fields are shared by both steps and released in
 * onDestroy. The purchased flag decides what the previous button reports and whether restore is
 * shown.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.GuideInfo;
import com.velbevik.storage.InAppManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.BaseDialogFragment2;

import java.util.ArrayList;

/**
 * Dialog offering the purchase options of a guide
 */
public class PurchaseOptionsDialog extends BaseDialogFragment2 {

	public static PurchaseOptionsDialog createAndShow(FragmentManager fm) {
		// Any dialog under the same tag is removed before a new one is shown, so repeated calls do
		// not stack copies; the class-name string is the tag for both removal and show.
		BaseDialogFragment.removeExistingDialog(fm, PurchaseOptionsDialog.class.toString());
		// add dialog
		PurchaseOptionsDialog newFragment = new PurchaseOptionsDialog();
		newFragment.show(fm, PurchaseOptionsDialog.class.toString());
		return newFragment;
	}
	/*
	 * we keep all these here to clear the references in onDestroy
	 */
	HorizontalListView flagList;
	View buyButton;
	Button previousButton;
	private View restoreButton;
	TextView titleView;
	TextView couponButton;
	/**
	 * Read only in this class: it picks code 42 or 41 for the previous button and hides the
	 * restore button when true.
	 */
	boolean purchased = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the adapter drops FlagAdapter's reference back to this dialog before the list
		// itself is released.
		if (flagList != null) {
			flagList.setAdapter(null);
			flagList = null;
		}
		buyButton = null;
		restoreButton = null;
		titleView = null;
		couponButton = null;
		previousButton = null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_guide_in_app_activity,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Context applicationContext = getActivity().getApplicationContext();
		final int maxWidth = AppPreferences.getInstance(applicationContext).screenWidth;

		// The minimum width is two thirds of the stored screen width; for example, 1080 px gives
		// 1080 - 360 = 720 px.
		view.findViewById(R.id.mainViewRL).setMinimumWidth(maxWidth - maxWidth / 3);

		couponButton = (TextView) view.findViewById(R.id.addCouponCodeBtn);
		couponButton.setBackgroundResource(R.drawable._dialog_button_cancel_bkg_light_grey_border_rounded);

		AbstractMtripActivity mtripActivity = ((AbstractMtripActivity) getActivity());

		// ensureSession runs before getSessionKey so the key is read from a prepared session; the
		// coupon handler repeats the same order.
		SessionUtils.ensureSession(applicationContext);
				mtripActivity.validateSimple("Container", "Container_Popup",
						SessionUtils.getSessionKey(applicationContext));

		// Records the coupon event and reports code 40; like every handler here, it dismisses the
		// dialog even when neither the parent nor the activity listens.
		couponButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				AbstractMtripActivity mtripActivity = ((AbstractMtripActivity) getActivity());

				SessionUtils.ensureSession(applicationContext);
				mtripActivity.validateSimple("Container", "Container_Coupon",
						SessionUtils.getSessionKey(applicationContext));

				// notify the parent fragment if it listens, else the activity
				if (getParentFragment() instanceof PurchaseOptionsListener) {
					((PurchaseOptionsListener) getParentFragment()).onOptionSelected(40);
				} else
					if (getActivity() instanceof PurchaseOptionsListener) {
						((PurchaseOptionsListener) getActivity()).onOptionSelected(40);
					}
				// we are done
				dismiss();
			}
		});

		buyButton = view.findViewById(R.id.buyBtn);
		// Reports code 43 without recording an event.
		buyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// notify the parent fragment if it listens, else the activity
				if (getParentFragment() instanceof PurchaseOptionsListener) {
					((PurchaseOptionsListener) getParentFragment()).onOptionSelected(43);
				} else
					if (getActivity() instanceof PurchaseOptionsListener) {
						((PurchaseOptionsListener) getActivity()).onOptionSelected(43);
					}

				// we are done
				dismiss();
			}
		});

		previousButton = (Button) view.findViewById(R.id.previousBtn);
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// When purchased, the stored trip is backed up and deleted before code 42 is
				// reported; otherwise code 41 is reported with no other change.
				if (purchased) {
					AppPreferences.backupAndDeleteTrip(applicationContext);

					// notify the parent fragment if it listens, else the activity
					if (getParentFragment() instanceof PurchaseOptionsListener) {
						((PurchaseOptionsListener) getParentFragment()).onOptionSelected(42);
					} else
						if (getActivity() instanceof PurchaseOptionsListener) {
							((PurchaseOptionsListener) getActivity()).onOptionSelected(42);
						}
					// we are done
					dismiss();
				} else {
					// notify the parent fragment if it listens, else the activity
					if (getParentFragment() instanceof PurchaseOptionsListener) {
						((PurchaseOptionsListener) getParentFragment()).onOptionSelected(41);
					} else
						if (getActivity() instanceof PurchaseOptionsListener) {
							((PurchaseOptionsListener) getActivity()).onOptionSelected(41);
						}

					// we are done
					dismiss();
				}
			}
		});

		titleView = (TextView) view.findViewById(R.id.titleTV);
		final Typeface tf = FontUtils.getTypeface(applicationContext);
		titleView.setTypeface(tf);

		// the flag listing
		flagList = (HorizontalListView) view.findViewById(R.id.flagHLV);
		restoreButton = view.findViewById(R.id.restorePurchasedBtn);
		// Visibility is taken from purchased only once, when the view is created.
		restoreButton.setVisibility(purchased ? View.GONE : View.VISIBLE);

		restoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// checkNetworkAvailable receives the message for the offline case; when it returns
				// false, nothing is reported and the dialog stays open.
				if (((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {
					((AbstractMtripActivity) getActivity()).validateSimple("Container",
							"Container_Restore", "");

					// notify the parent fragment if it listens, else the activity
					if (getParentFragment() instanceof PurchaseOptionsListener) {
						((PurchaseOptionsListener) getParentFragment()).onOptionSelected(44);
					} else
						if (getActivity() instanceof PurchaseOptionsListener) {
							((PurchaseOptionsListener) getActivity()).onOptionSelected(44);
						}

					// we are done
					dismiss();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// load the guide info off the UI thread
		new AsyncTask<Void, Void, GuideInfo>() {
			@Override
			protected GuideInfo doInBackground(final Void... params) {
				return loadGuideInfo();
			}

			@Override
			protected void onPostExecute(final GuideInfo gi) {
				super.onPostExecute(gi);
				// The task can finish after the dialog has closed, so views are touched only while
				// the fragment is still present; after onDestroy the view fields are already null.
				if (!isFragmentGone()) {
					final Context applicationContext = getActivity().getApplicationContext();

					final boolean inFreePeriod = gi.inFreePeriod;
					// In the free period, the previous button reads Download and the coupon and
					// buy buttons are hidden; otherwise it reads Free preview and both are shown.
					previousButton.setText(inFreePeriod
							? R.string.Download : R.string.Free_preview);
					couponButton.setVisibility(inFreePeriod
							? View.GONE : View.VISIBLE);
					buyButton.setVisibility(!inFreePeriod ? View.VISIBLE : View.GONE);
					titleView.setText(gi.getTitle(applicationContext));

					final ArrayList<String> langList = gi.getLanguages();
					// A guide with no languages still shows one flag, en; this adds to the list
					// that getLanguages returned.
					if (langList.isEmpty()) {
						langList.add("en");
					}

					final ArrayList<Integer> flags = new ArrayList<Integer>();
					// Each language code maps to a drawable named code plus "_flag"; for example,
					// "fr" looks up "fr_flag".
					for (final String lang : langList) {
						final int drawableId = GuideUtils.getDrawableId(lang + "_flag",
								applicationContext);
						flags.add(Integer.valueOf(drawableId));
					}
					flagList.setAdapter(new FlagAdapter(PurchaseOptionsDialog.this, flags));
				}
			}

			// Any exception thrown while loading is swallowed, leaving found null, so the method
			// returns null.
			private GuideInfo loadGuideInfo() {
				GuideInfo found = null;
				try {
					final Context applicationContext = getActivity().getApplicationContext();
					// init session
					SessionUtils.ensureSession(applicationContext);
					// The guide is looked up by the pending-purchase key, not the session key,
					// together with the activity's language code.
					final String sessionKey = SessionUtils.getPendingPurchase(applicationContext);
					final InAppManager manager = InAppManager.getInstance(applicationContext,
							getString(R.string.app_name));
					found = manager.getGuide(sessionKey, getMtripActivity().getLanguageCode());
				} catch (final Exception e) {
				}
				return found;
			}
		}.execute();
	}

}
