package com.LorraLor.BlastZone2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scores.ScoreServer;

/**
 * README's start command: runs the game, playing only the host's parts that no host plays here.
 * It builds and resumes BZ2Activity, plays the GL thread (surface created, sized 800x480, then
 * -Dframes frames, 300 by default), types the console lines of -Dlines (split at ';') into the
 * view as keys, each ended by ENTER, spread over the frames, keeps the leaderboard stand-in running
 * with the JVM's proxy settings pointed at it, and at the end prints the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() {
        ScoreServer server;
        try {
            server = new ScoreServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("the leaderboard stand-in did not start", e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        Game game = new Game();
        game.renderer.onSurfaceCreated(Game.GL, null);
        game.renderer.onSurfaceChanged(Game.GL, 800, 480);
        String given = System.getProperty("lines", "");
        String[] lines = given.isEmpty() ? new String[0] : given.split(";");
        int frames = Integer.getInteger("frames", 300);
        int gap = Math.max(1, frames / (lines.length + 1));
        for (int frame = 1, typed = 0; frame <= frames; frame++) {
            if (frame % gap == 0 && typed < lines.length) {
                game.type(lines[typed++].trim());
            }
            game.frames(1);
        }
        server.stop();
        System.out.print(game.log());
    }
}
