/*
 * Renders the saved items list, where a long press puts one row into selection mode and shows its
 * delete button in place of the share button. Selection state lives on the activity in
 * inSelectionMode and selectedItemId. Each listener updates that state and refreshes the list, and
 * getView decides per row which button to show. Deleting removes the item's stored parameter
 * through the guide DAO and restarts loader 0 so the list reloads. Sharing maps the item's action
 * prefix to a resource key and passes it to the activity once the network check passes.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

final class SavedItemsAdapter extends ArrayAdapter<SavedItem>
{
    SavedItemsAdapter(SavedItemsActivity context, ArrayList<SavedItem> items)
    {
        super(context.getApplicationContext(), R.layout.saved_items_row, items);
        this.activity = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // holds reference to a view
        SavedItemViewHolder holder;

        /* create if first time used */
        if (convertView == null)
        {
            // Listeners are attached once per inflated row. They find their item through
            // holder.position, which getView updates on every bind.
            LayoutInflater inflater = (LayoutInflater)SavedItemsAdapter.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.saved_items_row, parent, false);

            holder = new SavedItemViewHolder(convertView);

            convertView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    SavedItemsAdapter.this.activity.inSelectionMode = true;
                    // ArrayAdapter ids equal positions, so a long press on the row at position 3
                    // stores 3.
                    SavedItemsAdapter.this.activity.selectedItemId = SavedItemsAdapter.this.getItemId(holder.position);

                    if (SavedItemsAdapter.this.activity.listView != null && SavedItemsAdapter.this.activity.listView.getAdapter() != null)
                    {
                        ((SavedItemsAdapter)SavedItemsAdapter.this.activity.listView.getAdapter()).notifyDataSetChanged();
                    }

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A plain tap only leaves selection mode; outside selection mode it does
                    // nothing.
                    if (SavedItemsAdapter.this.activity.inSelectionMode)
                    {
                        SavedItemsAdapter.this.activity.inSelectionMode = false;
                        // -1 marks no selection and matches no row, since row ids are positions
                        // and start at 0.
                        SavedItemsAdapter.this.activity.selectedItemId = -1;

                        if (SavedItemsAdapter.this.activity.listView != null && SavedItemsAdapter.this.activity.listView.getAdapter() != null)
                        {
                            ((SavedItemsAdapter)SavedItemsAdapter.this.activity.listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the item from the list view's adapter at holder.position; its action
                    // string is the key of the parameter being deleted.
                    SavedItemsAdapter.this.activity.selectedItem = ((SavedItemsAdapter)SavedItemsAdapter.this.activity.listView.getAdapter()).getItem(holder.position);
                    SavedItemsAdapter.this.activity.getGuideDao().deleteParam(SavedItemsAdapter.this.activity.selectedItem.action);
                    SavedItemsAdapter.this.activity.selectedItemId = -1;
                    SavedItemsAdapter.this.activity.inSelectionMode = false;

                    // Restarts loader 0 with the activity as callbacks so the list reloads after
                    // the deletion.
                    SavedItemsAdapter.this.activity.getSupportLoaderManager().restartLoader(0, null, SavedItemsAdapter.this.activity);
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Continues only when the activity's network check passes; the string
                        // resource is the message passed to that check.
                        if (SavedItemsAdapter.this.activity.checkNetworkAvailable(R.string.To_share_items__please_connect_to_WiFi_and_try_again))
                        {
                            SavedItemsAdapter.this.activity.selectedItem = ((SavedItemsAdapter)SavedItemsAdapter.this.activity.listView.getAdapter()).getItem(holder.position);
                            int resourceKey = -1;

                            // Picks the key from the action prefix. For example, post_review and
                            // post_check_in both give 300, and an action matching no prefix leaves
                            // the key at -1.
                            if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_poi"))
                            {
                                resourceKey = 302;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_postcard"))
                            {
                                resourceKey = 305;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_picture"))
                            {
                                resourceKey = 304;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_review"))
                            {
                                resourceKey = 300;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_check_in"))
                            {
                                resourceKey = 300;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_link_journal"))
                            {
                                resourceKey = 311;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_link_to"))
                            {
                                resourceKey = 303;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_link_itineray"))
                            {
                                resourceKey = 315;
                            }
                            else if (SavedItemsAdapter.this.activity.selectedItem.action.startsWith("post_dashboard"))
                            {
                                resourceKey = 303;
                            }

                            // Also called when no prefix matched, with a key of -1.
                            SavedItemsAdapter.this.activity.shareItem(resourceKey);
                        }
                    }
                    catch (final Exception ex)
                    {
                        // Any exception while sharing is logged and not rethrown, so the list
                        // stays as it was.
                        AppUtils.logException(ex, false);
                    }
                }
            });

            // The holder is stored as the tag so recycled rows reuse it along with the listeners
            // above.
            convertView.setTag(holder);
        }
        else
        {
            // holder already exists
            holder = (SavedItemViewHolder)convertView.getTag();
        }

        // get the item to be displayed
        final SavedItem item = this.getItem(position);

        // update name
        holder.nameView.setText(item.title);

        // update position
        holder.position = position;

        final ImageView photoView = holder.photoView;

        // Rows without an image URL hide the photo with GONE.
        if (!AppUtils.isBlank(item.imageUrl))
        {
            photoView.setVisibility(View.VISIBLE);
            this.activity.getComponentHelper().displayDefault(item.imageUrl, photoView,
                    this.activity.getApplicationContext(), true, false, item.isLocal, true);
        }
        else
        {
            photoView.setVisibility(View.GONE);
        }

        // Both buttons are hidden first so a recycled row never keeps a stale button; exactly one
        // of them is shown again below.
        holder.shareButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);

        // Only the selected row shows delete. Every other row shows share, even while in selection
        // mode.
        if (this.activity.inSelectionMode && this.getItemId(position) == this.activity.selectedItemId)
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.shareButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    final SavedItemsActivity activity;
}
