/*
 * Callback that reports Bluetooth connection changes as one of the four int states.
 */
package com.brimetia.iosmodule;

public interface IBlueToothStateListener {
	
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;
	
	void onBlueToothStateChanged(int state);

}
