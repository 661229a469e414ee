/* Stand-in for ShareSDK / MobSDK (not served by any registry): sharing does nothing but report back. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    /** The context given to init; nothing in the app calls init, so it stays null. */
    public static Context getContext() {
        return context;
    }
}
