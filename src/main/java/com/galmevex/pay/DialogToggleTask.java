/*
 * Shows the shared progress dialog while Client.processing is true, otherwise dismisses it.
 */
package com.galmevex.pay;

class DialogToggleTask implements Runnable {
	public void run() {
		if (Client.processing)
			Client.progressDialog.show();
		else
			Client.progressDialog.dismiss();
	}
}
