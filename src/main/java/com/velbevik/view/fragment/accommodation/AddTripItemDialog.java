/*
 * Shows a full-screen dialog that hosts the accommodation pager and one shared validate button.
 * The localId argument sets editing mode in onCreate, and the adapter reads that flag when
 * building pages. Page changes, manual-add requests and clear events point the waiting button at
 * the current page's date loader and ask that page to revalidate. Pages enable the button through
 * setSubmitEnabled.
 */
package com.velbevik.view.fragment.accommodation;

import android.common.view.SlidingTabLayout;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PlaceBooking;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.flight.AddManuallyListener;
import com.velbevik.view.fragment.flight.FlightHostListener;

public class AddTripItemDialog extends BaseDialogFragment implements FlightHostListener, AddManuallyListener
{
	public PlaceBooking session;
	ViewPager pager;
	Button validateButton;
	WaitingButton waitingButton;
	boolean editing;
	
	/**
	 * The class name is the tag for both removeExistingDialog and show, and vid is stored under
	 * localId, which getSelectedAirline reads back.
	 */
	public static AddTripItemDialog showDialog(FragmentManager fm, String vid)
	{
		removeExistingDialog(fm, AddTripItemDialog.class.toString());
		
		AddTripItemDialog dialog = new AddTripItemDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle bundle = new Bundle();
		bundle.putString("localId", vid);
		dialog.setArguments(bundle);
		dialog.show(fm, AddTripItemDialog.class.toString());
		
		return dialog;
	}
	
	@Override
	public String getSelectedAirline()
	{
		return getArguments() != null?getArguments().getString("localId"):null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null or empty localId means adding, and any other value means editing. This must be
		// set before onViewCreated builds the adapter, which reads it.
		editing = !AppUtils.isNullOrEmpty(getSelectedAirline());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		session = null;
		pager = null;
		validateButton = null;
		// The button, pager and session references are nulled so the dialog keeps no views after
		// destruction. waitingButton is released instead.
		if (waitingButton != null) waitingButton.release();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return inflater.inflate(R.layout.add_a_flight_root_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});		
		
		validateButton = (Button) view.findViewById(R.id.validateBtn);
		if (editing) validateButton.setText(R.string.Save);
		else validateButton.setText(R.string.Search);
		// The button stays disabled until a page calls setSubmitEnabled(true).
		validateButton.setEnabled(false);
		waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);

		pager = ((ViewPager) view.findViewById(R.id.poinOfInterestVP));
		pager.setAdapter(new AccommodationPagerAdapter(this, getChildFragmentManager()));
		
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				if (editing) validateButton.setText(R.string.Save);
				else if (position == 0) validateButton.setText(R.string.Search);
				else validateButton.setText(R.string.Add);
				// Detaches the previous page's task before attaching the selected page's date
				// loader.
				waitingButton.setTask(null);
				if (pager.getAdapter() != null) {
					AccommodationForm fragment = (AccommodationForm) ((AccommodationPagerAdapter)pager.getAdapter()).getFragment(position);
					waitingButton.setTask(fragment.getDateListener());
					fragment.refreshValidation();
				}
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageScrollStateChanged(int arg0) {}
		};

		if (editing) {
			view.findViewById(R.id.sliding_tabs).setVisibility(View.GONE);
			// When editing, the tabs are hidden and the listener goes straight on the pager, which
			// then has a single page.
			pager.setOnPageChangeListener(null);
			pager.setOnPageChangeListener(listener);
		} else {
			final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
			slidingTabLayout.setOnPageChangeListener(listener);
			slidingTabLayout.setViewPager(pager);
		}
		
		pager.setCurrentItem(0);
	}

	@Override
	public void onAddManually()
	{
		if (isStale() || pager == null) return;
		
		// Moves to the manual page, which is position 1 when adding and the only position, 0, when
		// editing.
		if (editing) pager.setCurrentItem(0);
		else pager.setCurrentItem(1);

		AccommodationPagerAdapter adapter = (AccommodationPagerAdapter) pager.getAdapter(); 
		AccommodationForm fragment1 = (AccommodationForm) adapter.getFragment(0);
		AccommodationForm fragment2 = (AccommodationForm) adapter.getFragment(1);
		
		// Copies what was entered on the search page into the manual page. For example, a city and
		// hotel typed while searching appear prefilled there.
		fragment2.fillForm(fragment1.getCityName(), fragment1.getHotelName(), fragment1.getStartDate(), fragment1.getEndDate());

	}
	
	@Override
	public void setSubmitEnabled(boolean isEnabled)
	{
		// The null check covers calls that arrive before onViewCreated or after onDestroy.
		if (validateButton != null) validateButton.setEnabled(isEnabled);
	}
	
	@Override
	public void onFlightCleared()
	{
		if (editing) validateButton.setText(R.string.Save);
		else validateButton.setText(R.string.Search);
		
		// Returns early when there is no adapter or the current page has not been created. In that
		// case the button text is reset but its task is left unchanged.
		if (pager.getAdapter() == null) return;
		AccommodationForm fragment = (AccommodationForm) ((AccommodationPagerAdapter)pager.getAdapter()).getFragment(pager.getCurrentItem());
		if (fragment == null) return;
		
		waitingButton.setTask(fragment.getDateListener());
		fragment.refreshValidation();
	}
	
	@Override
	public void onFlightChosen()
	{
		// Choosing an item closes the dialog.
		dismiss();
	}
}
