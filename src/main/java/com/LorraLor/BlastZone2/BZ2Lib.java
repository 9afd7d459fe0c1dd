/*
 * Declares the JNI entry points of the native bz2jni library, which the static initializer loads
 * when the class is first used. Java calls into native code for setup, per-frame rendering and
 * simulation, multiplayer packets, leaderboard results and console input, while getLBname,
 * LBuploadReturn and LBgetReturn link it with BZ2Leaderboard.
 */
package com.LorraLor.BlastZone2;

import android.content.res.AssetManager;

public class BZ2Lib {
	
	static
    {
        // Runs before any native method here can be called; if the library cannot be loaded, class
        // initialization throws.
        System.loadLibrary("bz2jni");
    }
	
	public static native void firstInit( AssetManager mgr, boolean isNexus, int totalMem);
	public static native void init(int width, int height);
	public static native void renderFrame(float dt);
	public static native void serverConnected();
	public static native void clientConnected();
	public static native void onPause();
	public static native void explosionUpdate(float dt);
	public static native int[] step( float dt,float[] playerAccels,
			float[] playerAngDivs, 
			boolean[] playerBoosts,
			int[] playerCharges,
			int[] playerWeps,
			float[] playerTargets
			);
	/**
		Description:A Native method that is implemented by the 'bz2jni' native
		library, which is packaged with this application.
	*/
 	public static native void createdNewSurface(int[] handles);
 	public static native void setTouchScreen();
 	public static native void loadEnemyScripts();
 	public static native void setGamepad(int gamepad_t);
 	public static native byte[] getMultiPacket(float dti);
 	public static native void parsePacket(byte[] packet, int size);
 	/**
 	 * Invoked from BZ2Leaderboard worker threads, not from the thread that started the request.
 	 */
 	public static native void LBuploadReturn(String returnText);
 	public static native void LBgetReturn(String returnText);
 	public static native String getLBname();
 	public static native void sendConsoleKey(char c);
 	public static native void setDisconnect();
 	public static native void completeConsole();
 	public static native void closeConsole();
 	public static native void sendConsoleMessage(String msg);
 	public static native void sendConsoleBackspace();
}
