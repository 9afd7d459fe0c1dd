/*
 * Drives a game library once per rendered frame and acts on the int array it returns. Each frame
 * passes a time scale and the touch and gamepad arrays to BlastZone2Lib.step, then reads slots of
 * the returned array to play sounds, send multiplayer packets, start leaderboard HTTP requests on
 * worker threads, quit to home, drive matchmaking or show the keyboard. PassInContext must run
 * before the first frame, because onDrawFrame reads jSoundFlags and casts MainContext to
 * BlastZone2Activity. Textures are loaded once when the surface is created and again after a few
 * frames, together with the sounds.
 */
package com.LorraLor.BlastZone2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BlastZone2Renderer implements GLSurfaceView.Renderer {
	
	private boolean isPaused = false;
	private boolean DemoVersion = false;
	private Context MainContext = null;
	/**
	 * Set at construction, so the first frame's delta spans the time since then; the clamp on
	 * TimeScale limits its effect.
	 */
	private long PrevTime = System.nanoTime();
	private long DeltaTime = 0;
	private long CurTime = 0;
	private float TimeScale = 1.0f;
	private long PrevTimeMilli = System.currentTimeMillis();
	public float[] touchArrayX = null;
	public float[] touchArrayY = null;
	public boolean[] touchesActive = null;
	public int TotalTouches = 0;
	public int[] gamepadInfo = null;
	public int[] gamepadInfo2 = null;
	private int jSoundFlags[] = null;
	/**
	 * Holds what sendMessage reports as still unsent; it is resent on later frames before any new
	 * packet is fetched.
	 */
	private String RemainingPacket = "";
	/**
	 * Counts down once per stepped frame; on the fifth, the texture and sound load runs, and only
	 * afterwards does per-frame sound, network and activity handling begin.
	 */
	private int loadDelay = 5;
	
	/**
	 * Arrays are allocated only on the first call; later calls change DemoVersion only. The 42
	 * zeros in jSoundFlags let the slot 40 check in onDrawFrame work before step has returned
	 * anything.
	 */
	public void PassInContext(Context context, boolean DemoVersionInput) {
		DemoVersion = DemoVersionInput;
		if (MainContext == null) {
			MainContext = context;
			touchArrayX = new float[10];
			touchArrayY = new float[10];
			touchesActive = new boolean[10];
			gamepadInfo = new int[8];
			gamepadInfo2 = new int[8];
			if (jSoundFlags == null) {
				jSoundFlags = new int[42];
			}
		}
	}
	
	/**
	 * SoundsLoaded is set last, after every audio handle is stored.
	 */
	public void SoundsAreReady(AudioManager audioManagerInput, SoundPool soundPoolInput, int[] soundIDsInput, MediaPlayer mediaPlayerInput) {
		audioManager = audioManagerInput;
		soundIDs = soundIDsInput;
		soundPool = soundPoolInput;
		mediaPlayer = mediaPlayerInput;
		SoundsLoaded = true;
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glRef = gl;
		// The quick load here is followed by LoadTextures(false) once loadDelay runs out, and each
		// time the library receives jTextures.
		LoadTextures(true);
		BlastZone2Lib.createdNewSurface(jTextures);
	}
	
	public void onPause() {
		BlastZone2Lib.onPause();
		// While paused, onDrawFrame skips timing too, so PrevTime goes stale and the first frame
		// after resume hits the TimeScale clamp of 3.
		isPaused = true;
	}
	
	public void onResume() {
		isPaused = false;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (!isPaused) {
		
			// Slot 40 equal to 2 caps the rate near 30 fps: if 20 ms passed since the last frame
			// ended, it sleeps 13 ms.
			if (jSoundFlags[40] == 2) {
				// Cap framerate
				long newTime = System.currentTimeMillis();
				long deltaTime = newTime - PrevTimeMilli;
				if (deltaTime < 33) {
				   	try {
			    		Thread.sleep(33-deltaTime);
			    	}
			    	catch (InterruptedException ie) {
			    		// Do nothing
			    	}
				}
			}
			// Taken after the sleep, so the next measure covers step, sound and network work.
			PrevTimeMilli = System.currentTimeMillis();
			
			// Calculate time scale
			CurTime = System.nanoTime();
			DeltaTime = CurTime - PrevTime;
			PrevTime = CurTime;
			
			// Set time scale
			TimeScale = ((float)DeltaTime)/16666667.0f;
			if (TimeScale > 3.0f) {
				TimeScale = 3.0f;
			}
			
			// Tick the game loop
			jSoundFlags = BlastZone2Lib.step(TimeScale, touchArrayX, touchArrayY, touchesActive, TotalTouches, gamepadInfo, gamepadInfo2);
			
			if (loadDelay > 0) {
				loadDelay--;
				// Until this point, frames only step the game; after it, the library receives the
				// fully loaded texture set.
				if (loadDelay == 0) {
					LoadTextures(false);
					((BlastZone2Activity)MainContext).LoadSounds(false);
					BlastZone2Lib.createdNewSurface(jTextures);
				}
			} else {
			
				// Update sounds based on returned values in jSoundFlags
				UpdateSounds();
				
				// Multiplayer - send pending packet data
				if (RemainingPacket == "") {
					String MultiPacket = BlastZone2Lib.getMultiPacket();
					// The library returns "no" when there is nothing to send.
					if (!MultiPacket.equals("no")) {
						RemainingPacket = ((BlastZone2Activity)MainContext).sendMessage(MultiPacket);
					}
				} else {
					RemainingPacket = ((BlastZone2Activity)MainContext).sendMessage(RemainingPacket);
				}
				
				// OnlineMode - submit score or query leaderboard (if needed)
				if (jSoundFlags[36] > -1) {
					// Slot 36 non-negative picks a competition; slot 37 non-negative is a score to
					// submit, else the board is fetched. A new thread starts on every frame these
					// slots stay set.
					try {
						if (jSoundFlags[37] > -1) {
							SubmitScore(jSoundFlags[36], jSoundFlags[37]);
						} else {
							GetLeaderboard(jSoundFlags[36]);
						}
					} catch (Exception e) {
						// do nothing
					}
				}
				
				// Go back to home screen if quitting
				if (jSoundFlags[38] == 1) {
					((BlastZone2Activity)MainContext).moveTaskToBack(true);
				}
				
				// Multiplayer
				if (jSoundFlags[39] == -1) {
					((BlastZone2Activity)MainContext).PrepareForMultiplayer();
				} else if (jSoundFlags[39] == 1) {
					((BlastZone2Activity)MainContext).FindGame(1);
				} else if (jSoundFlags[39] == 2) {
					((BlastZone2Activity)MainContext).FindGame(2);
				} else if (jSoundFlags[39] == -2) {
					((BlastZone2Activity)MainContext).Disconnect();
				}
				
				// Call up soft keyboard
				if (jSoundFlags[41] == 1) {
					((BlastZone2Activity)MainContext).showSoftKeyboard();
				}
			}
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Runs on every surface size change, not just the first.
		BlastZone2Lib.init(width, height);
	}
	
	// Submit a competition score
	private void SubmitScore(int competition, int score){
		// Competition 3 becomes server category 103.
		final int threadCategory = competition + 100;
		final int threadScore = score;
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				BufferedReader bufferedReader = null;
				// HTTP request to send scores to server
				try {
					// Get leaderboard name
					String addLBname = BlastZone2Lib.getLBname();
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet();
					
					// For name "Ann", score 500 and category 103, the hashed text is "Ann500103"
					// followed by the constant suffix.
					String packetData = addLBname+threadScore+threadCategory+"SCORE_SALT_PLACEHOLDER";
					
					// Get MD5 hash key to verify score
					get.setURI(new URI("http://www.leaderboards.example/leaderboards/new_score.php?name="+URLEncoder.encode(String.valueOf(addLBname), "UTF-8")+"&score="+threadScore+"&category="+threadCategory+"&key="+BlastZone2Renderer.md5(packetData)));
					HttpResponse response = client.execute(get);
					bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					
					StringBuffer stringBuffer = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					// Every line gets the platform separator appended, so the text ends with one.
					while ((line = bufferedReader.readLine()) != null) {
						stringBuffer.append(line + NL);
					}
					bufferedReader.close();
	
					String fullresponse = stringBuffer.toString();
					
					// Return info to game
					BlastZone2Lib.LBuploadReturn(fullresponse);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the reader if an exception stopped the read before the close above.
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		Thread mythread = new Thread(runnable);
		mythread.start();
	}

	// Download a competition leaderboard
	private void GetLeaderboard(int competition){
		// Same category offset as SubmitScore, so both requests target one board.
		final int threadCategory = competition + 100;
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				BufferedReader bufferedReader = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet();
					get.setURI(new URI("http://www.leaderboards.example/leaderboards/get_score_raw.php?category="+threadCategory));
					HttpResponse response = client.execute(get);
					bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					
					StringBuffer stringBuffer = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = bufferedReader.readLine()) != null) {
						stringBuffer.append(line + NL);
					}
					bufferedReader.close();
	
					String fullresponse = stringBuffer.toString();
					
					// Return info to game
					BlastZone2Lib.LBgetReturn(fullresponse);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		Thread mythread = new Thread(runnable);
		mythread.start();
    }
    
    // Hex-encoded MD5 hash of a string
 	public static String md5(String string) {
 		byte[] hash;
 		try {
 			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
 		} catch (NoSuchAlgorithmException e) {
 			throw new RuntimeException("Huh, MD5 should be supported?", e);
 		} catch (UnsupportedEncodingException e) {
 			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
 		}

 		StringBuilder hex = new StringBuilder(hash.length * 2);
 		for (byte b : hash) {
 			if ((b & 0xFF) < 0x10) hex.append("0");
 			hex.append(Integer.toHexString(b & 0xFF));
 		}
 		return hex.toString();
 	}

}
