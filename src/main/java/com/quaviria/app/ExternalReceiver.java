/*
 * Receives a broadcast, logs that it arrived, and passes the intent's extras with the context to
 * MessageReceivingService.saveToLog.
 */
package com.quaviria.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ExternalReceiver extends BroadcastReceiver
{

	public ExternalReceiver(){

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ExternalReceiver create!", "onReceive");
		if(intent != null)
		{  
			// getExtras gives null when the intent carries no extras, so saveToLog can receive
			// null.
			final Bundle extras = intent.getExtras();
			MessageReceivingService.saveToLog(extras,context);
		}
	}
}
