/*
 * Tests that drive the 3D model view the way page scripts and the player's own callbacks do, and
 * check its effects on the layout, drawer, buttons and Activity. Every call the view makes into
 * the player shows up in Robolectric's log under the "Unity" tag, so unity() is the one channel
 * through which the tests see the commands sent. Each test starts from a freshly opened book, with
 * the log of the opening already drained, so every expected list counts only the calls made inside
 * that test. The tests lean on call order: nothing is sent to the player before
 * unityEngineIsLoaded(), and a repeated scene is not reloaded.
 */
package com.beldelix.lol3dbook;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.beldelix.lol3dbook.utils.BookUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 3D model view over the Unity player, as the page scripts and Unity's scripts drive it. */
@RunWith(RobolectricTestRunner.class)
public class ModelViewTest {
    /**
     * Prefix that each player command carries in the log, so a command reads as the prefix
     * followed by the method call, e.g. "_NativeListener.SetMute(false)".
     */
    private static final String TO = "_NativeListener.";
    private final AppRun app = new AppRun();
    private ChampionModelActivity book;

    @Before
    public void open() throws Exception {
        BillingProcessor.reset();
        book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        // Drains whatever the opening logged, so the first assertion in each test sees only its
        // own calls.
        unity();
    }

    @After
    public void close() {
        app.close();
    }

