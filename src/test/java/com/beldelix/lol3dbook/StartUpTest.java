/*
 * Tests for the start from the launcher, which checks the book version with a server, offers new
 * content, downloads and unpacks it, and then opens the book or shows the no-content dialog. Most
 * tests use the server set up by AppRun.serve; the rest start their own HttpServer and route the
 * app's HTTP through it as a proxy, to control or break the answers. Update progress is kept in
 * the "updatePreferences" shared preferences under "state", where 1 is the download state and 0
 * means nothing is pending, and a pending update's info is serialized into workDir in the external
 * cache. Files and preferences outlive restart(), so a test can check what a later start does with
 * them.
 */
package com.beldelix.lol3dbook;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.beldelix.lol3dbook.data.operations.BookVersionCheckOperation;
import com.beldelix.lol3dbook.data.services.UpdateServices;
import com.beldelix.lol3dbook.ui.fragment.NewContentDialogFragment;
import com.beldelix.lol3dbook.ui.fragment.NoBookContentDialogFragment;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.stubs.Host;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Date;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up from the launcher: resuming, checking, downloading, unpacking and opening the book. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Version check answer offering version 2, with its archive link and no files to delete.
     */
    private static final String LINK = "http://update-server.example/fenix/api/archive/book-2.zip";
    private static final String NEWER = "{\"latest\":false,\"bookVersion\":2,\"size\":12345,"
            + "\"updateArchiveLink\":\"" + LINK + "\",\"deletionList\":[]}";

    private final AppRun app = new AppRun();
    private final Context context = AppRun.context();
    private final File bookDir = BookUtils.getBookDir(context);
    /**
     * Null unless serveOwn() ran; tearDown() uses it to decide whether there is a server and a
     * proxy to undo.
     */
    private HttpServer own;
    private ExecutorService pool;

    @After
    public void tearDown() {
        app.close();
        if (own != null) {
            // Stopping the server and shutting down the pool interrupts any handler still blocked
            // on its latch, which then returns.
            own.stop(0);
            pool.shutdownNow();
            // Without clearing these, later tests would send HTTP to a closed port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void unfinishedUpdateIsResumedAtStartWithoutDialog() throws Exception {
        app.serve(2, new String[0], AppRun.BUNDLED_AD_CONFIG);
        // State 1 with a saved Result makes the next start resume the download from that info.
        pendingUpdate(new Gson().fromJson(NEWER, BookVersionCheckOperation.Result.class));

        app.launch();
        // The book opens with no dialog, version 2 is installed and the state is back to 0.
        app.waitFor(ChampionModelActivity.class);
        assertEquals(2, BookUtils.getBookVersion(context));
        assertTrue(new File(bookDir, "content.opf").exists());
        assertEquals(0, updatePreferences().getInt("state", -1));
    }

    @Test
    public void infoFileHoldingAnotherObjectIsDroppedAndTheVersionChecked() throws Exception {
        app.serve(2, new String[0], AppRun.BUNDLED_AD_CONFIG);
        // A saved object that is not a Result is discarded: the start checks the version afresh,
        // shows the new-content dialog and resets the state to 0.
        pendingUpdate(new Date());
        app.launch();
        dialog(NewContentDialogFragment.class);
        assertEquals(0, updatePreferences().getInt("state", -1));
    }

    @Test
    public void acceptedUpdateInstallsSampleAndNextStartOpensBookDirectly() throws Exception {
        app.serve(1, new String[0], AppRun.BUNDLED_AD_CONFIG);
        // The archive's size from the server, which the dialog message should show in short
        // format.
        long size = new URL("http://update-server.example/fenix/api/archive/book-1.zip").openConnection().getContentLengthLong();
        app.launch();
        AlertDialog dialog = dialog(NewContentDialogFragment.class);
        assertEquals(context.getString(R.string.new_content_message, Formatter.formatShortFileSize(context, size)),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        ChampionModelActivity book = app.waitFor(ChampionModelActivity.class);
        app.host.step();
        // The sample book installed by the download has 3 pages.
        assertEquals(3, ((ViewPager) book.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(1, BookUtils.getBookVersion(context));

        // The installed version now matches the server's, so the next start goes straight to the
        // book.
        restart();
        // At the server's version no dialog stops the start.
        app.waitFor(ChampionModelActivity.class);
    }

    @Test
    public void newerVersionReplacesContentAndDeletesListedFilesInBookOnly() throws Exception {
        AppRun.install(1);
        File p1 = new File(bookDir, "pages/p1.xhtml");
        File old = new File(bookDir, "pages/old.xhtml");
        File outside = new File(context.getFilesDir(), "outside.txt");
        Files.write(p1.toPath(), "stale".getBytes());
        Files.write(old.toPath(), "old".getBytes());
        Files.write(outside.toPath(), "keep".getBytes());
        // The deletion list names one file in the book and one path that leads outside it.
        app.serve(2, new String[]{"pages/old.xhtml", "../outside.txt"}, AppRun.BUNDLED_AD_CONFIG);

        app.launch();
        dialog(NewContentDialogFragment.class).getButton(BUTTON_POSITIVE).performClick();
        app.waitFor(ChampionModelActivity.class);
        assertEquals(2, BookUtils.getBookVersion(context));
        assertArrayEquals(Files.readAllBytes(new File(AppRun.SAMPLE_BOOK, "pages/p1.xhtml").toPath()),
                Files.readAllBytes(p1.toPath()));
        assertFalse(old.exists());
        // Only the path inside the book is deleted; the file outside is kept.
        assertTrue(outside.exists());
    }

    @Test
    public void declineOpensInstalledBookElseNoContentDialog() throws Exception {
        app.serve(2, new String[0], AppRun.BUNDLED_AD_CONFIG);
        app.launch();
        // With nothing installed, declining leads to the no-content dialog.
        dialog(NewContentDialogFragment.class).getButton(BUTTON_NEGATIVE).performClick();
        AlertDialog noContent = dialog(NoBookContentDialogFragment.class);

        AppRun.install(1);
        // Retry runs the check again, which offers the update again; declining now opens the
        // installed version 1.
        noContent.getButton(BUTTON_POSITIVE).performClick();
        dialog(NewContentDialogFragment.class).getButton(BUTTON_NEGATIVE).performClick();
        app.waitFor(ChampionModelActivity.class);
        assertEquals(1, BookUtils.getBookVersion(context));
    }

    @Test
    public void cancelDuringDownloadKeepsAndOpensOldContent() throws Exception {
        AppRun.install(1);
        final byte[] zip = zipOfNewContent();
        final CountDownLatch release = new CountDownLatch(1);
        serveOwn(NEWER, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Announces the full length but sends only the first half and then blocks, so the
                // download is stuck partway until the latch is released.
                exchange.sendResponseHeaders(200, zip.length);
                exchange.getResponseBody().write(zip, 0, zip.length / 2);
                exchange.getResponseBody().flush();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return;
                }
                exchange.getResponseBody().write(zip, zip.length / 2, zip.length - zip.length / 2);
            }
        });

        ContentCheckActivity check = (ContentCheckActivity) app.launch();
        dialog(NewContentDialogFragment.class).getButton(BUTTON_POSITIVE).performClick();
        final TextView progress = (TextView) check.findViewById(R.id.progress);
        // Waits until the progress text shows a percentage, so the cancel comes during the
        // download.
        assertTrue(app.host.runUntil(new Host.Condition() {
            @Override
            public boolean holds() {
                return progress.getText().toString().endsWith("%");
            }
        }, AppRun.TIMEOUT_MILLIS));
        View cancel = check.findViewById(R.id.cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        app.host.step();
        // Lets the second half be sent only after the cancel, so a download that ignored the
        // cancel would still finish and install version 2.
        release.countDown();

        app.waitFor(ChampionModelActivity.class);
        assertEquals(1, BookUtils.getBookVersion(context));
        assertArrayEquals(Files.readAllBytes(new File(AppRun.SAMPLE_BOOK, "content.opf").toPath()),
                Files.readAllBytes(new File(bookDir, "content.opf").toPath()));
        // Cancelling leaves version 1 with its old content and no pending state.
        assertEquals(0, updatePreferences().getInt("state", -1));
    }

    @Test
    public void updateGivenALatestResultEndsAndTheNextUpdateRuns() throws Exception {
        AppRun.install(1);
        app.serve(2, new String[0], AppRun.BUNDLED_AD_CONFIG);
        ServiceController<UpdateServices> service = Robolectric.buildService(UpdateServices.class).create();
        // A Result marked latest ends this update and sends the DOWNLOAD_DONE broadcast.
        service.withIntent(update("{\"latest\":true}")).startCommand(0, 1);
        assertTrue(app.host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.beldelix.lol3dbook.DOWNLOAD_DONE".equals(sent.getAction())), AppRun.TIMEOUT_MILLIS));
        // A second start command with a newer Result still runs and installs version 2, so the
        // first update left nothing blocking.
        service.withIntent(update(NEWER)).startCommand(0, 2);
        assertTrue(app.host.runUntil(() -> BookUtils.getBookVersion(context) == 2, AppRun.TIMEOUT_MILLIS));
    }

    @Test
    public void missingArchiveEndsUpdateAndOpensOldContent() throws Exception {
        AppRun.install(1);
        // The version check answers, but every archive request gets 404.
        serveOwn(NEWER, null);
        app.launch();
        dialog(NewContentDialogFragment.class).getButton(BUTTON_POSITIVE).performClick();
        app.waitFor(ChampionModelActivity.class);
        assertEquals(1, BookUtils.getBookVersion(context));
    }

    @Test
    public void offlineOpensInstalledBookElseNoContentDialogWhoseRetryChecksOnline() throws Exception {
        app.serve(2, new String[0], AppRun.BUNDLED_AD_CONFIG);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.launch();
        AlertDialog noContent = dialog(NoBookContentDialogFragment.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once online, retry checks the server and offers new content.
        noContent.getButton(BUTTON_POSITIVE).performClick();
        dialog(NewContentDialogFragment.class);

        // With content, an offline start opens the book although the server has a newer version.
        AppRun.install(1);
        // Offline with version 1 installed: the book opens even though the server has version 2.
        shadowOf(manager).setActiveNetworkInfo(null);
        restart();
        app.waitFor(ChampionModelActivity.class);
    }

    @Test
    public void failedCheckOpensInstalledBookElseNoContentDialog() throws Exception {
        // Every answer is 404, a non-200 version answer among them.
        serveOwn(null, null);
        // With nothing installed, a failed check ends in the no-content dialog.
        app.launch();
        dialog(NoBookContentDialogFragment.class);

        AppRun.install(1);
        restart();
        app.waitFor(ChampionModelActivity.class);
    }

    private void restart() {
        app.host.close();
        app.launch();
    }

    /** Leaves an update in its download state with that object as its saved info. */
    private void pendingUpdate(Object info) throws IOException {
        // Matches the location where the update keeps its serialized info.
        File workDir = new File(context.getExternalCacheDir(), "workDir");
        workDir.mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(workDir, "updateInfo.ser")));
        out.writeObject(info);
        out.close();
        // State 1 marks the download as unfinished.
        updatePreferences().edit().putInt("state", 1).commit();
    }

    private static Intent update(String resultJson) {
        // The extra's key is the Result class's simple name, and the Result goes in as a
        // Parcelable.
        return new Intent("com.beldelix.lol3dbook.UPDATE").putExtra(BookVersionCheckOperation.Result.class.getSimpleName(),
                (Parcelable) new Gson().fromJson(resultJson, BookVersionCheckOperation.Result.class));
    }

    private SharedPreferences updatePreferences() {
        return context.getSharedPreferences("updatePreferences", Context.MODE_PRIVATE);
    }

    private AlertDialog dialog(final Class<? extends DialogFragment> type) throws InterruptedException {
        // Waits until the host shows a fragment of that type and fails with a message naming it if
        // none appears in time.
        assertTrue(type.getSimpleName() + " shown", app.host.runUntil(new Host.Condition() {
            @Override
            public boolean holds() {
                return app.host.dialog(type) != null;
            }
        }, AppRun.TIMEOUT_MILLIS));
        return (AlertDialog) app.host.dialog(type).getDialog();
    }

    /** A real archive, so a download that was not canceled would install it as version 2. */
    private static byte[] zipOfNewContent() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("content.opf"));
        zip.write("new".getBytes());
        // The padding goes in after content.opf; random bytes hardly compress, so the archive
        // stays near 16 KB and its first half ends partway through it. Seed 1 gives the same bytes
        // on every run.
        byte[] padding = new byte[16384];
        new Random(1).nextBytes(padding);
        zip.putNextEntry(new ZipEntry("padding.bin"));
        zip.write(padding);
        zip.close();
        return bytes.toByteArray();
    }

    /** Answers the version check with the JSON and archives with the handler through the proxy; 404 for the rest. */
    private void serveOwn(final String versionJson, final HttpHandler archive) throws IOException {
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                try {
                    // Through the proxy the host in the request does not matter, so requests are
                    // routed by path alone.
                    if (path.endsWith("/fenix/api/version") && versionJson != null) {
                        byte[] body = versionJson.getBytes("UTF-8");
                        exchange.sendResponseHeaders(200, body.length);
                        exchange.getResponseBody().write(body);
                    } else if (path.startsWith("/fenix/api/archive/") && archive != null) {
                        archive.handle(exchange);
                    } else {
                        // Length -1 sends the 404 with no body; this branch also covers a null
                        // version answer or a null archive handler.
                        exchange.sendResponseHeaders(404, -1);
                    }
                } finally {
                    // Closing in finally ends every exchange, including one whose archive handler
                    // returned early or threw.
                    exchange.close();
                }
            }
        });
        // A cached pool gives each request its own thread, so an archive handler blocked on a
        // latch does not hold up other requests.
        pool = Executors.newCachedThreadPool();
        own.setExecutor(pool);
        own.start();
        // Sends the app's plain HTTP requests to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(own.getAddress().getPort()));
    }
}
