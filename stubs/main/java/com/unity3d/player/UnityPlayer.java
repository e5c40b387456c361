// Stand-in for Unity's UnityPlayer view: only the members this app calls. No engine runs; calls
// are logged under the tag "Unity" so they can be observed.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Player view that the activity hosts its book UI in.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    /**
     * Empty, so every setting the app reads falls back to the app's default.
     */
    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged(" + newConfig + ")");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    /**
     * Returns false: no engine takes the event.
     */
    public boolean injectEvent(KeyEvent event) {
        Log.d(TAG, "injectEvent(" + event + ")");
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.d(TAG, "injectEvent(" + event + ")");
        return false;
    }

    /**
     * Calls method on the engine's game object named object with argument; here it is only logged.
     */
    public static void UnitySendMessage(String object, String method, String argument) {
        Log.d(TAG, object + "." + method + "(" + argument + ")");
    }
}
