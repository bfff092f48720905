package com.norvatra.spike.app.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast helpers.
 */
public class ToastHelper {

    /**
     * Centres the text of a toast. Text toasts have no view from Android 11 on, and then the
     * toast is left as it is.
     */
    public static void tryToCenterToastMessage(Toast toast) {
        View view = toast.getView();
        if (view == null) {
            return;
        }
        TextView message = (TextView) view.findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(Gravity.CENTER);
        }
    }
}
