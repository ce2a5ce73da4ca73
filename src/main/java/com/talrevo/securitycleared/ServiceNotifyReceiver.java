/*
 * Starts ServiceJobNotify with the application context whenever any broadcast reaches it, without
 * checking the intent's action.
 */
package com.talrevo.securitycleared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context.getApplicationContext(), ServiceJobNotify.class));
	}

}
