/*
 * Submits and reads back scores through the game's console against a local ScoreServer, which the
 * proxy properties make the target of the game's HTTP requests; then it stops the server and
 * checks that a later submit is not stored while the game keeps stepping.
 */
package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scores.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    @Test
    public void scoresGoUpAndComeBackAndAMissingServerStopsNothing() throws Exception {
        ScoreServer server = new ScoreServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        Game game = new Game().start();
        game.type("name Ann");
        game.type("submit 2 1200");
        // Category 2 typed at the console reaches the server as 102.
        game.await("LBuploadReturn stored Ann 1200 in 102\\n");
        game.type("scores 2");
        game.await("LBgetReturn Ann 1200\\n");
        game.type("name Ann Lee");
        game.type("submit 2 900");
        game.await("LBuploadReturn stored Ann Lee 900 in 102\\n");

        server.stop();
        game.type("submit 2 500");
        // With limit -1 the piece count is the number of "step " entries plus one, so two more
        // steps show that the loop outlived the failed upload.
        int steps = game.log().split("step ", -1).length;
        game.until(() -> game.log().split("step ", -1).length > steps + 1, "two more steps");
        assertFalse(game.log().contains("LBuploadReturn stored Ann 500"));
    }
}
