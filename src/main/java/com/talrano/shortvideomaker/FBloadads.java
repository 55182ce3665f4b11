/*
 * Does no ad work: loadintertialads calls the callback on the caller's thread before it returns,
 * and a null callback throws NullPointerException.
 */
package com.talrano.shortvideomaker;

import android.app.Activity;

/**
 * Stand-in for the interstitial-ad service, which is not rebuilt here: it shows no ad and runs the
 * callback at once.
 */
public class FBloadads {
    private static final FBloadads instance = new FBloadads();

    public interface MyCallback1 {
        void callbackCall1();
    }

    public static FBloadads getInstance() {
        return instance;
    }

    public void loadintertialads(Activity activity, MyCallback1 callback) {
        callback.callbackCall1();
    }
}
