/*
 * Reads one int array of flags on each call: slots 1 to 26 ask for effects, 27 to 33 ask for music
 * tracks, and 34 and 35 carry the game's sound and music volumes on a scale divided by 10. Each
 * flag that is acted on is set back to 0 in the same array, so a request plays once and the caller
 * sees it consumed. Effect and music volume are each the stream volume fraction times the game
 * volume over 10. The player's volume is set again only when that value changes or a new track
 * starts.
 */
package com.LorraLor.BlastZone2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Random;

/**
 * Plays the effects and switches the music that the game's flags ask for. Effects 13 and 25 each
 * have two more variants, in slots 27 to 30 of the sound id array.
 */
public class BZ2AudioMng {
	
	private Context MainContext = null;
	private AudioManager audioManager = null;
	private boolean SoundsLoaded = false;
	private MediaPlayer mediaPlayer = null;
	private SoundPool soundPool = null;
	private int[] soundIDs = null;
	private int MusicVol = 0;
	private int SoundVol = 0;
	private boolean MusicIsPlaying = false;
	private float prevMusicVol = 0.0f;
	/**
	 * With a fixed seed, the variant picks follow the same sequence on every run.
	 */
	private Random randGen = new Random(19580427);
	
	public BZ2AudioMng(AudioManager audioManagerInput, SoundPool soundPoolInput, int[] soundIDsInput, MediaPlayer mediaPlayerInput, Context context) {
		audioManager = audioManagerInput;
		soundIDs = soundIDsInput;
		soundPool = soundPoolInput;
		mediaPlayer = mediaPlayerInput;
		SoundsLoaded = true;
		MainContext = context;
	}
	
	// Sound management
	public void UpdateAudio(int[] jSoundFlags) {
		if (SoundsLoaded) {
			
			// Get sound volume (from game)
			SoundVol = jSoundFlags[34];
			
			// Get music volume (from game)
			MusicVol = jSoundFlags[35];
			
			// Get sound settings
			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// With the stream at volume 10 of 15 and SoundVol 5, (10/15) * (5/10) gives about
			// 0.33.
			float finalSoundVolume = (actualVolume / maxVolume) * (SoundVol / 10.0f);
			float finalMusicVolume = (actualVolume / maxVolume) * (MusicVol / 10.0f);
			boolean ChangeMusicVol = false;
			// prevMusicVol holds the last volume computed, so the player is not updated on calls
			// where the value stays the same.
			if (prevMusicVol != finalMusicVolume) {
				ChangeMusicVol = true;
				prevMusicVol = finalMusicVolume;
			}
			
			//
			// Sound
			//
			
			// Play
			if (SoundVol > 0 && actualVolume > 0) {
				// Only slots 1 to 26 are effect requests; slot 0 is never read.
				for (int i = 1; i <= 26; i++) {
					if (jSoundFlags[i] == 1) {
						jSoundFlags[i] = 0;
						if (i == 13) {
							// Pick one of three sound variants
							switch(randGen.nextInt(3)) {
								// Each draw from nextInt(3) is equally likely: 0 keeps effect 13,
								// while 1 and 2 play the variants in slots 27 and 28.
								case 0:
									soundPool.play(soundIDs[i], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
									break;
								case 1:
									soundPool.play(soundIDs[27], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
									break;
								case 2:
									soundPool.play(soundIDs[28], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
									break;
							}
						} else if (i == 25) {
							// Pick one of three sound variants
							switch(randGen.nextInt(3)) {
								// The same three-way choice for effect 25, with variants in slots
								// 29 and 30.
								case 0:
									soundPool.play(soundIDs[i], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
									break;
								case 1:
									soundPool.play(soundIDs[29], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
									break;
								case 2:
									soundPool.play(soundIDs[30], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
									break;
							}
						} else {
							soundPool.play(soundIDs[i], finalSoundVolume, finalSoundVolume, 1, 0, 1.0f);
						}
					}
				}
			} else {
				// Reset sound flags
				for (int i = 1; i <= 26; i++) {
					// When effects are muted or the stream is silent, pending requests are dropped
					// rather than kept to play later.
					jSoundFlags[i] = 0;
				}
			}
			
            //
			// Music
			//
			if (mediaPlayer != null) {
				
				// Start music if music is turned on
				if (MusicVol > 0 && MusicIsPlaying == false) {
					// When music is on but nothing is playing, a menu track request is raised so
					// the loop below starts it.
					jSoundFlags[27] = 1;
				}
				
				// Make changes to music if requested
				if (MusicVol > 0) {
					// The set flags from 27 to 33 are handled in order, so if two are set in one
					// call, the track of the higher slot is the one left playing.
					for (int i = 27; i <= 33; i++) {
						if (jSoundFlags[i] == 1) {
							jSoundFlags[i] = 0;
							// Stop previous song (if needed)
				            if (mediaPlayer.isPlaying()) {
				                mediaPlayer.stop();
				            }
							// reset returns the player to its idle state, which setDataSource
							// needs before it takes a new source.
							mediaPlayer.reset();
							// Load new stuff
							try {
								AssetFileDescriptor descriptor;
								switch (i) {
									case 28:
										descriptor = MainContext.getAssets().openFd("bz2area1.ogg"); //area 1
										break;
									case 29:
										descriptor = MainContext.getAssets().openFd("bz2area2.ogg"); //area 2
										break;
									case 30:
										descriptor = MainContext.getAssets().openFd("bz2area3.ogg"); //area 3
										break;
									case 31:
										descriptor = MainContext.getAssets().openFd("bz2finalarea.ogg"); //final area
										break;
									case 32:
										descriptor = MainContext.getAssets().openFd("gameovertheme.ogg"); //gameover
										break;
									case 33:
										descriptor = MainContext.getAssets().openFd("bz2intermusic.ogg"); //intermission
										break;
									default: // 27
										descriptor = MainContext.getAssets().openFd("bz2menutheme.ogg"); //menu
								}
								mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
								mediaPlayer.prepare();
								mediaPlayer.setLooping(true);
								mediaPlayer.start();
							} catch (IOException ioe) {
								// Do nothing
							}
							MusicIsPlaying = true;
							// The volume is applied again after each new track, even if the music
							// volume has not changed.
							ChangeMusicVol = true;
						}
					}
					if (ChangeMusicVol) {
						mediaPlayer.setVolume(finalMusicVolume, finalMusicVolume);
					}
				} else {
					if (MusicIsPlaying) {
						if (mediaPlayer.isPlaying()) {
			                mediaPlayer.stop();
			            }
						// Once MusicIsPlaying is false, turning music back on raises the menu
						// request again.
						MusicIsPlaying = false;
					}
					for (int i = 27; i <= 33; i++) {
						jSoundFlags[i] = 0;
					}
				}
			}
		}
    }
}
