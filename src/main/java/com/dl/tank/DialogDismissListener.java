/*
 * Dialog button handler that, on any button, asks PayActivity to reset its state with a delay
 * argument of 16.
 */
package com.dl.tank;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final PayActivity activity;
	DialogDismissListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetAfterDelay(16);
	}
}
