/*
 * Shows a rating prompt with three choices and records the answer in app preferences under voted,
 * remind-later, don't-ask-again and counter keys. Rating opens the store page for this package
 * when a network is available. Remind-later flags a future reminder. Don't-ask-again opens an
 * e-mail composer prefilled with device and app details. The hosting activity must be an
 * AbstractMtripActivity, which receives Rating_request analytics events, and every choice
 * dismisses the dialog.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RateDialogFragment extends BaseDialogFragment2 {
    /**
     * Any dialog already registered under this class's tag is removed in its own committed
     * transaction before show adds the new instance, keeping one rate dialog under that tag.
     */
    public static RateDialogFragment showRateDialog(FragmentManager fragmentManager) {
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        Fragment findFragmentByTag = fragmentManager.findFragmentByTag(RateDialogFragment.class.toString());
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        beginTransaction.commit();
        RateDialogFragment rateDialogFragment = new RateDialogFragment();
        rateDialogFragment.show(fragmentManager, RateDialogFragment.class.toString());
        return rateDialogFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.rate_mtrip_guide_activity, container);
        inflate.findViewById(R.id.yesRateItBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
                // The voted flag and the counter reset are written even when offline, while
                // DONT_ASK_AGAIN and the analytics event only follow a passing network check.
                appPreferences.setBoolPref("ALREADY_VOTED", true);
                appPreferences.setBoolPref("REMIND_ME_LATER", false);
                appPreferences.setIntPref("COUNTER", 0);
                if (((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
                    appPreferences.setBoolPref("DONT_ASK_AGAIN", true);
                    ((AbstractMtripActivity) getActivity()).validateSimple("Rating_request", "Rating_YES", "");
                    ActivityNavigator.getInstance();
                    ActivityNavigator.openExternalUrlFromActivity("market://details?id=" + getActivity().getPackageName(), (AbstractMtripActivity) getActivity());
                }
                RateDialogFragment.this.dismiss();
            }
        });
        inflate.findViewById(R.id.remindMeLaterBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                ((AbstractMtripActivity) getActivity()).validateSimple("Rating_request", "Rating_MAYBE", "");
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
                // Only the reminder flag and the counter change; the voted and don't-ask flags
                // keep their values.
                appPreferences.setBoolPref("REMIND_ME_LATER", true);
                appPreferences.setIntPref("COUNTER", 0);
                RateDialogFragment.this.dismiss();
            }
        });
        inflate.findViewById(R.id.dontAskAgainBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
                ((AbstractMtripActivity) getActivity()).validateSimple("Rating_request", "Rating_NO", "");
                // Only DONT_ASK_AGAIN is set; REMIND_ME_LATER and COUNTER keep their current
                // values.
                appPreferences.setBoolPref("DONT_ASK_AGAIN", true);
                ActivityNavigator.getInstance();
                Context activity = getActivity();
                Context applicationContext = activity.getApplicationContext();
                // Feedback e-mail carrying device and application details
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@travelguide.example", null));
                String guide = applicationContext.getString(R.string.Guide);
                // Runs before SessionUtils.getName, whose result is appended to the subject after
                // the guide name.
                SessionUtils.ensureSession(applicationContext);
                intent.putExtra("android.intent.extra.SUBJECT", guide + " " + SessionUtils.getName());
                String str = "  \n\n\n\n";
                String str2 = (str + "\nMy devices information : \n ") + "\nSystem version : " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                String str3 = (str2 + "\nAndroid version : " + Build.VERSION.SDK_INT) + "\nDevice info : " + Build.DEVICE + "/" + Build.MODEL + " (" + Build.PRODUCT + ")";
                String str4 = (str3 + "\n\nApplication info : \n") + "\nVersion : " + applicationContext.getString(R.string.userDisplayedVersion);
                // One formatter renders both the local time and the GMT time from
                // Utils.getCurrentGmtDate, using the device's default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
                String str5 = (str4 + "\nDate : " + simpleDateFormat.format(Calendar.getInstance().getTime())) + "\nDate (GMT) : " + simpleDateFormat.format(Utils.getCurrentGmtDate());
                // The leading blank lines put the device report below an empty area where the user
                // writes a message.
                intent.putExtra("android.intent.extra.TEXT", "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + str5);
                activity.startActivity(intent);
                RateDialogFragment.this.dismiss();
            }
        });
        return inflate;
    }
}
