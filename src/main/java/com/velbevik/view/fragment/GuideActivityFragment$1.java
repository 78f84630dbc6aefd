/*
 * Checks, when the augmented-reality button asks, whether camera and fine-location permissions are
 * held, and on Android 6.0 and later requests both together when either is missing. Only when no
 * request was made does it go on to ask the host activity whether GPS is enabled, posting an error
 * string if it is not. isChecked returns false on every path.
 */
package com.velbevik.view.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.depaso.euskadiguide.R;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.Checkable;

final class GuideActivityFragment$1
  implements Checkable
{
  /**
   * Owning fragment; its activity is cast to AbstractMtripActivity, so the fragment must be
   * attached to one when isChecked runs.
   */
  final GuideActivityFragment fragment;

  GuideActivityFragment$1(GuideActivityFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final boolean isChecked()
  {

    AbstractMtripActivity activity = (AbstractMtripActivity) this.fragment.getActivity();

    // 1140: camera/location permissions were requested, 1147: already granted
    int permissionState;

    // Runtime permission checks exist only from API 23, so on older devices the permissions count
    // as granted and the flow falls through to the GPS check.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && ( (activity.checkSelfPermission(Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED ) || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
              != PackageManager.PERMISSION_GRANTED))
    {
          String[] per = new String[2];
          per[0] =  Manifest.permission.CAMERA;
          per[1] = Manifest.permission.ACCESS_FINE_LOCATION;
          activity.requestPermissions(per, 54);
          permissionState = 1140;
    }
    else
    {
      permissionState = 1147;
    }

      switch (permissionState) {
          case 1140:
          case 1149:
              break;

          default:
              if(! ((AbstractMtripActivity) this.fragment.getActivity()).checkGpsEnabled()){
                  ((AbstractMtripActivity) this.fragment.getActivity()).sendErrorMessage(R.string.We_re_sorry_but_the_Augmented_Reality_feature_is_not_available_as_your_device_does_not_have_GPS_and_or_a_Compass__);
              }
              break;
      }
      return false;
    }
  }
