/*
 * Maps a Parse error code, plus the server's message for code 142, to a string resource id to show
 * the user.
 */
package com.norvatra.spike.app.cloud;

import com.norvatra.spike.app.R;
import com.parse.ParseException;

public enum  ParseErrorMessage {
    USERNAME_TAKEN(R.string.parse_error_username_taken),
    INVALID_SESSION_TOKEN(R.string.parse_error_invalid_session_token),
    UNKNOWN(R.string.parse_error_unknown);

    // error returned by the ikeweb server
    private final static String IKEWEB_ERROR_USER_EXISTS = "user_exists";

    ParseErrorMessage(int messageResId){
        this.messageResId = messageResId;
    }
    private int messageResId;

    public int getResId(){
        return messageResId;
    }

    public static ParseErrorMessage getErrorForCodeOrMessage(int errorCode, String errorMessage){
        switch (errorCode){
            case 142:
                // ikeweb error code
                if(errorMessage.equals(IKEWEB_ERROR_USER_EXISTS)){
                    return USERNAME_TAKEN;
                }
                break;
            case ParseException.INVALID_SESSION_TOKEN:
                // user session no longer valid
                return INVALID_SESSION_TOKEN;
        }
        // Every other code ends as UNKNOWN.
        return UNKNOWN;
    }
}
