// Stand-in for an analytics library's tracker (not served): it keeps the screen name and only
// logs each hit.
package com.b.a.a.b;

import android.util.Log;

import java.util.Map;

public class g {

    private String screenName;

    /**
     * Sets the screen name sent with the next hits.
     */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends a hit; here it is only logged.
     */
    public void a(Map<String, String> hit) {
        Log.i("Tracker", screenName + " " + hit);
    }
}
