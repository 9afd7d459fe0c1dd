package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the parts of the host that no host plays here, for the tests and the launcher: builds and
 * resumes BZ2Activity, plays the GL thread, types into the game view and reads the engine
 * stand-in's log (BZ2JNI_LOG) from where this game began.
 */
class Game {

    private static int textureHandles = 0;
    /** The GL driver's part: hands out texture handles and takes every other call. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    ((int[]) args[1])[(int) args[2]] = ++textureHandles;
                }
                return null;
            });

    final ActivityController<BZ2Activity> controller;
    final BZ2Activity activity;
    final BZ2SurfaceView view;
    final BZ2Renderer renderer;
    private final long logStart;

    Game() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        logStart = logLength();
        controller = Robolectric.buildActivity(BZ2Activity.class).setup();
        activity = controller.get();
        view = (BZ2SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        renderer = view.mRenderer;
    }

    /** The surface is created and sized, and frames run until the load delay is over. */
    Game start() {
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 800, 480);
        await("loadEnemyScripts");
        return this;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(GL);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs frames until the engine has logged the text, for up to ten seconds. */
    void await(String text) {
        until(() -> log().contains(text), "the engine to log " + text);
    }

    void until(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what + "; the engine logged:\n" + log(), System.currentTimeMillis() < end);
            frames(1);
        }
    }

    /** Types the line into the view as key events, shift for capitals, and ENTER. */
    void type(String line) {
        keys(line);
        key(KeyEvent.KEYCODE_ENTER, 0);
    }

    void keys(String text) {
        for (char c : text.toCharArray()) {
            key(c == ' ' ? KeyEvent.KEYCODE_SPACE : KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)),
                    Character.isUpperCase(c) ? KeyEvent.META_SHIFT_ON : 0);
        }
    }

    void key(int code, int meta) {
        long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, meta));
    }

    /** What the engine logged since this game began. */
    String log() {
        try (RandomAccessFile file = new RandomAccessFile(System.getenv("BZ2JNI_LOG"), "r")) {
            byte[] text = new byte[(int) Math.max(0, file.length() - logStart)];
            file.seek(logStart);
            file.readFully(text);
            return new String(text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static long logLength() {
        return new java.io.File(System.getenv("BZ2JNI_LOG")).length();
    }

    /** A private field of the program's objects, such as the renderer's audio manager. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        return accessible(owner, name).get(owner);
    }

    /** Sets a private field: the host's part, such as the number of cores the device reports. */
    static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        accessible(owner, name).set(owner, value);
    }

    private static Field accessible(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
