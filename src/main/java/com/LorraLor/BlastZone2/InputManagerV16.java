/*
 * Wraps the platform input service taken from the given context: each method hands its call to
 * that service unchanged, so callers can list input devices, fetch one by id and hear of devices
 * being added or removed.
 */
package com.LorraLor.BlastZone2;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

/**
 * The platform InputManager (Android 4.1+, API 16+), with the members the game view uses.
 */
class InputManagerV16 {

    private final InputManager mInputManager;

    public InputManagerV16(Context context) {
        mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
    }

    /**
     * The platform delivers the listener's callbacks on the given handler's thread.
     */
    public void registerInputDeviceListener(InputManager.InputDeviceListener listener, Handler handler) {
        mInputManager.registerInputDeviceListener(listener, handler);
    }

    /**
     * Pass the same listener object that was registered, or nothing is removed.
     */
    public void unregisterInputDeviceListener(InputManager.InputDeviceListener listener) {
        mInputManager.unregisterInputDeviceListener(listener);
    }

    public int[] getInputDeviceIds() {
        return mInputManager.getInputDeviceIds();
    }

    public InputDevice getInputDevice(int id) {
        return mInputManager.getInputDevice(id);
    }
}
