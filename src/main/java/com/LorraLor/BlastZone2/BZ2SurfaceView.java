/*
 * Collects touch, gamepad and keyboard input on an OpenGL ES 2.0 surface and passes it on, either
 * by writing public arrays on the renderer or by calling static BZ2Lib methods. On resume, and
 * whenever an input device is added, changed or removed, DetectGamepads rescans all devices, sorts
 * the gamepad ids by type and reports how many of the first two slots are filled. Only those two
 * device ids are then accepted as player 1 and player 2. Stick motion and d-pad keys share each
 * player's first two renderer slots, and gamepadDirections records held d-pad directions so the
 * stick deadzone does not wipe them. Key releases from any other device are turned into console
 * characters and commands.
 */
package com.LorraLor.BlastZone2;

import android.content.Context;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hears of device changes through the InputManagerV16 listener that the constructor registers, and
 * routes all touch, motion and key events to the renderer or BZ2Lib.
 */
class BZ2SurfaceView extends GLSurfaceView implements InputManager.InputDeviceListener { // Class that interfaces with the phone hardware via java and passes the info (By JNI) to the C++ side to be handled there

    private static final boolean gpDebug = false;

    /**
     * Public, and every input handler below writes straight into its arrays (touchArrayX,
     * gamepadInfo, gamepadInfo2 and so on), which the renderer reads each frame.
     */
    public BZ2Renderer mRenderer; // Our renderer.
    private final InputManagerV16 mInputManager; // Our own InputManager, used to listen for input device changes
    /**
     * Kept so onKeyUp can cast it to BZ2Activity when Enter is released.
     */
    private final Context mContext;

