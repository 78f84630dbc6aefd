/*
 * Builds an alert dialog around a list whose adapter a subclass supplies. When the user picks an
 * item, it reports the item's id and the subclass's request code to the parent fragment if that
 * implements ItemSelectListener, otherwise to the activity if it does. onCreateDialog creates the
 * adapter and stores it in the shared adapter field. onActivityCreated then reads that same field:
 * when it holds exactly one row, it reports row 0 and dismisses without waiting for a tap.
 * Otherwise a tap in onItemClick reports the row and dismisses.
 */
package com.velbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

/**
 * BaseListDialogFragment.java
 * <p>
 * Base class for dialog lists
 * </p>
 */
public abstract class BaseListDialogFragment<T extends BaseAdapter>
    extends BaseAlertDialogFragment implements AdapterView.OnItemClickListener
{
    /**
     * Called once per onCreateDialog. It may return null, in which case the list is shown with no
     * adapter and no automatic selection happens.
     */
    protected abstract T createAdapter();
    
    /**
     * Passed back unchanged as the first argument of onItemSelected so the listener can tell which
     * dialog the id came from.
     */
    protected abstract int getRequestCode();
    
    /**
     * The layout must contain a ListView with id listView, which onCreateDialog looks up by that
     * id.
     */
    protected int getLayoutResId() {
    	return R.layout.list_view_v3;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        final LayoutInflater inflater = (LayoutInflater)builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the builder's themed context and no parent, so the dialog style applies to
        // the list contents.
        final View dialogView = inflater.inflate(getLayoutResId(), null);
        
        final ListView listView = (ListView)dialogView.findViewById(R.id.listView);

        adapter = createAdapter();
        
        // Null or multi-row adapters are wired to the list. Exactly one row hides the content so
        // nothing shows before onActivityCreated picks it; for example a count of 1 takes the else
        // branch, while a count of 0 or 3 takes this one.
        if (adapter == null || adapter.getCount() != 1)
        {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        else
        {
            // a single option is selected automatically in onActivityCreated()
            dialogView.setVisibility(View.INVISIBLE);
        }
        
        final AlertDialog dialog =
                builder
                .setView(dialogView)
                .create();
        
        // Defers the onDialogShown call until the dialog is actually displayed, passing the
        // created dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface arg0)
            {
                BaseListDialogFragment.this.onDialogShown(dialog);
            }
        });
        
        return dialog;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // skip next screen if only one option
        if (adapter != null && adapter.getCount() == 1)
        {
            if (getParentFragment() instanceof ItemSelectListener)
            {
                ((ItemSelectListener)getParentFragment()).onItemSelected(getRequestCode(), (int)adapter.getItemId(0));
            }
            else if (getActivity() instanceof ItemSelectListener)
            {
                ((ItemSelectListener)getActivity()).onItemSelected(getRequestCode(), (int)adapter.getItemId(0));
            }
            
            // Dismisses even when no listener was found, so a single option never leaves a blank
            // dialog open.
            dismiss();
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Drops the adapter reference on destroy; refreshList does nothing from then on.
        if (adapter != null)
        {
            adapter = null;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The parent fragment takes priority over the activity. If neither implements
        // ItemSelectListener, the tap only dismisses the dialog. The long id is narrowed to int.
        if (getParentFragment() instanceof ItemSelectListener)
        {
            ((ItemSelectListener)getParentFragment()).onItemSelected(getRequestCode(), (int)id);
        }
        else if (getActivity() instanceof ItemSelectListener)
        {
            ((ItemSelectListener)getActivity()).onItemSelected(getRequestCode(), (int)id);
        }
        
        dismiss();
    }
    
    /**
     * Notifies the adapter that it's data has changed and the listView
     * needs to be refreshed
     */
    public final void refreshList()
    {
        // Does nothing before onCreateDialog or after onDestroy, when adapter is null.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Set in onCreateDialog, read by onActivityCreated, refreshList and the click path, and
     * cleared in onDestroy.
     */
    protected T adapter;
}
