/*
 * Registers four shadow devices: a touchscreen, a keyboard with a d-pad, a joystick and a full
 * gamepad. It announces one of them as added and checks the engine's log for the scan result.
 * Gamepad keys and joystick axes must show up as state lines for player 1 and player 2, and must
 * return to all zeros on release. Keys from the keyboard that carry the d-pad source must reach
 * the console instead.
 */
package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertTrue;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

    @Test
    public void fullGamepadPlaysFirstAndInputReachesTheEngine() {
        Game game = new Game().start();
        ShadowInputManager devices = Shadow.extract(game.activity.getSystemService(InputManager.class));
        devices.addInputDevice(device(1, InputDevice.SOURCE_TOUCHSCREEN, InputDevice.KEYBOARD_TYPE_NONE));
        devices.addInputDevice(device(2, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        devices.addInputDevice(device(3, InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NONE));
        devices.addInputDevice(device(4, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
        // Only device 4 is announced, yet the test expects the scan to report the touchscreen and
        // "setGamepad 2".
        game.view.onInputDeviceAdded(4);
        assertTrue(game.log().contains("setTouchScreen") && game.log().contains("setGamepad 2"));

        // Player 1 is the full gamepad (4), player 2 the joystick (3).
        key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD);
        // With d-pad left and button A held, player 1's line is expected to begin -255,0,1,0.
        game.await("gamepad1 -255,0,1,0,");
        long now = SystemClock.uptimeMillis();
        // The arguments give x 0.5, y -1 and device id 3, the joystick, so the values land in
        // player 2's line.
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.5f, -1f, 1, 1, 0, 1, 1, 3, 0);
        // obtain sets no joystick source, so it is set here to match a real stick's events.
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        game.view.dispatchGenericMotionEvent(stick);
        // The test expects x 0.5 and y -1 to appear as 127 and -255.
        game.await("gamepad2 127,-255,0,");

        key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD);
        // A centred stick, both axes zero, releases player 2's input.
        stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0f, 0f, 1, 1, 0, 1, 1, 3, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        game.view.dispatchGenericMotionEvent(stick);
        // All eighteen values must be zero, and the newline makes sure nothing follows them on the
        // line.
        game.await("gamepad1 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\n");
        game.await("gamepad2 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\n");

        // The keyboard (2) has arrow keys, so its keys report the d-pad source: they are console keys.
        for (int code : new int[] {KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_ENTER}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // The arguments give no repeat, no meta state, device id 2 and no scan code or
                // flags. F, P, S, SPACE, 6, 0 and ENTER spell and submit "fps 60".
                game.view.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 2, 0, 0,
                        InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
            }
        }
        assertTrue(game.log().contains("console fps 60\n"));
    }

    /**
     * Builds a device with only an id, a set of source bits and a keyboard type.
     */
    private static InputDevice device(int id, int sources, int keyboardType) {
        return new InputDevice.Builder().setId(id).setSources(sources).setKeyboardType(keyboardType).build();
    }

    /** A key of the full gamepad, device 4. */
    private static void key(Game game, int action, int code, int source) {
        // Device id 4 is fixed, so every key sent here counts as the full gamepad's, whatever
        // source is passed.
        long now = SystemClock.uptimeMillis();
        game.view.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 4, 0, 0, source));
    }
}
