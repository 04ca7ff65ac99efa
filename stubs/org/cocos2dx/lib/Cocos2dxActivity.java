/*
 * Stand-in for the game engine's activity (Cocos2d-x): the app's launcher activity, which on
 * create becomes the context and the activity that the engine hands to the kits. It draws nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.sActivity = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
