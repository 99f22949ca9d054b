/*
 * Activity whose creation only runs the base onCreate, setting no layout.
 */
package com.privirix.notification;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
