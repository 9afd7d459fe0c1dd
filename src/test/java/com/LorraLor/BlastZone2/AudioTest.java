/*
 * Drives the game by typing console lines as keys, then watches the renderer's SoundPool and
 * MediaPlayer through Robolectric shadows to check that sound commands play effects and switch the
 * music track. Once both volumes are zero, the music must stop and effects stay silent.
 */
package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void flagsPlayEffectsAndSwitchMusicUntilVolumeIsZero() throws Exception {
        // Each asset file descriptor is recorded as "asset at <offset>", so playing() can tell
        // which asset the player was given from its start offset alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        Game game = new Game().start();
        // The device's own media volume, which starts at 0 here.
        game.activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The audio manager and its pool and player are private, so they are read by reflection.
        Object audio = Game.field(game.renderer, "bz2AudioMng");
        ShadowSoundPool effects = shadowOf((SoundPool) Game.field(audio, "soundPool"));
        MediaPlayer music = (MediaPlayer) Game.field(audio, "mediaPlayer");
        game.type("volume 10 10");
        game.until(() -> music.isPlaying() && playing(game, music, "bz2menutheme.ogg"), "the menu track");

        game.type("sound 5");
        game.until(() -> effects.wasResourcePlayed(sfx(game, 5)), "effect 5");
        game.type("sound 13");
        // The test accepts effect 13 or either of effects 27 and 28 as the result of "sound 13".
        game.until(() -> effects.wasResourcePlayed(sfx(game, 13)) || effects.wasResourcePlayed(sfx(game, 27))
                || effects.wasResourcePlayed(sfx(game, 28)), "a variant of effect 13");
        game.type("sound 28");
        game.until(() -> music.isPlaying() && playing(game, music, "bz2area1.ogg"), "the area-1 track");

        game.type("volume 0 0");
        game.until(() -> !music.isPlaying(), "the music to stop");
        // Clearing the record means the later check sees only effects started after the volume
        // dropped to zero.
        effects.clearPlayed();
        game.type("sound 5");
        // The keyboard shows after the sound flags of the same or an earlier step were handled.
        game.type("keyboard");
        InputMethodManager keyboard = game.activity.getSystemService(InputMethodManager.class);
        game.until(() -> shadowOf(keyboard).isSoftInputVisible(), "the keyboard");
        assertFalse(effects.wasResourcePlayed(sfx(game, 5)));
        game.type("volume 10 10");
    }

    /**
     * Resolves the raw resource named "sfx" plus the slot, e.g. slot 5 gives the id of sfx5;
     * getIdentifier returns 0 when no such resource exists.
     */
    private static int sfx(Game game, int slot) {
        return game.activity.getResources().getIdentifier("sfx" + slot, "raw", game.activity.getPackageName());
    }

    /**
     * Builds the same data-source string the transform produces for the asset's offset and
     * compares it with what the shadow player last received. A missing asset throws, and the test
     * fails at once instead of waiting out the timeout.
     */
    private static boolean playing(Game game, MediaPlayer music, String asset) {
        try {
            long offset = game.activity.getAssets().openFd(asset).getStartOffset();
            return DataSource.toDataSource("asset at " + offset).equals(shadowOf(music).getDataSource());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
