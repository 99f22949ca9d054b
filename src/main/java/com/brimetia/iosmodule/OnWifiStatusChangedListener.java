/*
 * Callback contract for wifi status codes and for connection events.
 */
package com.brimetia.iosmodule;

public interface OnWifiStatusChangedListener {
    void onStatusChanged(int status);
    
    void onConnected(boolean isWifi);
}
