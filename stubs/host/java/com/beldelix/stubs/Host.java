// Stand-in for the Android system around the app under Robolectric, which is the app's host here:
// like Android, Robolectric only records what startService and startActivity ask for, so this class
// builds the service or activity named in each recorded intent, drives the main looper, and keeps
// every started intent so a run or a test can see what the app asked for.
package com.beldelix.stubs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public interface Condition {
        boolean holds();
    }

    /** Every intent the app asked to start, in order, including those meant for other apps. */
    public final List<Intent> started = new ArrayList<Intent>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private ActivityController<? extends Activity> foreground;
    private int startId;

    /** Starts the app from its launcher entry, as the home screen does. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity foreground() {
        return foreground == null ? null : foreground.get();
    }

    /** Runs what is due on the main looper and hands on what the app asked for. */
    public Activity step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = application.getNextStartedActivity()) != null) {
            started.add(intent);
            if (intent.getComponent() != null) {
                start(intent);
            }
        }
        if (foreground != null && foreground.get().isFinishing()) {
            foreground.pause().stop().destroy();
        }
        return foreground();
    }

    /** Lets the app's clock run on by the given time, running what falls due. */
    public Activity advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return step();
    }

    /** Steps, letting the app's own threads run in between, until the condition holds. */
    public boolean runUntil(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** The dialog fragment of that class the foreground activity shows, or null. */
    public <T extends DialogFragment> T dialog(Class<T> type) {
        Activity activity = foreground();
        if (activity != null) {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing()) {
                    return type.cast(fragment);
                }
            }
        }
        return null;
    }

    /** Ends the run as the system does when the app is closed. */
    public void close() {
        if (foreground != null && !foreground.get().isDestroyed()) {
            foreground.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        if (foreground != null && !foreground.get().isDestroyed()) {
            if (foreground.get().isFinishing()) {
                foreground.pause().stop().destroy();
            } else {
                foreground.pause().stop();
            }
        }
        foreground = Robolectric.buildActivity((Class<? extends Activity>) load(intent), intent).setup();
        return foreground.get();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) load(intent), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
