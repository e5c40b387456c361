package com.beldelix.lol3dbook;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.beldelix.adsprovider.controllers.AmazonAdController;
import com.beldelix.adsprovider.controllers.ApplovinController;
import com.beldelix.adsprovider.controllers.BeldelixController;
import com.beldelix.adsprovider.controllers.ChartBoostController;
import com.beldelix.adsprovider.controllers.FacebookAdController;
import com.beldelix.adsprovider.controllers.InmobiController;
import com.beldelix.lol3dbook.data.model.BookInterface;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.stubs.Host;
import com.beldelix.stubs.UpdateServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app as users start it, from its launcher entry, against the update-server
 * stand-in serving the sample book.
 */
public class AppRun {
    public static final File SAMPLE_BOOK = new File("stubs/book");
    public static final File BUNDLED_AD_CONFIG = new File("src/main/assets/config.json");
    public static final long TIMEOUT_MILLIS = 30000;

    public final Host host = new Host();
    public UpdateServer server;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The ad provider controllers are process-wide singletons, and a load left pending by an earlier
     * run would keep one from loading again: gives the next run new ones.
     */
    public static void newAdControllers() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{AmazonAdController.class, ApplovinController.class, BeldelixController.class,
                ChartBoostController.class, FacebookAdController.class, InmobiController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Leaves the sample book installed as the given version, as a finished update does. */
    public static void install(int version) throws IOException {
        File bookDir = BookUtils.getBookDir(context());
        try (Stream<Path> files = Files.walk(SAMPLE_BOOK.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = bookDir.toPath().resolve(SAMPLE_BOOK.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        BookUtils.setBookVersion(context(), version);
    }

    /** Serves the sample book as the newest version and the given ad config, reached through the proxy. */
    public UpdateServer serve(int version, String[] deletionList, File adConfig) throws IOException {
        server = new UpdateServer(SAMPLE_BOOK, version, deletionList, adConfig);
        server.start();
        server.setAsHttpProxy();
        return server;
    }

    public Activity launch() {
        return host.launch();
    }

    /** Steps the app until the given activity is in front, failing after the time-out. */
    public <T extends Activity> T waitFor(final Class<T> type) throws InterruptedException {
        assertTrue("expected " + type.getSimpleName() + " in front", host.runUntil(new Host.Condition() {
            @Override
            public boolean holds() {
                return type.isInstance(host.foreground());
            }
        }, TIMEOUT_MILLIS));
        return type.cast(host.foreground());
    }

    /** Installs the sample book at the server's newest version and starts the app into the book. */
    public ChampionModelActivity openBook(File adConfig) throws IOException, InterruptedException {
        install(1);
        serve(1, new String[0], adConfig);
        launch();
        ChampionModelActivity book = waitFor(ChampionModelActivity.class);
        host.step();
        return book;
    }

    /** Calls showHero as a page script does, through a page's "Android" object. */
    public void showHero(ChampionModelActivity book, String scene) {
        ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
        ((BookInterface) shadowOf((WebView) pager.getChildAt(0)).getJavascriptInterface("Android")).showHero(scene);
        host.step();
    }

    public void close() {
        host.close();
        if (server != null) {
            server.clearHttpProxy();
            server.stop();
        }
    }
}
