/*
 * Static helpers for cloud work: a shared capture list used to hand a selection from one screen to
 * the next, a login check, a connectivity check and a network-error dialog.
 */
package com.norvatra.spike.app.cloud;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.cloud.fragments.NetworkAlertDialogFragment;
import com.parse.ParseUser;

import java.util.ArrayList;

public class Cloud{
    public static ArrayList<SpikeCaptureEntity> SpikeCaptureEntityList;

    public static boolean loggedIn(Context context){
        // True whenever Parse holds a current user.
        return ParseUser.getCurrentUser() != null;
    }

    public static boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // Scans every network and returns true on the first one in CONNECTED state; a missing
            // service, a null array or no connected network gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
        }
        return false;
    }

    public static void showNetworkDialog(Context context) {
        // context must be an Activity, or this cast throws.
        Activity parentActivity = (Activity) context;
        FragmentManager fm = parentActivity.getFragmentManager();
        if (fm != null) {
            NetworkAlertDialogFragment dialog = new NetworkAlertDialogFragment();
            dialog.show(parentActivity.getFragmentManager(),
                    "networkAlertDialogTag");
        }
    }
}
