// Stand-in for the ad-report SDK (an ad service, not rebuilt here): it logs each purchase report
// it is given under the tag "LanveriaADUtil" instead of sending it.
package com.lanveria.admobile.util;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class LanveriaADUtil {
    public static void pay(Activity activity, Map<String, String> params) {
        Log.i("LanveriaADUtil", "pay " + new TreeMap<String, String>(params));
    }
}
