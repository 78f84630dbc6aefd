package com.velbevik.view.fragment;

import com.velbevik.ActivityNavigator;

import java.util.Arrays;

/**
 * Picks the category of the coupons of a subject: the coupon list of the category chosen opens.
 */
public class EditNameDialogFragment extends EditNameDialog {

	public static EditNameDialogFragment newInstance(int subjectId) {
		EditNameDialogFragment dialog = new EditNameDialogFragment();
		dialog.setArguments(subjectArguments(subjectId));
		return dialog;
	}

	@Override
	protected void onCategoryPicked(int categoryId) {
		ActivityNavigator.getInstance();
		ActivityNavigator.openCouponList(getActivity(), getSubjectId(), Arrays.asList(Integer.valueOf(categoryId)));
	}
}
