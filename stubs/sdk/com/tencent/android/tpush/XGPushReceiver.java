/*
 * Stand-in for the Tencent XG push SDK's XGPushReceiver: the SDK's own receiver, which the app
 * enables at run time and the manifest declares without intent filters. A push or feedback
 * broadcast addressed to it is handed on to the app's receivers for that action (the app's
 * XGPushBaseReceiver subclass), as the SDK does with what its service receives.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XGPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null)
			return;
		String action = intent.getAction();
		if (!XGPushBaseReceiver.ACTION_PUSH_MESSAGE.equals(action) && !XGPushBaseReceiver.ACTION_FEEDBACK.equals(action))
			return;
		Intent out = new Intent(intent);
		out.setComponent(null);
		out.setPackage(context.getPackageName());
		context.sendBroadcast(out);
	}
}
