/*
 * Location button fragment that starts location lookups through a host and shows progress by
 * blinking its icon. The host is the parent fragment if it implements LocationCallback, otherwise
 * the activity if it does, otherwise none. checkLocationSettings asks the activity for location
 * permission, offers the system location settings when location is off, and otherwise starts the
 * host's locator with locationListener. That listener sends message 11 or 10 to GpsHandler and
 * passes locations on to the host. Tapping the view refreshes a running locator or runs the
 * settings check again, and onDestroy stops the blinker and drops the handler and icon, so later
 * callbacks do nothing.
 */
package com.velbevik.view.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.util.AppUtils;
import com.velbevik.util.RepeatingTask;
import com.velbevik.view.AbstractMtripActivity;

public class WaitingGPSFragment extends BaseFragment implements ItemActionListener {
    /**
     * Cleared on every tap and set again only when a tap refreshes a running locator.
     */
    boolean centerRequested;
    GpsHandler handler;
    private TextView locationIcon;
    private RepeatingTask blinker;
    /**
     * Records whether the blinker was last started; checkLocationSettings checks it so that a
     * second lookup is not started.
     */
    private boolean locating;
    /**
     * This listener type comes from the location package and is a different type from the
     * same-named LocationCallback host interface used without qualification below.
     */
    final com.velbevik.location.LocationCallback locationListener;

    public WaitingGPSFragment() {
        this.handler = new GpsHandler(this);
        this.centerRequested = true;
        this.locating = false;
        this.blinker = new RepeatingTask(new Runnable() {
            // Alternates on each run, starting with false, so the first run shows the idle icon
            // and the next run shows the active icon.
            boolean blinkOn = false;

            @Override
            public final void run() {
                // Once the activity is finishing, the icon and the toggle are left as they are.
                if(!WaitingGPSFragment.this.getActivity().isFinishing()) {
                    if(this.blinkOn) {
                        WaitingGPSFragment.this.showActiveIcon();
                    } else {
                        WaitingGPSFragment.this.showIdleIcon();
                    }

                    this.blinkOn = !this.blinkOn;
                }

            }
        });
        this.locationListener = new com.velbevik.location.LocationCallback() {
            @Override
            public final void onLocation(Location location) {
                final FragmentActivity activity = WaitingGPSFragment.this.getActivity();
                if(activity != null && !activity.isFinishing()) {
                    // A non-null location sends message 11 and is passed to the host; a null
                    // location sends message 10, as onError does. The null checks on handler cover
                    // callbacks that arrive after onDestroy has cleared it.
                    if(location != null) {
                        if(WaitingGPSFragment.this.handler != null) {
                            WaitingGPSFragment.this.handler.sendEmptyMessage(11);
                        }

                        // Uses the same lookup order as getHost: the parent fragment first, then
                        // the activity.
                        if(WaitingGPSFragment.this.getParentFragment() instanceof LocationCallback) {
                            LocationCallback locationHost = (LocationCallback)WaitingGPSFragment.this.getParentFragment();
                            locationHost.onLocationUpdate(location);
                        } else if(activity instanceof LocationCallback) {
                            LocationCallback locationHost = (LocationCallback)activity;
                            locationHost.onLocationUpdate(location);
                        }
                    } else if(WaitingGPSFragment.this.handler != null) {
                        WaitingGPSFragment.this.handler.sendEmptyMessage(10);
                    }

                }
            }

            @Override
            public final void onSearching() {
                WaitingGPSFragment.this.setLocating(true);
            }

            @Override
            public final void onError() {
                if(WaitingGPSFragment.this.handler != null) {
                    WaitingGPSFragment.this.handler.sendEmptyMessage(10);
                }

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 115 is the request code onItemUpdate uses when it opens the location settings, so
        // returning from that screen runs the check again.
        if(requestCode == 115) {
            this.checkLocationSettings();
        }

    }

    final void checkLocationSettings() {
        // The activity returns a status code. For 1140 nothing happens, 1149 shows a dialog asking
        // the user to turn on location under the app's permissions, and any other value goes on to
        // check whether location is enabled.
        switch(((AbstractMtripActivity) this.getActivity()).requestLocationPermission(true, 51)) {
        case 1140:
            break;
        case 1149:
            ActivityNavigator.getInstance();
            ActivityNavigator.showChoiceDialogWithTag(this.getActivity().getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, new Object[]{this.getString(R.string.app_icone_name)}), 1445, null);
            break;
        default:
            if(!AppUtils.isLocationEnabled(this.getActivity().getApplicationContext())) {
                ActivityNavigator.getInstance();
                // The message's resource id is also passed as the dialog's item id, which
                // onItemUpdate compares against to open the location settings.
                ActivityNavigator.showChoiceDialogWithTag(this.getChildFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_, null);
            } else if(!this.locating) {
                LocationCallback locationHost = this.getHost();
                if(locationHost != null) {
                    locationHost.getLocator().startLocation((AbstractMtripActivity)this.getActivity(), this.locationListener, locationHost.isActive(), true);
                }
            }
            break;
        }

    }

    /**
     * Callers must handle a null result, which occurs when neither the parent fragment nor the
     * activity implements LocationCallback.
     */
    final LocationCallback getHost() {
        return this.getParentFragment() instanceof LocationCallback ? (LocationCallback)this.getParentFragment() : (this.getActivity() instanceof LocationCallback ? (LocationCallback)this.getActivity() : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(this.getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.locationIcon = (TextView)view.findViewById(R.id.centerInUserPosisionIV);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each tap clears centerRequested and notifies the host. If the host's locator is
                // then running, it is refreshed and message 10 is sent; otherwise the full
                // permission and settings check runs.
                WaitingGPSFragment.this.centerRequested = false;
                LocationCallback host = WaitingGPSFragment.this.getHost();
                if(host != null) {
                    host.onLocationStop();
                }

                if(host != null && host.getLocator().isRunning()) {
                    WaitingGPSFragment.this.centerRequested = true;
                    host.getLocator().refresh();
                    if(WaitingGPSFragment.this.handler != null) {
                        WaitingGPSFragment.this.handler.sendEmptyMessage(10);
                    }
                } else {
                    WaitingGPSFragment.this.checkLocationSettings();
                }

            }
        });
        // When a last location is cached, the fragment starts idle; this also stops the blinker
        // and clears locating.
        if(LastLocationCache.getInstance().getLastLocation() != null) {
            this.setLocating(false);
            this.showIdleIcon();
        }

    }

