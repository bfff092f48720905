/*
 * Logs every Parse exception with its code and message and, for an invalid session token, logs the
 * current user out in the background.
 */
package com.norvatra.spike.app.cloud;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseUser;

public class ParseExceptionHelper {
    private final static String TAG = ParseExceptionHelper.class.getSimpleName();

    public static void handleException(ParseException parseException){
        Log.e(TAG, String.format("Received Parse Exception (%d): %s", parseException.getCode(), parseException.getLocalizedMessage()));
        // Every other code is only logged.
        switch (parseException.getCode()){
            case ParseException.INVALID_SESSION_TOKEN:
                invalidateUser();
                break;

        }
    }

    private static void invalidateUser(){
        // invalidates the current user's session token.
        ParseUser.logOutInBackground();
    }
}