    /** What reached the player since the last call. */
    private static List<String> unity() {
        // Copies the message text of each log item with the "Unity" tag, in logging order.
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            calls.add(item.msg);
        }
        // Clearing is what makes each call return only the messages since the previous call;
        // without it, the lists in the tests would pile up.
        ShadowLog.clear();
        return calls;
    }

    /** Calls showHero as a page script does. */
    private void showHero(String scene) {
        app.showHero(book, scene);
    }

    private int shown(int id) {
        return book.findViewById(id).getVisibility();
    }

    private int drawerLock() {
        return ((DrawerLayout) book.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    /**
     * Resource id the play/pause button's background drawable was made from: R.drawable.pause
     * while the animation runs, R.drawable.play while it is stopped.
     */
    private int art() {
        return shadowOf(book.findViewById(R.id.bPlayPause).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showHeroLoadsTheSceneOnceTheEngineIsLoaded() {
        // Opening a scene hides the book, locks the drawer closed and shows the T-shirt button for
        // this scene.
        showHero("knight");
        assertEquals(View.VISIBLE, shown(R.id.relativeSkin));
        assertEquals(View.INVISIBLE, shown(R.id.relativeMain));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        assertEquals(View.VISIBLE, shown(R.id.rel_getTShirt));
        // Even after 500 ms only "resume" has reached the player, because the scene load waits for
        // the engine to report it is loaded.
        app.host.advance(500);
        assertEquals(Arrays.asList("resume"), unity());

        // The load sequence is cleanup, unmute, then the asynchronous scene load, in that order.
        book.unityEngineIsLoaded();
        app.host.advance(100);
        assertEquals(Arrays.asList(TO + "CleanUp()", TO + "SetMute(false)", TO + "LoadSceneAsync(knight)"), unity());

        // Asking again for the scene already loaded only resumes the player and hides the mask,
        // with no cleanup or reload.
        showHero("knight");
        assertEquals(Arrays.asList("resume", TO + "HideMask()"), unity());

        // A different scene hides the T-shirt button and goes through the full cleanup and load
        // sequence without waiting again.
        showHero("sorceress");
        assertEquals(View.INVISIBLE, shown(R.id.rel_getTShirt));
        assertEquals(Arrays.asList("resume", TO + "CleanUp()", TO + "SetMute(false)",
                TO + "LoadSceneAsync(sorceress)"), unity());
    }

    @Test
    public void changeSkinAndPlayPauseSendCommandsAndArtFollows() {
        showHero("knight");
        book.unityEngineIsLoaded();
        app.host.advance(100);
        // A freshly loaded scene starts playing, so the button shows the pause art.
        assertEquals(R.drawable.pause, art());
        unity();
        book.findViewById(R.id.rel_changeSkinBtn).performClick();
        book.findViewById(R.id.bPlayPause).performClick();
        // Lets the host run queued work before the command log is read.
        app.host.step();
        assertEquals(Arrays.asList(TO + "ChangeSkin()", TO + "StopAnimation()"), unity());
        assertEquals(R.drawable.play, art());

        // While paused a new skin is stopped too.
        book.findViewById(R.id.rel_changeSkinBtn).performClick();
        book.findViewById(R.id.bPlayPause).performClick();
        app.host.step();
        // Order of the three commands: the skin change, the stop that follows it because the view
        // is paused, then the play sent by the button.
        assertEquals(Arrays.asList(TO + "ChangeSkin()", TO + "StopAnimation()", TO + "PlayAnimation()"), unity());
        assertEquals(R.drawable.pause, art());

        // The same scene keeps its paused state; a new scene plays.
        book.findViewById(R.id.bPlayPause).performClick();
        // The pause click just before leaves the view stopped; reopening the same scene keeps that
        // state, while a new scene resets to playing.
        showHero("knight");
        assertEquals(R.drawable.play, art());
        showHero("sorceress");
        assertEquals(R.drawable.pause, art());
    }

    @Test
    public void tShirtButtonOpensTheScenesShop() {
        showHero("knight");
        book.findViewById(R.id.rel_getTShirt).performClick();
        app.host.step();
        // The most recently started Intent is a browser VIEW of the shop page for the current
        // scene.
        Intent intent = app.host.started.get(app.host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example.com/shirts/knight", intent.getDataString());
    }

    @Test
    public void unityBackReturnsToTheBookThenCloses() {
        showHero("knight");
        unity();
        // A first back from the player goes back to the book: the book is shown again, the model
        // view is hidden, the drawer unlocks and the player is paused.
        book.onUnityBackPressed();
        app.host.step();
        assertEquals(View.VISIBLE, shown(R.id.relativeMain));
        assertEquals(View.INVISIBLE, shown(R.id.relativeSkin));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        assertEquals(Arrays.asList("pause"), unity());
        assertFalse(book.isFinishing());

        // A second back, with the book already showing, finishes the Activity.
        book.onUnityBackPressed();
        assertTrue(book.isFinishing());
    }

    @Test
    public void unityAssetsComeFromTheBookDirectory() throws Exception {
        // The asset is the raw bytes of "<scene>.unity3d" under the book's data/common/unity
        // folder; an unknown scene yields null rather than an exception.
        File bundle = new File(BookUtils.getBookDir(AppRun.context()), "data/common/unity/knight.unity3d");
        assertArrayEquals(Files.readAllBytes(bundle.toPath()), book.getUnityAssets("knight"));
        assertNull(book.getUnityAssets("dragon"));
    }

    @Test
    public void pauseAndResumeReachThePlayerOnlyInTheModelView() {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // While the book is showing, Activity pause and resume send nothing to the player.
        system.callActivityOnPause(book);
        system.callActivityOnResume(book);
        assertEquals(Collections.emptyList(), unity());

        // With the model view open, they are passed on to the player as "pause" and "resume", in
        // order.
        showHero("knight");
        unity();
        system.callActivityOnPause(book);
        system.callActivityOnResume(book);
        assertEquals(Arrays.asList("pause", "resume"), unity());
    }

    @Test
    public void keyAndTouchEventsReachThePlayerAndBackKeyCloses() {
        showHero("knight");
        unity();
        long now = SystemClock.uptimeMillis();
        // A touch, a key release, a multi-character key event and a back key press are each
        // injected into the player in dispatch order, logged by their toString().
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        KeyEvent text = new KeyEvent(now, "ab", 0, 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        book.dispatchTouchEvent(touch);
        book.dispatchKeyEvent(up);
        book.dispatchKeyEvent(text);
        book.dispatchKeyEvent(back);
        assertEquals(Arrays.asList("injectEvent(" + touch + ")", "injectEvent(" + up + ")",
                "injectEvent(" + text + ")", "injectEvent(" + back + ")"), unity());
        // The back key press is also handled by the Activity itself, which finishes.
        assertTrue(book.isFinishing());
    }
}