    protected int getLayoutResId() {
        return R.layout.gps_waiting_navigation;
    }

    public final void setLocating(boolean locating) {
        // Does nothing once onDestroy has set blinker to null, so late callbacks such as
        // onSearching cannot restart it. In that case the locating flag is also left unchanged.
        if (blinker != null) {
            this.locating = locating;
            if (!locating) {
                this.blinker.stop();
            } else {
                this.blinker.start();
            }
        }
    }

    public final void showIdleIcon() {
        if(this.locationIcon != null) {
            // The icon is drawn as text, so switching between the idle and active states only
            // swaps this string.
            this.locationIcon.setText("\u00c8");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.blinker != null) {
            this.blinker.stop();
        }

        // The fields are cleared after the blinker is stopped, so callbacks that arrive later find
        // null and skip their work.
        this.blinker = null;
        this.locationIcon = null;
        this.handler = null;
    }

    public final void showActiveIcon() {
        if(this.locationIcon != null) {
            this.locationIcon.setText("\u00cd");
        }

    }

    @Override
    public final void onItemAction(int itemId, String tag) {
    }

    @Override
    public final void onItemUpdate(int itemId, String tag) {
        // Responds only to the dialog shown when location is off, opening the system location
        // settings with request code 115, which onActivityResult watches for.
        if(itemId == R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_) {
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            this.startActivityForResult(intent, 115);
        }

    }

    @Override
    public final void onItemRemoved(int itemId) {
    }

}
