package com.brimetia.iosmodule.utils;

import com.brimetia.iosmodule.R;

public class Common {
    /**
     * The carrier name string for an MCC+MNC code, e.g. 46000 gives China Mobile; codes of other
     * carriers give the plain "Carrier".
     */
    public static int getOperatorName(int mccmnc) {
        switch (mccmnc) {
            case 46000:
            case 46002:
            case 46004:
            case 46007:
            case 46008:
                return R.string.ios_ch_mobile;
            case 46001:
            case 46006:
            case 46009:
                return R.string.ios_ch_unicom;
            case 46003:
            case 46005:
            case 46011:
                return R.string.ios_ch_telecom;
            default:
                return com.privirix.notification.R.string.ios_carrier;
        }
    }
}
