// Stand-in for loading the engine's native library when the Unity host activity starts under
// Robolectric: NativeActivity.onCreate casts the class loader to BaseDexClassLoader and loads the
// library, which cannot happen on the JVM, so only Activity.onCreate runs. NativeActivity's other
// callbacks pass the (zero) native handle to native methods, which Robolectric leaves as no-ops,
// so they are not shadowed.
package com.unity3d.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadow of NativeActivity; registered in robolectric.properties.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity realActivity;

    /**
     * Skips the native window, input queue and library set-up and runs Activity.onCreate only.
     */
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    /**
     * Reaches Activity's own onCreate, past any shadow.
     */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
