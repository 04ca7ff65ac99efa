/*
 * Stand-in for the game engine's helper (Cocos2d-x): gives the running engine activity and the
 * app's package name.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getCocos2dxPackageName() {
        return sActivity.getPackageName();
    }
}
