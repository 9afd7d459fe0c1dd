/*
 * Checks start-up and the frame loop through the Game helper. A new surface first loads one
 * texture, and the full set and the sound effects load after sizing. Typed fps commands slow the
 * frames, a single core changes step timing, and a new surface reloads every texture. Two-pointer
 * touches and a cancel reach the engine's log.
 */
package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTitleThenEverythingAndRunsFrames() throws ReflectiveOperationException {
        Game game = new Game();
        assertTrue(game.log().contains("firstInit"));
        game.renderer.onSurfaceCreated(Game.GL, null);
        assertTrue(game.log().contains("createdNewSurface 1 of 118"));
        game.renderer.onSurfaceChanged(Game.GL, 800, 480);
        assertTrue(game.log().contains("init 800x480"));
        // Enemy scripts are not loaded inside onSurfaceChanged itself; they appear later, by which
        // time 105 textures are loaded.
        assertFalse(game.log().contains("loadEnemyScripts"));
        game.await("loadEnemyScripts");
        assertTrue(game.log().contains("createdNewSurface 105 of 118"));
        // Both fields are read by reflection; every effect slot from 1 to 30 must hold a nonzero
        // sound ID, and slot 0 is not checked.
        int[] effects = (int[]) Game.field(Game.field(game.renderer, "bz2AudioMng"), "soundIDs");
        for (int slot = 1; slot <= 30; slot++) {
            assertTrue(effects[slot] != 0);
        }
        game.await("renderFrame");
        game.await("step");
    }

    @Test
    public void engineFlag40CapsTheFrameRate() {
        Game game = new Game().start();
        game.type("fps 10");
        // until re-runs the lambda. Five frames at 10 fps need about 500 ms, and 490 ms leaves
        // slack for timer jitter.
        game.until(() -> {
            long begin = System.nanoTime();
            game.frames(5);
            return System.nanoTime() - begin >= 490_000_000L;
        }, "five frames at 10 fps");
        game.type("fps 60");
    }

    @Test
    public void aSingleCoreStepsTheGameByTheFrameTime() throws ReflectiveOperationException {
        Game game = new Game().start();
        Game.set(game.renderer, "cpuCheckTimer", 1e9f);
        Game.set(game.renderer, "cpuCores", 1);
        // Matching starts at this mark, so only steps logged after the fields were set count.
        int mark = game.log().length();
        Pattern step = Pattern.compile("step \\d+ at ([\\d.]+)");
        game.until(() -> step.matcher(game.log().substring(mark)).results().count() >= 2, "two steps");
        double[] times = step.matcher(game.log().substring(mark)).results().mapToDouble(m -> Double.parseDouble(m.group(1))).toArray();
        // Steps read as "step N at T"; for example, times 12.5 and 45.0 differ by 32.5, which
        // passes.
        assertTrue(times[1] - times[0] > 30);
    }

    @Test
    public void newSurfaceAfterTheFullLoadGetsTheFullSetAgain() {
        Game game = new Game().start();
        game.renderer.onSurfaceCreated(Game.GL, null);
        // Three pieces mean the line appears twice, once from the start and once from this new
        // surface.
        assertEquals(3, game.log().split("createdNewSurface 105 of 118", -1).length);
    }

    @Test
    public void touchesOfTwoPointersReachTheEngine() {
        Game game = new Game().start();
        touch(game, MotionEvent.ACTION_DOWN, 0, 100, 200);
        game.await("touch 0:100,200\n");
        // Pointer index 1, shifted into the action, says that the second pointer, id 1, went down.
        touch(game, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 200, 300, 400);
        game.await("touch 0:100,200 1:300,400\n");
        touch(game, MotionEvent.ACTION_MOVE, 0, 110, 210, 310, 410);
        game.await("touch 0:110,210 1:310,410\n");
        // Index 0 in the action lifts pointer id 0, leaving only id 1.
        touch(game, MotionEvent.ACTION_POINTER_UP, 0, 110, 210, 310, 410);
        game.await("touch 1:310,410\n");
        touch(game, MotionEvent.ACTION_UP, 1, 310, 410);
        game.await("touch none\n");
        // A cancelled gesture releases every pointer.
        touch(game, MotionEvent.ACTION_DOWN, 0, 150, 250);
        touch(game, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 150, 250, 350, 450);
        game.await("touch 0:150,250 1:350,450\n");
        touch(game, MotionEvent.ACTION_CANCEL, 0, 150, 250, 350, 450);
        // Three pieces mean a second "touch none", this time caused by the cancel.
        game.until(() -> game.log().split("touch none\n", -1).length == 3, "every pointer released");
    }

    /** A touch event whose pointers, ids counted from firstId, are at the given x,y pairs. */
    private static void touch(Game game, int action, int firstId, float... xy) {
        // The x,y pairs give the pointer count; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time. Meta state, button state, device, edge flags, source and
        // flags are 0, and both precisions are 1.
        game.view.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
