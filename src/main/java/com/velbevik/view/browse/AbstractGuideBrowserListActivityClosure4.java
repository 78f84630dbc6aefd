/*
 * Text watcher for the search field. While search is open it copies the text into the activity,
 * shows the given view once the text is longer than two characters and restarts the list loaders.
 * Typing while search is closed opens it.
 */
package com.velbevik.view.browse;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velbevik.util.AppUtils;

final class AbstractGuideBrowserListActivityClosure4 implements TextWatcher{

	final AbstractGuideBrowserListActivity activity;
	final View view;
	
	AbstractGuideBrowserListActivityClosure4(AbstractGuideBrowserListActivity activity,View paramImageView2){
		this.activity = activity;
		view = paramImageView2;
	}
	
    @Override
    public void afterTextChanged(Editable paramEditable) {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        try {
            if (activity.isSearchOpen) {
                activity.searchText = paramCharSequence.toString();
                // For example, "ab" hides the view and "abc" shows it.
                if (activity.searchText != null && activity.searchText.length() > 2) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                // Runs on every change, so each keystroke starts a new query with the current
                // searchText.
                activity.restartLoaders();
            } else if (paramCharSequence != null && paramCharSequence.length() > 0) {
            	activity.showSearch();
            }
        } catch (Exception localException) {
            // Errors are logged so a failure while typing does not propagate.
            AppUtils.logException(localException, false);
        }
    }
}
