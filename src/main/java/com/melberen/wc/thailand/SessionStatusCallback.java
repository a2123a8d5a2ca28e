/*
 * Relays Facebook session changes to native code, reporting false when the session closes or login
 * fails and true when it opens.
 */
package com.melberen.wc.thailand;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state ==SessionState.CLOSED_LOGIN_FAILED||state==SessionState.CLOSED) {
			// Login failed or session closed: drop the cached token and report failure
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
			WorldCupFBLogin.nativeLoginCallBack(false);
		} else if (session.isOpened()) {
			WorldCupFBLogin.nativeLoginCallBack(true);
		}
	}

}
