/*
 * Lists guides in an editable list where tapping a row's remove control selects that guide and
 * reveals its clear button. Tapping the clear button either asks for delete confirmation or calls
 * the activity's startDownload for the guide. The selection lives in showDeleteOption and
 * selectedCode, which all rows share. Each tap updates them and redraws the activity's list, so
 * getView re-applies the active state and button visibility to every row. Rows are recycled
 * through a GuideEditItemHolder kept in the view tag, and its code is rewritten on each bind.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.GuideInfo;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.RemoveButtonTextView;

import java.util.ArrayList;
import java.util.Locale;

final class GuideEditItemAdapter extends ArrayAdapter<GuideInfo> {
	
	/**
	 * True while a guide is selected for deletion; getView shows a row's clear button only when
	 * this is set and the row's code matches selectedCode.
	 */
	boolean showDeleteOption;
	/**
	 * Short name of the selected guide, compared ignoring case; null means no row is selected.
	 */
	String selectedCode;
	
	final GuideIAMtripEditActivity activity;
	
	GuideEditItemAdapter(GuideIAMtripEditActivity activity, ArrayList<GuideInfo> list, byte unused) {
		this(activity, list);
	}
	
	GuideEditItemAdapter(GuideIAMtripEditActivity activity, ArrayList<GuideInfo> list) {
		super(activity.getApplicationContext(), R.layout.guide_in_app_items_edit,list);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final GuideEditItemHolder holder;
		
		// Listeners are attached only when a new row view is inflated; they read holder.code at
		// click time, which the bind below rewrites, so a recycled view acts on whatever guide it
		// shows now.
		if(view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.guide_in_app_items_edit, parent, false);
			
            holder = new GuideEditItemHolder(activity, view);
			
            view.setTag(holder);

            holder.clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Context applicationContext = activity.getApplicationContext();
					SessionUtils.getInstance(applicationContext);
					final String cloudUser = SessionUtils.getCloudUser(applicationContext, holder.code);
					// Whether to confirm depends on the cloud user tied to this guide's code;
					// confirming shows a choice dialog that carries the code as its tag, otherwise
					// startDownload is called directly with the code.
					if(AppPreferences.needsDeleteConfirmation(cloudUser, applicationContext)) {
						ActivityNavigator.getInstance().showChoiceDialogWithTag(activity.getSupportFragmentManager(), 
								activity.getString(R.string.Delete), 
								activity.getString(R.string.Cancel), 
								activity.getString(R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__), 
								955, holder.code);
					} else {
						activity.startDownload(holder.code);
					}
				}
			});
            
            View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// First tap selects this row, a second tap on the same code (ignoring case)
					// clears the selection, and a tap on another row moves the selection there, so
					// at most one guide is selected at a time.
					if(selectedCode == null) {
						showDeleteOption = true;
						selectedCode = holder.code;
						holder.clearButton.setVisibility(View.VISIBLE);
					} else if(selectedCode.equalsIgnoreCase(holder.code)) {
						showDeleteOption = false;
						selectedCode = null;
					} else {
						showDeleteOption = true;
						selectedCode = holder.code;
						holder.clearButton.setVisibility(View.VISIBLE);
					}
					// Redraws every visible row so a previously selected row loses its active
					// state and its clear button.
					activity.listView.invalidateViews();
				}
			};
			
			holder.removeLayout.setOnClickListener(o);
			holder.removeButton.setOnClickListener(o);
		} else {
			holder = (GuideEditItemHolder) view.getTag();
		}
		final GuideInfo current = getItem(position);
		
		// A null item hides the row instead of binding it.
		if(current == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            
            RemoveButtonTextView removeButton = holder.removeButton;
            removeButton.setVisibility(View.VISIBLE);
            
            // Active state follows the selection without regard to case, e.g. a selectedCode of
            // "abc" activates the row whose short name is "ABC".
            removeButton.setActive((selectedCode != null && selectedCode.equalsIgnoreCase(current.shortName)));
            holder.selected = current.inFreePeriod;
            Context applicationContext = activity.getApplicationContext();
			// The image name is the lower-cased short name plus the activity's imageSuffix, looked
			// up in the locale graphics folder named by that same lower-cased name; rows with a
			// null short name get no image call.
			if(current.shortName != null) {
				activity.getComponentHelper().displayWithOptions(new StringBuilder().append(current.shortName.toLowerCase(Locale.getDefault())).append(activity.imageSuffix).toString(), 
						"pictures", holder.photo, applicationContext, false, 
						StoragePaths.getInstance(applicationContext).getLocaleGraphicsDir(current.shortName.toLowerCase(Locale.getDefault())), true);
			}
			
            // Must be set on every bind because the click listeners attached above read it.
            holder.code = current.shortName;
            holder.title.setText(current.getTitle(applicationContext));
            if(showDeleteOption && selectedCode != null && current.shortName.equalsIgnoreCase(selectedCode)) {
                holder.clearButton.setVisibility(View.VISIBLE);
            } else {
            	holder.clearButton.setVisibility(View.GONE);
            }
        }
		return view;
	}
}