    /**
     * While false, DetectGamepads reports zero gamepads and returns before any device scan. Only
     * SetGenericGamepad changes it.
     */
    private boolean gamepadEnabled = false;
    /**
     * Indices 0-3 belong to player 1 and 4-7 to player 2. A flag is set on d-pad key down, cleared
     * on the matching key up, and read by onGenericMotionEvent.
     */
    private final boolean gamepadDirections[] = {false,false,false,false,false,false,false,false}; // p1_up,p1_down,p1_left,p1_right,p2_up,p2_down,p2_left,p2_right;
    /**
     * Holds 0, 1 or 2, as computed by the latest DetectGamepads call.
     */
    private int gamepadsGenericFound = 0;
    /**
     * getGameControllerIds replaces this whole array with a 20-entry one on each scan, and -1
     * marks an empty slot. Only entries 0 and 1 are ever read, as player 1 and player 2.
     */
    private int gamepadIds[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    /**
     * Parallel to gamepadIds: 1 = gamepad source, 2 = joystick source, 3 = non-alphabetic d-pad
     * device, -1 = empty. After a scan it is sorted ascending, so the lowest type sits in slot 0.
     */
    private int gamepadTypes[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};

    /**
     * The renderer is built and given its context before setRenderer hands it to the GL thread.
     * demoEnabled is passed through untouched.
     */
    public BZ2SurfaceView(Context context, boolean demoEnabled) {
        super(context);
        mRenderer = new BZ2Renderer();
        mContext = context;
        mRenderer.PassInContext(context, demoEnabled);
        setFocusable(true); // All for touch input
        setFocusableInTouchMode(true);

        // Registered here for the view's lifetime and unregistered in onDetachedFromWindow. Its
        // callbacks are the three onInputDevice methods below.
        mInputManager = new InputManagerV16(getContext());
        mInputManager.registerInputDeviceListener(this, null);

        // GLSurfaceView requires the client version to be set before setRenderer, so these two
        // calls cannot swap. Preserving the EGL context asks the system to keep GL resources
        // across onPause where the device allows it.
        setEGLContextClientVersion(2); // Pick an OpenGL ES 2.0 context and set the renderer.
        setRenderer(mRenderer);
        setPreserveEGLContextOnPause(true);
        // Continuous mode redraws every frame, so the renderer picks up the latest touch and
        // gamepad values without any explicit request.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Undoes the constructor's registration. Registration happens only in the constructor, so a
     * view attached again later gets no device callbacks.
     */
    @Override
    protected void onDetachedFromWindow() {
        mInputManager.unregisterInputDeviceListener(this); // The view is gone: stop hearing of device changes
        super.onDetachedFromWindow();
    }

    /**
     * Only stores the flag. It takes effect at the next DetectGamepads call, for example on resume
     * or a device change.
     */
    public void SetGenericGamepad(boolean enable) {
        gamepadEnabled = enable;
    }

    /**
     * Updates the cached count and pushes the same number to BZ2Lib, so the Java field and BZ2Lib
     * get the same value on every call.
     */
    public void SetGenericGamepadFound(int numGamepads) {
        gamepadsGenericFound = numGamepads;
        BZ2Lib.setGamepad(numGamepads);
    }

    /**
     * Returns the count from the latest SetGenericGamepadFound call; that is 0 after a detection
     * run while gamepads are disabled.
     */
    public int GetGenericGamepadsFound() {
        return gamepadsGenericFound;
    }

    @Override
    public void onPause() {
        // The GL thread is paused first, and only then is the renderer told.
        super.onPause(); // Pauses the GL thread
        mRenderer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume(); // Resumes the GL thread
        mRenderer.onResume();
        // Runs at once so gamepads that are already connected get player slots before any input
        // arrives.
        DetectGamepads(); // Initial gamepad detection on resume to set existing gamepads.
        // A second scan runs 2000 ms later, on the UI thread too.
        postDelayed(new Runnable() { // Detect again after a short delay
            @Override
            public void run() {
                DetectGamepads();
            }
        }, 2000);
    }

    /**
     * Load Sounds
     */
    public void PassInAudioManager(AudioManager audioManager, SoundPool soundPool, int soundID[], MediaPlayer menuSong) {
        mRenderer.SoundsAreReady(audioManager, soundPool, soundID, menuSong); // Hand the sound objects to the renderer.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MotionEvent reports input details from the touch screen and other input controls.

        int action = (event.getAction()&MotionEvent.ACTION_MASK);
        // Pulls the pointer index out of the packed action word. For example, getAction() 0x0105
        // gives action 5 (ACTION_POINTER_DOWN), and 0x0105 & 0xff00 = 0x0100, shifted right by 8,
        // gives index 1.
        int index = (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The renderer arrays are indexed by pointer id, which stays fixed for a finger during a
        // gesture. The index can shift as other fingers lift.
        int id = event.getPointerId(index);

        // Actions not listed here, such as hover or outside events, change nothing, yet the event
        // is still consumed below.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records where the new finger landed and marks its slot active. Only this one
                // pointer is updated, not the others in the event.
                mRenderer.touchArrayX[id] = event.getX(index);
                mRenderer.touchArrayY[id] = event.getY(index);
                mRenderer.touchesActive[id] = true;
                // TotalTouches goes up once per down, down once per up and back to 0 on a cancel.
                mRenderer.TotalTouches++;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move event carries every finger still down, so each one is rewritten by its
                // own id, not just the one at the action index.
                int pointerCount = event.getPointerCount();

                for (int i = 0; i < pointerCount; i++) {
                    id = event.getPointerId(i);
                    mRenderer.touchArrayX[id] = event.getX(i);
                    mRenderer.touchArrayY[id] = event.getY(i);
                    mRenderer.touchesActive[id] = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the whole gesture, so every pointer it carries is released.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    mRenderer.touchesActive[event.getPointerId(i)] = false;
                }
                mRenderer.TotalTouches = 0;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger's final position is stored before its slot is marked
                // inactive.
                mRenderer.touchArrayX[id] = event.getX(index);
                mRenderer.touchArrayY[id] = event.getY(index);
                mRenderer.touchesActive[id] = false;
                mRenderer.TotalTouches--;
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps Android delivering the rest
        // of the gesture to this view.
        return true;
    }

    /**
     * Gamepads!
     */
    public void getGameControllerIds() {
        // Overwritten for each device before use. The -1 start value is never tested.
        int sources = -1;

        final int[] deviceIds = mInputManager.getInputDeviceIds();
        // Fresh arrays on every scan, so a device that has disappeared since the last scan drops
        // out. Twenty slots match the cap checked below.
        int[] tmpids = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}; // Reset!
        int[] tmpTypes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        int tmpidcounter = 0;

        for (int deviceId : deviceIds) {
            if (deviceId >= 1) { // 1 and higher are valid devices
                InputDevice dev = mInputManager.getInputDevice(deviceId);
                sources = dev.getSources();

                // Checked first, so a device that reports a touch screen among its sources is
                // never listed as a gamepad, even if it also reports gamepad bits.
                if (  ((sources & InputDevice.SOURCE_TOUCHSCREEN)) == InputDevice.SOURCE_TOUCHSCREEN) { // Touch screen found
                    // Called once for each touch-screen device found, on every scan.
                    BZ2Lib.setTouchScreen(); // Tell the C++ side a touch screen exists

                } else if ( ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                        ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
                        ((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) ) { // Our Gamepad!
                    // The first matching bit decides the type, in the order gamepad, joystick,
                    // d-pad. A controller that reports both gamepad and joystick sources gets type
                    // 1.
                    if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) { // Standard Gamepad
                        tmpTypes[tmpidcounter] = 1;
                    } else if ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) { // Joystick
                        tmpTypes[tmpidcounter] = 2;
                    } else if ((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) { // D-pad device or external keyboard
                        // A d-pad device with an alphabetic keyboard is skipped before anything is
                        // stored, so tmpidcounter does not advance for it.
                        if(dev.getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
                            continue; // Skip keyboards so they aren't mistaken for a gamepad
                        }
                        tmpTypes[tmpidcounter] = 3;
                    }

                    // Add a supported Gamepad.
                    tmpids[tmpidcounter] = deviceId; // And add the ID to the list!
                    tmpidcounter++;

                    // Stops once 20 devices are stored, so tmpidcounter never indexes past the end
                    // of the 20-entry arrays.
                    if (tmpidcounter > 19)
                        break; // We have plenty
                }
            }
        }

        // Bubble sort on type, ascending, with ids swapped in step. It swaps only when the type is
        // strictly greater, so devices of equal type keep their device-list order. Example: types
        // [3,1,2] become [1,3,2] and then [1,2,3] on the first pass; the second pass swaps nothing
        // and ends the loop.
        if (tmpidcounter > 1) { // Sort them by type when more than one was found

            boolean swappedanything = true;
            while (swappedanything) {
                swappedanything = false;
                // Only the filled entries are compared, so the -1 slots after them stay at the
                // end.
                for (int i = 0; i < tmpidcounter - 1; i++) {
                    if (tmpTypes[i] > tmpTypes[i + 1]) {
                        int tempSwap = tmpTypes[i];
                        tmpTypes[i] = tmpTypes[i + 1];
                        tmpTypes[i + 1] = tempSwap;

                        tempSwap = tmpids[i];
                        tmpids[i] = tmpids[i + 1];
                        tmpids[i + 1] = tempSwap;
                        swappedanything = true;
                    }
                }
            }
        }

        // The fields now point at the new 20-entry arrays. Event handlers read only entries 0 and
        // 1.
        gamepadIds = tmpids; // Place it into its array
        gamepadTypes = tmpTypes;
    }

    // Methods to detect gamepad state changes
    // Note that this is for Android 4.1+ (API 16+)
    @Override
    public void onInputDeviceChanged(int deviceId) {
        // Every device callback triggers a full rescan, whichever deviceId changed, so the player
        // slots are rebuilt from scratch each time.
        this.DetectGamepads();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        this.DetectGamepads();
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        this.DetectGamepads();
    }

    /**
     * Counts how many of the two player slots hold a positive id and type after the sort. Example:
     * a joystick with id 7 and a gamepad with id 5 sort to ids [5,7] with types [1,2], giving a
     * count of 2 and making device 5 player 1. Any devices past the second are never counted or
     * used.
     */
    public void DetectGamepads() { // Tell us what gamepads were detected and how many

        // Returns before scanning, so gamepadIds keep whatever the last scan stored.
        if (!gamepadEnabled) {
            SetGenericGamepadFound(0);
            return;
        }

        getGameControllerIds(); // Audit them and get their IDs in order of type.
        int gpCount = 0;

        // An empty slot holds -1 in both arrays and fails this test.
        if (gamepadIds[0] > 0 && gamepadTypes[0] > 0) {
            gpCount++; // Found a gamepad
        }

        if (gamepadIds[1] > 0 && gamepadTypes[1] > 0) {
            gpCount++; // Found a gamepad
        }

        SetGenericGamepadFound(gpCount); // Tell us
    }

    /* Handle stick movement on a gamepad or joystick (X and Y axes)
     * X (-1,1): negative is left
     * Y (-1,1): negative is up
     */
    @Override
    public boolean onGenericMotionEvent(android.view.MotionEvent event) {
        int deviceId = event.getDeviceId();
        boolean dpadHeld;
        int device = 0;
        // Handed to the view system unchanged, with no renderer update.
        if (deviceId == -1) {
            return super.onGenericMotionEvent(event);
        } // Unknown device

        // While one of the player's d-pad directions is held, the deadzone branch below leaves
        // the ±255 the d-pad wrote instead of zeroing it.
        if (deviceId == gamepadIds[0]) { // Gamepad 1
            // Player 1 writes into gamepadInfo, and its d-pad flags are entries 0-3.
            device = 1;
            dpadHeld = false;
            for (int i = 0; i < 4; i++) {
                if (gamepadDirections[i]) {
                    dpadHeld = true;
                    break;
                }
            } // true if a d-pad direction is held
        } else if (deviceId == gamepadIds[1]) { // Gamepad 2
            // Player 2 writes into gamepadInfo2, and its d-pad flags are entries 4-7.
            device = 2;
            dpadHeld = false;
            for (int i = 4; i < 8; i++) {
                if (gamepadDirections[i]) {
                    dpadHeld = true;
                    break;
                }
            } // true if a d-pad direction is held
        } else {
            return super.onGenericMotionEvent(event);
        } // Unsupported gamepad (Let's not handle them)

        int sources = event.getSource();

        // Only gamepad or joystick sources update the stick slots. Motion from a d-pad-only device
        // goes straight to the view system.
        if ((sources&InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (sources&InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            // Only move events carry new axis values. Any other action from these sources leaves
            // the slots as they are.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                float a = event.getX();//+1 = right, -1 = far left
                float b = event.getY(); //-1.0 = up
                // Both axes must lie strictly inside ±0.1 to count as centred. For example, a=0.05
                // and b=-0.08 is centred, while a=0.1 and b=0 is not. Once outside, both axes are
                // reported, including the small one.
                if (a < 0.1 && a > -0.1 && b < 0.1 && b > -0.1) {  // Deadzone, don't report unless we're beyond the deadzone.
                    if (!dpadHeld) {
                        if (device == 1) {
                            mRenderer.gamepadInfo[0] = 0;
                            mRenderer.gamepadInfo[1] = 0;
                        } else if (device == 2) {
                            mRenderer.gamepadInfo2[0] = 0;
                            mRenderer.gamepadInfo2[1] = 0;
                        }
                    }
                    // A centred stick returns false here without calling the view system.
                    return false;
                }

                if (device == 1) {
                    // Scales -1..1 to -255..255, and the int cast truncates toward zero, so a=0.5
                    // gives 127 and a=-0.5 gives -127. Outside the deadzone these writes replace
                    // any d-pad value, even while a direction is held.
                    mRenderer.gamepadInfo[0] = (int) (a * 255);
                    mRenderer.gamepadInfo[1] = (int) (b * 255);
                } else if (device == 2) {
                    mRenderer.gamepadInfo2[0] = (int) (a * 255);
                    mRenderer.gamepadInfo2[1] = (int) (b * 255);
                }

            }

            // The values are stored, but the event still goes on to the view system, and its
            // result is returned.
            return super.onGenericMotionEvent(event);
        }

        return super.onGenericMotionEvent(event); // Pass it to the system
    }

    /*
     * Handle gamepad button and d-pad presses.
     *
     * gamepadInfo (player 1) / gamepadInfo2 (player 2) slots:
     * 0 = X direction, 1 = Y direction (-255..255)
     * 2 = A / Button 1 / DPAD_CENTER / Media rewind
     * 3 = B / Button 2 / Media play-pause
     * 4 = X / Button 3 / Media fast forward
     * 5 = Y / Button 4 / Menu
     * 6 = C / Button 5
     * 7 = Z / Button 6
     * 8 = L1 / Button 7
     * 9 = R1 / Button 8
     * 10 = L2 / Button 9
     * 11 = R2 / Button 10
     * 12 = Select / Button 11
     * 13 = Start / Button 12
     * 14 = Left thumb / Button 13
     * 15 = Right thumb / Button 14
     * 16 = Mode / Button 15
     * 17 = Button 16
     * Buttons are 1 while held and 0 when released.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key from one of these sources is handled here only if it comes from one of the two
        // player devices. Keys from any other device fall to the last line of the method.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
            int device = 0; // 1 = gamepad1 & 2 = gamepad2

            // Matching is by device id alone, against the two slots filled by the latest scan.
            if (event.getDeviceId() == gamepadIds[0]) {
                device = 1;
            } else if (event.getDeviceId() == gamepadIds[1]) {
                device = 2;
            } else {
                return super.onKeyDown(keyCode, event);
            }

            // Here device is always 1 or 2, so each else branch means player 2. Several key codes
            // share one slot, as the table above shows.
            switch (keyCode) {
                // Auto-repeat key-downs just write 1 again, so a held button stays at 1 until its
                // key up.
                case KeyEvent.KEYCODE_BUTTON_A: case KeyEvent.KEYCODE_BUTTON_1: case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_MEDIA_REWIND: if (device==1) { mRenderer.gamepadInfo[2] = 1; } else  { mRenderer.gamepadInfo2[2] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_B: case KeyEvent.KEYCODE_BUTTON_2: case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: if (device==1) { mRenderer.gamepadInfo[3] = 1; } else  { mRenderer.gamepadInfo2[3] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_X: case KeyEvent.KEYCODE_BUTTON_3: case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: if (device==1) { mRenderer.gamepadInfo[4] = 1; } else  { mRenderer.gamepadInfo2[4] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_Y: case KeyEvent.KEYCODE_BUTTON_4: case KeyEvent.KEYCODE_MENU: if (device==1) { mRenderer.gamepadInfo[5] = 1; } else  { mRenderer.gamepadInfo2[5] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_C: case KeyEvent.KEYCODE_BUTTON_5: if (device==1) { mRenderer.gamepadInfo[6] = 1; } else  { mRenderer.gamepadInfo2[6] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_Z: case KeyEvent.KEYCODE_BUTTON_6: if (device==1) { mRenderer.gamepadInfo[7] = 1; } else  { mRenderer.gamepadInfo2[7] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_L1: case KeyEvent.KEYCODE_BUTTON_7: if (device==1) { mRenderer.gamepadInfo[8] = 1; } else  { mRenderer.gamepadInfo2[8] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_R1: case KeyEvent.KEYCODE_BUTTON_8: if (device==1) { mRenderer.gamepadInfo[9] = 1; } else  { mRenderer.gamepadInfo2[9] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_L2: case KeyEvent.KEYCODE_BUTTON_9: if (device==1) { mRenderer.gamepadInfo[10] = 1; } else  { mRenderer.gamepadInfo2[10] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_R2: case KeyEvent.KEYCODE_BUTTON_10: if (device==1) { mRenderer.gamepadInfo[11] = 1; } else  { mRenderer.gamepadInfo2[11] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_SELECT: case KeyEvent.KEYCODE_BUTTON_11: if (device==1) { mRenderer.gamepadInfo[12] = 1; } else  { mRenderer.gamepadInfo2[12] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_START: case KeyEvent.KEYCODE_BUTTON_12: if (device==1) { mRenderer.gamepadInfo[13] = 1; } else  { mRenderer.gamepadInfo2[13] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_THUMBL: case KeyEvent.KEYCODE_BUTTON_13: if (device==1) { mRenderer.gamepadInfo[14] = 1; } else  { mRenderer.gamepadInfo2[14] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_THUMBR: case KeyEvent.KEYCODE_BUTTON_14: if (device==1) { mRenderer.gamepadInfo[15] = 1; } else  { mRenderer.gamepadInfo2[15] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_MODE: case KeyEvent.KEYCODE_BUTTON_15: if (device==1) { mRenderer.gamepadInfo[16] = 1; } else  { mRenderer.gamepadInfo2[16] = 1; } break;
                case KeyEvent.KEYCODE_BUTTON_16: if (device==1) { mRenderer.gamepadInfo[17] = 1; } else  { mRenderer.gamepadInfo2[17] = 1; } break;

                // D-pad directions share the stick slots
                case KeyEvent.KEYCODE_DPAD_UP: if (device==1) { mRenderer.gamepadInfo[1] = -255; gamepadDirections[0] = true; } else  { mRenderer.gamepadInfo2[1] = -255; gamepadDirections[4] = true; } break;
                // Up and down share slot 1, so pressing both leaves whichever arrived last.
                case KeyEvent.KEYCODE_DPAD_DOWN: if (device==1) { mRenderer.gamepadInfo[1] = 255; gamepadDirections[1] = true;} else  { mRenderer.gamepadInfo2[1] = 255; gamepadDirections[5] = true; } break;
                // Left and right share slot 0, just as up and down share slot 1.
                case KeyEvent.KEYCODE_DPAD_LEFT: if (device==1) { mRenderer.gamepadInfo[0] = -255; gamepadDirections[2] = true;} else  { mRenderer.gamepadInfo2[0] = -255; gamepadDirections[6] = true; } break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: if (device==1) { mRenderer.gamepadInfo[0] = 255; gamepadDirections[3] = true;} else  { mRenderer.gamepadInfo2[0] = 255; gamepadDirections[7] = true; } break;
                // Unlisted keys from a player device are not consumed here; the result from the
                // view system is returned instead.
                default:
                    return super.onKeyDown(keyCode, event); // Pass buttons we don't care about on elsewhere
            }

            // Consumed, so the system does not also act on the key, for example treating MENU or
            // DPAD_CENTER as navigation.
            return true;
        } // Not a Gamepad?

        // Treat as Keyboard
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gamepad releases mirror onKeyDown, writing 0 where it wrote 1, and clearing both the axis
     * slot and the direction flag for d-pad keys.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A keyboard with arrow keys reports the d-pad source too, so only the two gamepads' keys
        // are taken here; the others go on to the console below.
        if (((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) &&
                (event.getDeviceId() == gamepadIds[0] || event.getDeviceId() == gamepadIds[1])) {
            int device = 0;
            if (event.getDeviceId() == gamepadIds[0]) {
                device = 1;
            } else if (event.getDeviceId() == gamepadIds[1]) {
                device = 2;
            } else {
                // The outer condition already requires one of the two ids, so the method returns
                // from the switch below.
                return super.onKeyUp(keyCode, event);
            }

            switch (keyCode) {
                // Each release writes 0 to the same slot that the matching press set to 1.
                case KeyEvent.KEYCODE_BUTTON_A: case KeyEvent.KEYCODE_BUTTON_1: case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_MEDIA_REWIND: if (device==1) { mRenderer.gamepadInfo[2] = 0; } else  { mRenderer.gamepadInfo2[2] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_B: case KeyEvent.KEYCODE_BUTTON_2: case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: if (device==1) { mRenderer.gamepadInfo[3] = 0; } else  { mRenderer.gamepadInfo2[3] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_X: case KeyEvent.KEYCODE_BUTTON_3: case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: if (device==1) { mRenderer.gamepadInfo[4] = 0; } else  { mRenderer.gamepadInfo2[4] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_Y: case KeyEvent.KEYCODE_BUTTON_4: case KeyEvent.KEYCODE_MENU: if (device==1) { mRenderer.gamepadInfo[5] = 0; } else  { mRenderer.gamepadInfo2[5] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_C: case KeyEvent.KEYCODE_BUTTON_5: if (device==1) { mRenderer.gamepadInfo[6] = 0; } else  { mRenderer.gamepadInfo2[6] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_Z: case KeyEvent.KEYCODE_BUTTON_6: if (device==1) { mRenderer.gamepadInfo[7] = 0; } else  { mRenderer.gamepadInfo2[7] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_L1: case KeyEvent.KEYCODE_BUTTON_7: if (device==1) { mRenderer.gamepadInfo[8] = 0; } else  { mRenderer.gamepadInfo2[8] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_R1: case KeyEvent.KEYCODE_BUTTON_8: if (device==1) { mRenderer.gamepadInfo[9] = 0; } else  { mRenderer.gamepadInfo2[9] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_L2: case KeyEvent.KEYCODE_BUTTON_9: if (device==1) { mRenderer.gamepadInfo[10] = 0; } else  { mRenderer.gamepadInfo2[10] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_R2: case KeyEvent.KEYCODE_BUTTON_10: if (device==1) { mRenderer.gamepadInfo[11] = 0; } else  { mRenderer.gamepadInfo2[11] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_SELECT: case KeyEvent.KEYCODE_BUTTON_11: if (device==1) { mRenderer.gamepadInfo[12] = 0; } else  { mRenderer.gamepadInfo2[12] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_START: case KeyEvent.KEYCODE_BUTTON_12: if (device==1) { mRenderer.gamepadInfo[13] = 0; } else  { mRenderer.gamepadInfo2[13] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_THUMBL: case KeyEvent.KEYCODE_BUTTON_13: if (device==1) { mRenderer.gamepadInfo[14] = 0; } else  { mRenderer.gamepadInfo2[14] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_THUMBR: case KeyEvent.KEYCODE_BUTTON_14: if (device==1) { mRenderer.gamepadInfo[15] = 0; } else  { mRenderer.gamepadInfo2[15] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_MODE: case KeyEvent.KEYCODE_BUTTON_15: if (device==1) { mRenderer.gamepadInfo[16] = 0; } else  { mRenderer.gamepadInfo2[16] = 0; } break;
                case KeyEvent.KEYCODE_BUTTON_16: if (device==1) { mRenderer.gamepadInfo[17] = 0; } else  { mRenderer.gamepadInfo2[17] = 0; } break;

                // D-pad directions share the stick slots
                case KeyEvent.KEYCODE_DPAD_UP: if (device==1) { mRenderer.gamepadInfo[1] = 0; gamepadDirections[0] = false; } else { mRenderer.gamepadInfo2[1] = 0; gamepadDirections[4] = false; } break;
                // A release zeroes the whole axis slot and clears only this direction's flag. If a
                // player holds left and right and releases right, slot 0 becomes 0 while flag 2
                // stays true.
                case KeyEvent.KEYCODE_DPAD_DOWN: if (device==1) {  mRenderer.gamepadInfo[1] = 0; gamepadDirections[1] = false; } else  { mRenderer.gamepadInfo2[1] = 0; gamepadDirections[5] = false; } break;
                case KeyEvent.KEYCODE_DPAD_LEFT: if (device==1) { mRenderer.gamepadInfo[0] = 0; gamepadDirections[2] = false; } else  { mRenderer.gamepadInfo2[0] = 0; gamepadDirections[6] = false; } break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: if (device==1) { mRenderer.gamepadInfo[0] = 0; gamepadDirections[3] = false; } else  { mRenderer.gamepadInfo2[0] = 0; gamepadDirections[7] = false; } break;

                // Unlisted keys from a player device are left to the view system, which also gets
                // its key-down.
                default:
                    return super.onKeyUp(keyCode, event);
            }

            return true;
        } // Not a gamepad keypress

        // Need this for console and other key entries.
        if (event.isShiftPressed()) {
            // Only letters are shifted here. Other keys fall through to the switch below, so
            // Shift+1 sends '1'.
            switch (keyCode) {
                case KeyEvent.KEYCODE_A: BZ2Lib.sendConsoleKey('A'); return true;
                case KeyEvent.KEYCODE_B: BZ2Lib.sendConsoleKey('B'); return true;
                case KeyEvent.KEYCODE_C: BZ2Lib.sendConsoleKey('C'); return true;
                case KeyEvent.KEYCODE_D: BZ2Lib.sendConsoleKey('D'); return true;
                case KeyEvent.KEYCODE_E: BZ2Lib.sendConsoleKey('E'); return true;
                case KeyEvent.KEYCODE_F: BZ2Lib.sendConsoleKey('F'); return true;
                case KeyEvent.KEYCODE_G: BZ2Lib.sendConsoleKey('G'); return true;
                case KeyEvent.KEYCODE_H: BZ2Lib.sendConsoleKey('H'); return true;
                case KeyEvent.KEYCODE_I: BZ2Lib.sendConsoleKey('I'); return true;
                case KeyEvent.KEYCODE_J: BZ2Lib.sendConsoleKey('J'); return true;
                case KeyEvent.KEYCODE_K: BZ2Lib.sendConsoleKey('K'); return true;
                case KeyEvent.KEYCODE_L: BZ2Lib.sendConsoleKey('L'); return true;
                case KeyEvent.KEYCODE_M: BZ2Lib.sendConsoleKey('M'); return true;
                case KeyEvent.KEYCODE_N: BZ2Lib.sendConsoleKey('N'); return true;
                case KeyEvent.KEYCODE_O: BZ2Lib.sendConsoleKey('O'); return true;
                case KeyEvent.KEYCODE_P: BZ2Lib.sendConsoleKey('P'); return true;
                case KeyEvent.KEYCODE_Q: BZ2Lib.sendConsoleKey('Q'); return true;
                case KeyEvent.KEYCODE_R: BZ2Lib.sendConsoleKey('R'); return true;
                case KeyEvent.KEYCODE_S: BZ2Lib.sendConsoleKey('S'); return true;
                case KeyEvent.KEYCODE_T: BZ2Lib.sendConsoleKey('T'); return true;
                case KeyEvent.KEYCODE_U: BZ2Lib.sendConsoleKey('U'); return true;
                case KeyEvent.KEYCODE_V: BZ2Lib.sendConsoleKey('V'); return true;
                case KeyEvent.KEYCODE_W: BZ2Lib.sendConsoleKey('W'); return true;
                case KeyEvent.KEYCODE_X: BZ2Lib.sendConsoleKey('X'); return true;
                case KeyEvent.KEYCODE_Y: BZ2Lib.sendConsoleKey('Y'); return true;
                case KeyEvent.KEYCODE_Z: BZ2Lib.sendConsoleKey('Z'); return true;
            }
        }


        // Console input is sent on key up only. onKeyDown passes these keys to the view system, so
        // each keystroke reaches BZ2Lib once.
        switch (keyCode) {
            // Back closes the console, and the release is consumed so it goes no further.
            case KeyEvent.KEYCODE_BACK: BZ2Lib.closeConsole(); return true;
            case KeyEvent.KEYCODE_SPACE: BZ2Lib.sendConsoleKey(' '); return true; // Send spaces
            // The cast needs the view to have been built with a BZ2Activity as its context. Any
            // other context throws ClassCastException on Enter.
            case KeyEvent.KEYCODE_ENTER: BZ2Lib.completeConsole(); ((BZ2Activity)mContext).hideSoftKeyboard(); return true; // Enter
            case KeyEvent.KEYCODE_DEL: BZ2Lib.sendConsoleBackspace(); return true; // Backspace
            // Digit keys send their ASCII digit whether or not Shift is held.
            case KeyEvent.KEYCODE_0: BZ2Lib.sendConsoleKey('0'); return true;
            case KeyEvent.KEYCODE_1: BZ2Lib.sendConsoleKey('1'); return true;
            case KeyEvent.KEYCODE_2: BZ2Lib.sendConsoleKey('2'); return true;
            case KeyEvent.KEYCODE_3: BZ2Lib.sendConsoleKey('3'); return true;
            case KeyEvent.KEYCODE_4: BZ2Lib.sendConsoleKey('4'); return true;
            case KeyEvent.KEYCODE_5: BZ2Lib.sendConsoleKey('5'); return true;
            case KeyEvent.KEYCODE_6: BZ2Lib.sendConsoleKey('6'); return true;
            case KeyEvent.KEYCODE_7: BZ2Lib.sendConsoleKey('7'); return true;
            case KeyEvent.KEYCODE_8: BZ2Lib.sendConsoleKey('8'); return true;
            case KeyEvent.KEYCODE_9: BZ2Lib.sendConsoleKey('9'); return true;
            // Letters arrive here in lower case only when Shift is not held, because a shifted
            // letter has already returned above.
            case KeyEvent.KEYCODE_A: BZ2Lib.sendConsoleKey('a'); return true;
            case KeyEvent.KEYCODE_B: BZ2Lib.sendConsoleKey('b'); return true;
            case KeyEvent.KEYCODE_C: BZ2Lib.sendConsoleKey('c'); return true;
            case KeyEvent.KEYCODE_D: BZ2Lib.sendConsoleKey('d'); return true;
            case KeyEvent.KEYCODE_E: BZ2Lib.sendConsoleKey('e'); return true;
            case KeyEvent.KEYCODE_F: BZ2Lib.sendConsoleKey('f'); return true;
            case KeyEvent.KEYCODE_G: BZ2Lib.sendConsoleKey('g'); return true;
            case KeyEvent.KEYCODE_H: BZ2Lib.sendConsoleKey('h'); return true;
            case KeyEvent.KEYCODE_I: BZ2Lib.sendConsoleKey('i'); return true;
            case KeyEvent.KEYCODE_J: BZ2Lib.sendConsoleKey('j'); return true;
            case KeyEvent.KEYCODE_K: BZ2Lib.sendConsoleKey('k'); return true;
            case KeyEvent.KEYCODE_L: BZ2Lib.sendConsoleKey('l'); return true;
            case KeyEvent.KEYCODE_M: BZ2Lib.sendConsoleKey('m'); return true;
            case KeyEvent.KEYCODE_N: BZ2Lib.sendConsoleKey('n'); return true;
            case KeyEvent.KEYCODE_O: BZ2Lib.sendConsoleKey('o'); return true;
            case KeyEvent.KEYCODE_P: BZ2Lib.sendConsoleKey('p'); return true;
            case KeyEvent.KEYCODE_Q: BZ2Lib.sendConsoleKey('q'); return true;
            case KeyEvent.KEYCODE_R: BZ2Lib.sendConsoleKey('r'); return true;
            case KeyEvent.KEYCODE_S: BZ2Lib.sendConsoleKey('s'); return true;
            case KeyEvent.KEYCODE_T: BZ2Lib.sendConsoleKey('t'); return true;
            case KeyEvent.KEYCODE_U: BZ2Lib.sendConsoleKey('u'); return true;
            case KeyEvent.KEYCODE_V: BZ2Lib.sendConsoleKey('v'); return true;
            case KeyEvent.KEYCODE_W: BZ2Lib.sendConsoleKey('w'); return true;
            case KeyEvent.KEYCODE_X: BZ2Lib.sendConsoleKey('x'); return true;
            case KeyEvent.KEYCODE_Y: BZ2Lib.sendConsoleKey('y'); return true;
            case KeyEvent.KEYCODE_Z: BZ2Lib.sendConsoleKey('z'); return true;
        }

        // Any other key, such as punctuation or arrows from a non-player device, is left to the
        // view system.
        return super.onKeyUp(keyCode, event);
    }
}
