/*
 * Types into the game view and reads the engine's log to check three things. Keys build a console
 * line, which ENTER submits and which also hides the soft keyboard. BACK closes the console.
 * "quit" moves the task to the back, and pausing or resuming the activity reaches the engine.
 */
package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void keysMakeTheConsoleLineAndEnterHidesTheKeyboard() {
        Game game = new Game().start();
        InputMethodManager keyboard = game.activity.getSystemService(InputMethodManager.class);
        game.type("keyboard");
        game.until(() -> shadowOf(keyboard).isSoftInputVisible(), "the keyboard");

        game.keys("name Ann2x");
        // DEL removes the typed "x", so the submitted line must read "name Ann2".
        game.key(KeyEvent.KEYCODE_DEL, 0);
        game.key(KeyEvent.KEYCODE_ENTER, 0);
        assertTrue(game.log().contains("console name Ann2\n"));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        game.keys("quit");
        // ENTER never follows "quit" here; BACK ends that line, and the test then expects
        // closeConsole and the next typed line in the log.
        game.key(KeyEvent.KEYCODE_BACK, 0);
        game.type("fps 60");
        assertTrue(game.log().contains("closeConsole") && game.log().contains("console fps 60\n"));
    }

    @Test
    public void quitSendsTheGameBackAndPauseAndResumeReachTheEngine() {
        Game game = new Game().start();
        game.type("quit");
        game.until(() -> shadowOf(game.activity).isTaskMovedToBack(), "the task to move back");
        game.controller.pause();
        assertTrue(game.log().contains("onPause"));
        // With limit -1, split keeps trailing empty pieces, so the piece count is always the
        // number of "setGamepad" entries plus one, e.g. two entries give three pieces.
        int scans = game.log().split("setGamepad", -1).length;
        game.controller.resume();
        assertTrue(game.log().split("setGamepad", -1).length > scans);
    }
}
