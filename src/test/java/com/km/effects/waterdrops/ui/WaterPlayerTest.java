/*
 * Drives the water-drop player activity and its view under Robolectric, checking frame loading,
 * drawing, touches, the update timer, the wake lock, the options menu and the back key. launch
 * gives each test a fresh activity, controller and view; freshProcess then cancels the update
 * timer and clears the reset flag, which are static, so a new activity alone would not reset them.
 * Drawing is checked by rendering the view into a bitmap and reading single pixels, which works
 * because the placeholder images are flat colours.
 */
package com.km.effects.waterdrops.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.km.effects.waterdrops.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class WaterPlayerTest {
    /** The colour of the placeholder start image, res/drawable/ins.png. */
    private static final int INS = 0xffffc800;

    private ActivityController<WaterPlayer> controller;
    private WaterPlayer player;
    private WaterView view;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(WaterPlayer.class).setup();
        player = controller.get();
        view = player.findViewById(R.id.ll_absolute);
    }

    @After
    public void freshProcess() {
        WaterView.updateTimer.cancel();
        WaterView.reset = false;
    }

    /** Frame n of the placeholder drops, res/drawable/water<n>.png, is this shade of blue. */
    private static int frame(int n) {
        // For n = 0 the green byte is 100, giving 0xff0064ff; for n = 49 it is 247, giving
        // 0xff00f7ff, so the shifted value never spills into the red byte.
        return 0xff0000ff | (100 + 3 * n) << 8;
    }

    /** Draws the player's view once, as the screen does. */
    private Bitmap draw() {
        // ARGB_8888 starts fully transparent, so an unpainted pixel reads 0, which the tests take
        // to mean nothing was drawn there.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** Draws until the timer has handed a drop that covers (x, y) to the view, and returns that draw. */
    private Bitmap drawWhenTimed(int x, int y) throws InterruptedException {
        Bitmap screen = draw();
        // Polls every 10 ms for up to 200 tries, about two seconds, because the timer runs on its
        // own thread; if nothing appears, the last blank draw is returned and the caller's
        // assertion fails.
        for (int tries = 0; screen.getPixel(x, y) == 0 && tries < 200; tries++) {
            Thread.sleep(10);
            screen = draw();
        }
        return screen;
    }

    private void touch(int x, int y) {
        // Sends only a down event, with zero times and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private long vibrated() {
        // The shadow vibrator reports the length of the last vibration requested, not a sum, so
        // two touches still read 50.
        return shadowOf((Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void startLoadsTheFiftyFramesInNumericOrderIntoTheView() {
        // assertSame proves the view uses the activity's own array; pixel (96, 40) is the centre
        // of a 192x80 frame.
        assertSame(player.waterdrops, view.waterdrops);
        assertEquals(50, view.waterdrops.length);
        for (int n = 0; n < 50; n++) {
            assertEquals("slot " + n, frame(n), view.waterdrops[n].getPixel(96, 40));
        }
    }

    @Test
    public void startImageIsDrawnCentredUntilTheFirstTouch() {
        assertEquals(INS, draw().getPixel(WaterPlayer.w / 2, WaterPlayer.h / 2));
    }

    @Test
    public void eachTouchVibratesAndAddsADropThatWaitsForTheTimerAndPlaysItsFramesOnce()
            throws InterruptedException {
        // Stopping the timer first keeps the new drops from being handed to the view before the
        // checks below, which expect nothing drawn yet.
        WaterView.updateTimer.cancel();
        touch(160, 360);
        touch(160, 100);

        assertEquals(50, vibrated());
        Bitmap screen = draw();
        // After a touch the start image is no longer drawn, and the drop stays hidden until the
        // timer runs.
        assertEquals(0, screen.getPixel(WaterPlayer.w / 2, WaterPlayer.h / 2));
        assertEquals(0, screen.getPixel(160, 360));

        view.startUpdateTimer();
        // The frame's top-left corner is 96 px left of and 40 px above the finger, so the
        // 192x80 frame is centred on it.
        screen = drawWhenTimed(160, 360);
        // Each draw advances a drop by one frame, so draw n shows frame n at both points, and the
        // two drops stay in step.
        for (int n = 0; n < 50; n++) {
            assertEquals("frame " + n, frame(n), screen.getPixel(160, 360));
            assertEquals("frame " + n, frame(n), screen.getPixel(160, 100));
            // One pixel just past the left edge and one just above the top edge must stay clear,
            // pinning the frame's offset from the finger.
            assertEquals(0, screen.getPixel(160 - 97, 360) | screen.getPixel(160, 360 - 41));
            screen = draw();
        }
        // After fifty draws both drops have played every frame once and are gone.
        assertEquals(0, screen.getPixel(160, 360));
        assertEquals(0, screen.getPixel(160, 100));
    }

    @Test
    public void addNewPutsADropAtThePointOverTheAdWithoutVibrating() throws InterruptedException {
        // The ad view takes the top 50 px; the drop's upper half lies over it.
        view.addNew(10, 0);

        // Rows 25 and 65 lie on either side of the 50 px ad band, so both halves of the drop are
        // checked.
        Bitmap screen = drawWhenTimed(10 + 96, 65);
        assertEquals(frame(0), screen.getPixel(10 + 96, 65));
        assertEquals(frame(0), screen.getPixel(10 + 96, 25));
        // No vibration shows addNew does not go through the touch path.
        assertEquals(0, vibrated());
    }

    private static void assertCancelled(Timer timer) {
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this detects a cancelled timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void eachLayoutPassCancelsTheTimerThatThePreviousOneStarted() {
        Timer first = WaterView.updateTimer;
        view.requestLayout();
        // Idling the main looper runs the layout pass that requestLayout queued.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(first, WaterView.updateTimer);
        assertCancelled(first);
    }

    @Test
    public void wakeLockAndTimerRunWhileVisibleAndTheFramesLastUntilDestroy()
            throws InterruptedException {
        // The latest wake lock the shadow recorded is the one the activity took on resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Bitmap[] frames = player.waterdrops;

        controller.pause().stop();
        assertFalse(lock.isHeld());
        assertCancelled(WaterView.updateTimer);
        // Stopping keeps the bitmaps alive, because the same activity can restart and draw them
        // again.
        assertFalse("a drawn frame must not be recycled", frames[49].isRecycled());

        // Back from Home: the same activity starts again and its drops still play.
        controller.restart().resume();
        assertTrue(lock.isHeld());
        touch(160, 360);
        assertEquals(frame(0), drawWhenTimed(160, 360).getPixel(160, 360));

        controller.pause().stop().destroy();
        // Only destroy drops the array and recycles its bitmaps.
        assertNull(player.waterdrops);
        assertTrue(frames[49].isRecycled());
    }

    @Test
    public void optionsMenuHasItsFourItems() {
        // A RoboMenu lets the menu be inflated and inspected in item order without showing it.
        Menu menu = new RoboMenu(player);
        assertTrue(player.onCreateOptionsMenu(menu));
        assertEquals(4, menu.size());
        assertEquals(R.id.hideAd, menu.getItem(0).getItemId());
        assertEquals(R.id.burn, menu.getItem(1).getItemId());
        assertEquals(R.id.breakAd, menu.getItem(2).getItemId());
        assertEquals(R.id.ghostAd, menu.getItem(3).getItemId());
    }

    @Test
    public void hideAdLeavesTheAdViewInvisible() {
        assertTrue(shadowOf(player).clickMenuItem(R.id.hideAd));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.adView).getVisibility());
    }

    /** Checks that the next activity started is the store page of the given app, in a new task. */
    static void assertStorePage(Intent started, String app) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + app, started.getDataString());
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void menuStoreLinksOpenTheirStorePages() {
        shadowOf(player).clickMenuItem(R.id.burn);
        assertStorePage(shadowOf(player).getNextStartedActivity(), "com.km.house.burn");
        shadowOf(player).clickMenuItem(R.id.breakAd);
        assertStorePage(shadowOf(player).getNextStartedActivity(), "com.km.house.broke");
        shadowOf(player).clickMenuItem(R.id.ghostAd);
        assertStorePage(shadowOf(player).getNextStartedActivity(), "com.km.house.ghost");
    }

    @Test
    public void backOpensTheAppsScreenAndFinishesThePlayer() {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(AppsScreen.class.getName(), started.getComponent().getClassName());
        // resolveActivity finds the screen only if the manifest declares it.
        assertNotNull("declared in the manifest", player.getPackageManager().resolveActivity(started, 0));
        // isFinishing is true once finish has been called, so the player leaves the back stack.
        assertTrue(player.isFinishing());
    }
}
