/*
 * The game's main activity. Loading the class loads the native library "game", and onCreate starts
 * Umeng game analytics after the superclass setup. Every activity result is also passed to the
 * active Facebook session, so a login opened through Session.openActiveSession can finish.
 */
package com.melberen.wc.thailand;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class worldcup extends Cocos2dxActivity {
    static {
        System.loadLibrary("game");
    }

    public HashMap<String, String> adrpt_params = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMGameAgent.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        // With no active session, the result goes only to the superclass.
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
