/*
 * Holds integer identifiers for dialog buttons, from cancel as 0 to delete as 3, so callers can
 * tell which button was chosen.
 */
package com.brimetia.iosmodule;

/**
 * Dialog utils.
 */
public class IosmoduleDialogUtil {
    private static final String TAG = "IosmoduleDialogUtil";

    // button id
    public static final int ID_CANCEL = 0;
    public static final int ID_OK = 1;
    public static final int ID_DOWNLOAD = 2;
    public static final int ID_DELETE = 3;
}
