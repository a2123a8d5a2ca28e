/*
 * Opens a Facebook session from the running Cocos2d-x activity. The call is posted to that
 * activity's UI thread, and a SessionStatusCallback receives the state changes;
 * nativeLoginCallBack is implemented in native code.
 */
package com.melberen.wc.thailand;

import com.facebook.Session;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WorldCupFBLogin {
    public static void login() {
        // Throws ClassCastException if the engine's current context is not a worldcup activity.
        final worldcup activity = ((worldcup) Cocos2dxActivity.getContext());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session.openActiveSession(activity, true, new SessionStatusCallback());
            }
        });
    }

    public static native void nativeLoginCallBack(boolean success);
}
