/*
 * Renders the guides on the edit screen and keeps a single selected guide whose row reveals a
 * delete button. Tapping a row's remove area or remove button updates the adapter-wide
 * selectedCode and hasSelection. It then invalidates the activity's itemList so getView redraws
 * every visible row against the new selection. The delete button either asks for confirmation
 * through a choice dialog or clears the guide's data at once, depending on a per-guide preference.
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

import java.util.ArrayList;

/**
 * <p>
 * List adapter for the guides shown on the guide edit screen.
 */
final class GuideVoyageEditAdapter extends ArrayAdapter<GuideInfo>
{
    /**
     * Keeps the activity for inflation and callbacks while giving ArrayAdapter the application
     * context. The high-density flag is read once here.
     */
    GuideVoyageEditAdapter(GuideVoyageEditActivity context, ArrayList<GuideInfo> guides)
    {
        super(context.getApplicationContext(), R.layout.guide_in_app_items_edit, guides);
        
        this.activity = context;
        this.highResImages = context.appSettings.isHighDensityFlag();
    }
    
    final GuideVoyageEditActivity activity;
    
    private final boolean highResImages; 
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	final Context context = this.activity.getApplicationContext();
        
    	/* holder keeps track of this row's guide code */ 
        GuideVoyageEditViewHolder holder;
        
        /* create if first time used */
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.guide_in_app_items_edit, parent, false);
            holder = new GuideVoyageEditViewHolder(this.activity, convertView);
            // The holder is created once per inflated row and reused when the row is recycled.
            // Because getView rewrites holder.code on each bind, the listeners below act on the
            // guide the row currently shows.
            convertView.setTag(holder);
            
            holder.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
                {
					final Context context = GuideVoyageEditAdapter.this.activity.getApplicationContext();
					// The session is refreshed before the guide key is derived from the row's
					// code.
					SessionUtils.refreshSession(context);
                    
                    final String id = SessionUtils.getGuideKey(context, holder.code);
                    
                    // Guides with this preference set go through a confirmation dialog tagged with
                    // their code, under request code 955. All other guides have their data cleared
                    // immediately.
                    if (AppPreferences.isAccommodationAlwaysShown(id, context))
                    {
                        ActivityNavigator.getInstance();
                        ActivityNavigator.showChoiceDialogWithTag(
                                GuideVoyageEditAdapter.this.activity.getSupportFragmentManager(),
                                GuideVoyageEditAdapter.this.activity.getString(R.string.Delete),
                                GuideVoyageEditAdapter.this.activity.getString(R.string.Cancel),
                                GuideVoyageEditAdapter.this.activity.getString(R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__),
                                955, holder.code);
                    }
                    else
                    {
                        GuideVoyageEditAdapter.this.activity.clearGuideData(holder.code); 
                    }
				}
			});
            
            View.OnClickListener clickListener =
                    new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
	                        // Works as a toggle: with nothing selected, this row becomes selected;
	                        // tapping the selected row again clears it, ignoring case; tapping
	                        // another row moves the selection. For example, with selectedCode
	                        // "abc", a tap on row "ABC" clears it and a tap on "xyz" selects
	                        // "xyz".
	                        if (GuideVoyageEditAdapter.this.selectedCode == null)
	                        {
	                        	GuideVoyageEditAdapter.this.hasSelection = true;
	                        	GuideVoyageEditAdapter.this.selectedCode = holder.code;
	    						holder.deleteButton.setVisibility(View.VISIBLE);
	                        }
	                        else if (GuideVoyageEditAdapter.this.selectedCode.equalsIgnoreCase(holder.code))
	                        {
	                        	GuideVoyageEditAdapter.this.hasSelection = false;
	                        	GuideVoyageEditAdapter.this.selectedCode = null;
	                        }
	                        else
	                        {
	                        	GuideVoyageEditAdapter.this.hasSelection = true;
	                        	GuideVoyageEditAdapter.this.selectedCode = holder.code;
	    						holder.deleteButton.setVisibility(View.VISIBLE);
	                        }
	                        
	                        // Redraws all rows so the previously selected row loses its delete
	                        // button and its remove-button highlight.
	                        GuideVoyageEditAdapter.this.activity.itemList.invalidateViews();
						}
					};
                    
            // The layout and the button share one listener, so either target changes the same
            // selection.
            holder.removeLayout.setOnClickListener(clickListener);
            holder.removeButton.setOnClickListener(clickListener);
        }
        else
        {
            holder = (GuideVoyageEditViewHolder)convertView.getTag();
        }
        
        /* Get the GuideInfo object for this position
         * it may be null
         */
        final GuideInfo guide = this.getItem(position);
        
        // Null entries keep their slot in the list but are hidden with GONE, and their holder is
        // left as it was.
        if (guide == null)
        {
            convertView.setVisibility(View.GONE); // don't display it
        }
        else
        {
            convertView.setVisibility(View.VISIBLE);
            
            //load image     
            final String code = guide.shortName;
            
            holder.removeButton.setVisibility(View.VISIBLE);
            // Active only for the row whose code matches the selection, ignoring case.
            holder.removeButton.setActive(GuideVoyageEditAdapter.this.selectedCode != null
            		&& GuideVoyageEditAdapter.this.selectedCode.equalsIgnoreCase(code));
            
            // Guides without a short name start no header image load, so the photo view keeps
            // whatever the recycled row last showed.
            if (code != null)
            {
                // The image name is the code plus _header_img, with @2x on high density, looked up
                // in the guide's locale graphics directory. For example, code "bio" on a
                // high-density screen requests bio_header_img@2x.
                this.activity.getComponentHelper().displayWithOptions(
                        code + "_header_img" + (this.highResImages ? "@2x" : ""), 
                        "graphics", 
                        holder.photoView, 
                        context,
                        false, 
                        StoragePaths.getInstance(context).getLocaleGraphicsDir(code), true);
            }
            
            // remember the guide code
            holder.code = code;
            
            //set title
            holder.titleView.setText(guide.localizedTitle);
            
            // Requires both the flag and a case-insensitive code match; the click listener always
            // changes hasSelection and selectedCode together.
            if (GuideVoyageEditAdapter.this.hasSelection
            		&& GuideVoyageEditAdapter.this.selectedCode != null
            		&& code != null
            		&& code.equalsIgnoreCase(GuideVoyageEditAdapter.this.selectedCode))
            {
            	holder.deleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
            	holder.deleteButton.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    
    /**
     * Code of the selected guide, compared ignoring case, or null when nothing is selected.
     */
    String selectedCode;
    boolean hasSelection;
}
