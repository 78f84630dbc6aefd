/*
 * Renders the guides a user can pick on the selection screen. Each row's toggle adds its guide
 * code to the activity's pendingGuides or removes it. After each toggle the adapter asks the
 * activity to update its find-guides visibility and rebinds the list, so getView re-checks every
 * row against the combined count of saved and pending guides. Once that count reaches four, only
 * rows already pending keep a visible toggle, so no guide can be added but pending ones can still
 * be removed.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.model.GuideInfo;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

final class GuideVoyageSelectionAdapter extends ArrayAdapter<GuideInfo>
{
    GuideVoyageSelectionAdapter(GuideVoyageSelectionActivity context, ArrayList<GuideInfo> guides)
    {
        // The layout id given here is the same one getView inflates.
        super(context.getApplicationContext(), R.layout.guide_voyage_selection_items, guides);
        this.activity = context;
    }
    
    final GuideVoyageSelectionActivity activity;
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	final Context context = this.activity.getApplicationContext();
    	
        GuideVoyageSelectionViewHolder holder; // holder keeps track of this row's guide code 
        
        if (convertView == null)
        {
            // Create new view and its holder because it's first time used
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout_ attributes on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.guide_voyage_selection_items, null, false);
            holder = new GuideVoyageSelectionViewHolder(this.activity, convertView);
            convertView.setTag(holder);
            
            holder.addToggle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Acts on holder.code as set by the latest bind, so a recycled row toggles the
					// guide it currently shows.
					if (GuideVoyageSelectionAdapter.this.activity.pendingGuides.contains(holder.code))
                    {
						GuideVoyageSelectionAdapter.this.activity.pendingGuides.remove(holder.code);
                    }
                    else
                    {
                    	GuideVoyageSelectionAdapter.this.activity.pendingGuides.add(holder.code);
                    }
                    
                    GuideVoyageSelectionAdapter.this.activity.updateFindGuidesVisibility();
                    
                    // Every row has to be rebound because the four-guide limit below can change
                    // which toggles are visible.
                    GuideVoyageSelectionAdapter.this.notifyDataSetChanged();
				}
			});
        }
        else
        {
        	/* reuse the holder */ 
            holder = (GuideVoyageSelectionViewHolder)convertView.getTag();
        }
        
        final GuideInfo guide = this.getItem(position);
        
     // load image     
        final String code = guide.shortName;
        
        // remember the guide code
        holder.code = code;
        
        if (code != null)
        {
            // Named like the edit screen's header image, but fetched from a URL built from the
            // name plus .jpg, with the guide's pictures directory passed as the storage location.
            final String imgName = code + "_header_img" + (this.activity.appSettings.isHighDensityFlag() ? "@2x" : "");
            final String url = InAppManager.getImageUrl(imgName + ".jpg", "graphics", context);
            
            this.activity.getComponentHelper().displayWithOptions(imgName, url,
                    holder.photoView, this.activity.getApplicationContext(), false,
                    StoragePaths.getInstance(this.activity.getApplicationContext()).getPicturesDirFor(code), true);
        }
        
     // update name
        String title = this.getItem(position).getTitleForLanguage(
                this.activity.appSettings.locale.getLanguage());
        
        // Falls back to the localized title when no title exists for the current locale's
        // language.
        if (AppUtils.isBlank(title))
        {
            title = this.getItem(position).localizedTitle;
        }
        
        holder.titleView.setText(title);
        
        final boolean toSave = this.activity.pendingGuides.contains(holder.code);
        
        // Checked means the guide is not pending, so the checked state is the inverse of
        // membership in pendingGuides.
        holder.addToggle.setChecked(!toSave);
        
        // For example, 2 saved and 2 pending make 4, so a non-pending row's toggle becomes
        // INVISIBLE while keeping its space, and pending rows can still be unchecked. With 3 in
        // total, every toggle shows.
        if ((this.activity.savedGuides.size() + this.activity.pendingGuides.size()) >= 4)
        {
            // show the toggle only for pending guides
            if (toSave)
            {
                holder.addToggle.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.addToggle.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            holder.addToggle.setVisibility(View.VISIBLE);
            // Sets the same checked state already applied above.
            holder.addToggle.setChecked(toSave ? false : true);
        }

        return convertView;
    }
}
