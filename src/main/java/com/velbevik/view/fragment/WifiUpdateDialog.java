package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Show a dialog to update downloads when phone is connected to a Wifi network.
 */
public class WifiUpdateDialog extends BaseAlertDialogFragment
{
	/**
	 * Show the WiFi update dialog
	 *
	 * @param manager FragmentManager
	 */
	public static WifiUpdateDialog showUpdateDialog(FragmentManager manager)
	{
        // force single occurrence
        String tag = WifiUpdateDialog.class.toString();
        removeExisting(manager, tag);

        WifiUpdateDialog dialogFragment = new WifiUpdateDialog();
        Bundle args = new Bundle();
        args.putInt("facebook-session", 0);

		dialogFragment.setArguments(args);
        dialogFragment.show(manager, tag);

        return dialogFragment;
	}

    /**
     * Called when the dialog fragment is first created
     *
     * @param savedInstanceState Reference to a Bundle object that is passed into the onCreate() method of every Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppPreferences prefs = AppPreferences.getInstance(getActivity()
                .getApplicationContext());
        long to = System.currentTimeMillis();
        // Register last time we asked
        SessionUtils.ensureSession(getActivity().getApplicationContext());
        prefs.setLongPref("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getCurrentId(), to);
        
    
    }
    
    /**
     * Reset the last display time when the dialog is cancelled
     * 
     * @param dialog Cancelled dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
        
        AppPreferences prefs = AppPreferences.getInstance(getActivity()
                .getApplicationContext());
        SessionUtils.ensureSession(getActivity().getApplicationContext());
        prefs.setLongPref("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getCurrentId(), -1L);
        
    };
    
    /**
     * Return the created dialog
     * @return Dialog
     */
    @Override
    public final android.support.v7.app.AlertDialog onCreateDialog()
    {        // set the layout
    	final LayoutInflater inflater = getActivity().getLayoutInflater();
        View customTitleView = inflater.inflate(R.layout.alert_update_mtrip_guide_activity, null);

        // Fill days count
        final TextView daysTV = (TextView) customTitleView.findViewById(R.id.itemToBeShareTV);
        daysTV.setText("" + Math.max(1, (int) Utils.daysBetween(GuideUtils.getDownloadTime(getContext()), System.currentTimeMillis())));
        
        
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);

        builder.setCustomTitle(customTitleView);

        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                ActivityHelper.checkConnectionAndUpdate((AbstractMtripActivity) getActivity());
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.Later, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                    dismiss();
            }
        });
        
        builder.setMessage(R.string.You_are_connected_to_a_WiFi_network___Would_you_like_to_download_the_free_updates__);

        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() { 
            @Override 
            public void onShow(DialogInterface dialog) { 
                    // update layout
            	WifiUpdateDialog.this.onDialogShown(alertDialog);
            } 
        }); 

        return alertDialog;
    	
    }
}
