/*
 * Creates GL texture handles from drawable bitmaps and ETC1 raw resources and stores them at fixed
 * slot numbers in one int array, which GetTextureArray hands out. LoadTextures runs in one of two
 * ways: a minimal pass that fills only slot 13 with the title screen, or a full pass that fills
 * every slot, with some slots skipped in the demo build and 114 to 116 loaded only there. PassInGL
 * must come first, because LoadTextures does nothing while no GL is set. Compressed textures go
 * through loadCompressedTexture one mip level per call, where level 0 creates and binds the handle
 * that the following levels upload into. Bitmaps go through loadTexture, which builds its own mip
 * chain.
 */
package com.LorraLor.BlastZone2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.ETC1Util;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads the game's textures on the GL thread and keeps the 118 handles that the native side draws
 * with. Slots of textures that are not loaded hold 0.
 */
public class BZ2TextureLoader {
	
	/**
	 * This is fixed at construction and decides both the resource package name and which slots are
	 * loaded.
	 */
	private boolean DemoVersion = false;
	private Context MainContext = null;
	/**
	 * The slot numbers are shared with the code that draws with these handles. The array is
	 * created once, with jTotalTextures entries, and later loads write into that same array.
	 */
	private int jTextures[];
	/**
	 * The slot count; the highest slot filled is 117.
	 */
	private int jTotalTextures = 118;
	/**
	 * This stays null until PassInGL is called, and LoadTextures returns without doing anything
	 * while it is null.
	 */
	private GL10 glRef = null;
	/**
	 * This is true after a minimal pass until the next full pass, so the full pass can keep the
	 * title handle in slot 13 instead of loading it again.
	 */
	private boolean loadedMinimal = false;
	/**
	 * Once set, nothing clears it, so every later call takes the full path.
	 */
	private boolean loadedFull = false;
	
	public BZ2TextureLoader(Context context, boolean DemoVersionInput) {
		MainContext = context;
		DemoVersion = DemoVersionInput;
	}
	
	/**
	 * The GL of the surface just created; textures load only once it is set.
	 */
	public void PassInGL(GL10 gl) {
		glRef = gl;
	}
	
	public int[] GetTextureArray() {
		// This is null until LoadTextures has run with a GL set.
		return jTextures;
	}
	
	public void LoadTextures(boolean minimalLoad) {
		if (glRef != null) {
			GL10 gl = glRef;
			
			// A new surface after the full set was loaded means the GL context was lost: load the full set again
			if (loadedFull) {
				minimalLoad = false;
			}
			
			// Make sure textures have a place to go
			if (jTextures == null) {
				// A new int array starts filled with 0, so on a first full load every slot that
				// the demo skips reads 0.
				jTextures = new int[jTotalTextures];
			}
			
			// Get resources of correct package
			String PackageName = "com.LorraLor.BlastZone2";
			if (DemoVersion) {
				// The demo build looks up drawables under "com.LorraLor.BlastZone2.lite". Raw
				// resources below go through R.raw and do not use this name.
				PackageName += ".lite";
			}
			// The Resources of the passed context, used for getIdentifier and openRawResource;
			// drawable names are resolved against PackageName.
			Resources mainResource = MainContext.getResources();
			
			if (minimalLoad) {
				for(int i = 0; i < jTotalTextures; i++) {
					// Clearing every slot leaves slot 13 as the only non-zero handle after the
					// minimal pass.
					jTextures[i] = 0;
				}
				
				// Load minimal textures
				
				// Title screen
				jTextures[13] = loadTexture(gl, MainContext, mainResource.getIdentifier("bz2title", "drawable", PackageName), false, 0);
				
				// Records that slot 13 already holds the title, for the full pass that follows.
				loadedMinimal = true;
			} else {
				
				// Load each texture
				
				// Star
				jTextures[0] = loadTexture(gl, MainContext, mainResource.getIdentifier("star", "drawable", PackageName), true, 1);
				
				// Hills
				jTextures[1] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hills), true, 0);
				// Levels 1 and up return 0 and upload into the texture that the level-0 call just
				// created and bound. These calls must therefore follow it directly, with no other
				// bind in between. The hills chain has 12 levels, 0 to 11.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip5), true, 5);
				// The return values of these calls are dropped, because only the level-0 call
				// produces a handle.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip9), true, 9);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip10), true, 10);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.hillsmip11), true, 11);
				
				// The demo build skips slot 2 and its mip chain, so the slot stays 0.
				if (!DemoVersion) {
					// Mountains
					jTextures[2] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountains), true, 0);
					// The same 12-level pattern as the hills, tied to the handle that the level-0
					// call above bound for slot 2.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip5), true, 5);
					// A read error at any level here only loses that level; the slot keeps the
					// handle from level 0.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip9), true, 9);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip10), true, 10);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.mountainsmip11), true, 11);
				}
				
				// Blue
				jTextures[3] = loadTexture(gl, MainContext, mainResource.getIdentifier("blue", "drawable", PackageName), false, 0);
				
				// White
				jTextures[4] = loadTexture(gl, MainContext, mainResource.getIdentifier("white", "drawable", PackageName), false, 0);
				
				// Orange
				jTextures[5] = loadTexture(gl, MainContext, mainResource.getIdentifier("orange", "drawable", PackageName), false, 0);
				
				// Gray
				jTextures[6] = loadTexture(gl, MainContext, mainResource.getIdentifier("gray", "drawable", PackageName), false, 0);
				
				// Yellow
				jTextures[7] = loadTexture(gl, MainContext, mainResource.getIdentifier("yellow", "drawable", PackageName), false, 0);		
				
				// Light blue
				jTextures[8] = loadTexture(gl, MainContext, mainResource.getIdentifier("lblue", "drawable", PackageName), false, 0);
				
				// Brown
				jTextures[9] = loadTexture(gl, MainContext, mainResource.getIdentifier("brown", "drawable", PackageName), false, 0);
				
				// Green
				jTextures[10] = loadTexture(gl, MainContext, mainResource.getIdentifier("green", "drawable", PackageName), false, 0);
				
				// Light gray
				jTextures[11] = loadTexture(gl, MainContext, mainResource.getIdentifier("lgray", "drawable", PackageName), false, 1);
				
				// Dark gray
				jTextures[12] = loadTexture(gl, MainContext, mainResource.getIdentifier("dgray", "drawable", PackageName), false, 1);
	
				// Title screen (skipped if the minimal load already loaded it)
				if (!loadedMinimal) {
					// After a minimal pass, the title handle from that pass is kept.
					jTextures[13] = loadTexture(gl, MainContext, mainResource.getIdentifier("bz2title", "drawable", PackageName), false, 0);
				}
				// This is cleared so that a full reload after losing the GL context loads the
				// title again instead of keeping a handle from the lost context.
				loadedMinimal = false;
				// From here on, every call takes the full path, because the check at the top
				// forces minimalLoad to false.
				loadedFull = true;
				
				// Particle sprite
				jTextures[14] = loadTexture(gl, MainContext, mainResource.getIdentifier("particle", "drawable", PackageName), true, 1);
				
				// Sky1
				jTextures[15] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sky1), false, 0);
	
				// SpaceField01
				jTextures[16] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01), true, 0);
				// The space field chain has 10 levels, 0 to 9, the same count as the enemy chains
				// that follow.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf01mip9), true, 9);
				
				// EnemyA
				jTextures[17] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya), true, 0);
				// These levels go into the handle stored in slot 17; binding another texture
				// between these calls would send them to the wrong texture.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyamip9), true, 9);
				
				// EnemyB
				jTextures[18] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyb), true, 0);
				// The same 10-level pattern, uploading into the handle stored in slot 18.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemybmip9), true, 9);
				
				// EnemyC
				jTextures[19] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc), true, 0);
				// Levels 1 to 9 for the handle in slot 19.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemycmip9), true, 9);
				
				// EnemyC2
				jTextures[20] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2), true, 0);
				// Levels 1 to 9 for the handle in slot 20.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemyc2mip9), true, 9);
				
				// SpaceField03
				jTextures[21] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03), true, 0);
				// Levels 1 to 9 for the handle in slot 21.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sf03mip9), true, 9);
				
				// MeterBox
				jTextures[22] = loadTexture(gl, MainContext, mainResource.getIdentifier("meterbox", "drawable", PackageName), false, 1);
				
				// BZ2TitleA
				jTextures[23] = loadTexture(gl, MainContext, mainResource.getIdentifier("bz2titlea", "drawable", PackageName), false, 1);
				
				// Hud1sp
				jTextures[24] = loadTexture(gl, MainContext, mainResource.getIdentifier("hudtop1sp", "drawable", PackageName), false, 0);
				
				// Clouds
				jTextures[25] = loadTexture(gl, MainContext, mainResource.getIdentifier("clouds", "drawable", PackageName), true, 1);
				
				// Slot 26 is a single ETC1 level with mipmap off, so it gets its own handle and a
				// GL_LINEAR min filter; in the demo it stays 0.
				if (!DemoVersion) {
					// Planet1
					jTextures[26] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.planet1), false, 0);
				}
				
				// AnimBullet1
				jTextures[27] = loadTexture(gl, MainContext, mainResource.getIdentifier("animbullet1", "drawable", PackageName), false, 1);
				
				// Hud1mp
				jTextures[28] = loadTexture(gl, MainContext, mainResource.getIdentifier("hudtop1mp", "drawable", PackageName), false, 0);
				
				// AnimBullet2
				jTextures[29] = loadTexture(gl, MainContext, mainResource.getIdentifier("animbullet2", "drawable", PackageName), false, 1);
				
				// Hud2
				jTextures[30] = loadTexture(gl, MainContext, mainResource.getIdentifier("hudtop2", "drawable", PackageName), false, 0);
				
				// AnimBullet3
				jTextures[31] = loadTexture(gl, MainContext, mainResource.getIdentifier("animbullet3", "drawable", PackageName), false, 1);
				
				// Hud bottom
				jTextures[32] = loadTexture(gl, MainContext, mainResource.getIdentifier("hudbottom", "drawable", PackageName), false, 0);
				
				// BeamTex
				jTextures[33] = loadTexture(gl, MainContext, mainResource.getIdentifier("beamtex", "drawable", PackageName), false, 1);
				
				// Sparks
				jTextures[34] = loadTexture(gl, MainContext, mainResource.getIdentifier("sparks", "drawable", PackageName), false, 1);
				
				// EnemyA2
				jTextures[35] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2), true, 0);
				// Levels 1 to 9 for the handle in slot 35.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.enemya2mip9), true, 9);
				
				// Red
				jTextures[36] = loadTexture(gl, MainContext, mainResource.getIdentifier("red", "drawable", PackageName), false, 0);
				
				// Light red
				jTextures[37] = loadTexture(gl, MainContext, mainResource.getIdentifier("lred", "drawable", PackageName), false, 0);
				
				// Dark yellow
				jTextures[38] = loadTexture(gl, MainContext, mainResource.getIdentifier("dyellow", "drawable", PackageName), false, 0);
				
				// Wave
				jTextures[39] = loadTexture(gl, MainContext, mainResource.getIdentifier("wave", "drawable", PackageName), false, 0);
				
				// Wave a
				jTextures[40] = loadTexture(gl, MainContext, mainResource.getIdentifier("wavea", "drawable", PackageName), false, 1);
				
				// Num 1 and 1a
				jTextures[41] = loadTexture(gl, MainContext, mainResource.getIdentifier("num1", "drawable", PackageName), false, 0);
				// Digits 1 to 9 fill slots 41 to 58 in pairs, the plain form in the odd slot and
				// the a form in the even slot after it; digit 0 sits apart, in slots 104 and 105.
				jTextures[42] = loadTexture(gl, MainContext, mainResource.getIdentifier("num1a", "drawable", PackageName), false, 1);
				
				// Num 2 and 2a
				jTextures[43] = loadTexture(gl, MainContext, mainResource.getIdentifier("num2", "drawable", PackageName), false, 0);
				jTextures[44] = loadTexture(gl, MainContext, mainResource.getIdentifier("num2a", "drawable", PackageName), false, 1);
				
				// Num 3 and 3a
				jTextures[45] = loadTexture(gl, MainContext, mainResource.getIdentifier("num3", "drawable", PackageName), false, 0);
				jTextures[46] = loadTexture(gl, MainContext, mainResource.getIdentifier("num3a", "drawable", PackageName), false, 1);
				
				// Num 4 and 4a
				jTextures[47] = loadTexture(gl, MainContext, mainResource.getIdentifier("num4", "drawable", PackageName), false, 0);
				jTextures[48] = loadTexture(gl, MainContext, mainResource.getIdentifier("num4a", "drawable", PackageName), false, 1);
				
				// Num 5 and 5a
				jTextures[49] = loadTexture(gl, MainContext, mainResource.getIdentifier("num5", "drawable", PackageName), false, 0);
				jTextures[50] = loadTexture(gl, MainContext, mainResource.getIdentifier("num5a", "drawable", PackageName), false, 1);
				
				// Num 6 and 6a
				jTextures[51] = loadTexture(gl, MainContext, mainResource.getIdentifier("num6", "drawable", PackageName), false, 0);
				jTextures[52] = loadTexture(gl, MainContext, mainResource.getIdentifier("num6a", "drawable", PackageName), false, 1);
				
				// Num 7 and 7a
				jTextures[53] = loadTexture(gl, MainContext, mainResource.getIdentifier("num7", "drawable", PackageName), false, 0);
				jTextures[54] = loadTexture(gl, MainContext, mainResource.getIdentifier("num7a", "drawable", PackageName), false, 1);
				
				// Num 8 and 8a
				jTextures[55] = loadTexture(gl, MainContext, mainResource.getIdentifier("num8", "drawable", PackageName), false, 0);
				jTextures[56] = loadTexture(gl, MainContext, mainResource.getIdentifier("num8a", "drawable", PackageName), false, 1);
				
				// Num 9 and 9a
				jTextures[57] = loadTexture(gl, MainContext, mainResource.getIdentifier("num9", "drawable", PackageName), false, 0);
				jTextures[58] = loadTexture(gl, MainContext, mainResource.getIdentifier("num9a", "drawable", PackageName), false, 1);
				
				// Area and areaa
				jTextures[59] = loadTexture(gl, MainContext, mainResource.getIdentifier("area", "drawable", PackageName), false, 0);
				// The area pair in slots 59 and 60 follows the same plain-then-a layout as the
				// digits.
				jTextures[60] = loadTexture(gl, MainContext, mainResource.getIdentifier("areaa", "drawable", PackageName), false, 1);
				
				// The demo skips slots 61 to 64: the cave chain and three single-level ETC1
				// textures.
				if (!DemoVersion) {
					// Cave
					jTextures[61] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cave), true, 0);
					// The cave chain has 12 levels, like the hills and the mountains.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip5), true, 5);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip9), true, 9);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip10), true, 10);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.cavemip11), true, 11);
					
					// Sky2
					jTextures[62] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.sky2), false, 0);
					
					// SpaceMap
					jTextures[63] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.spacemap), false, 0);
					
					// Moon1
					jTextures[64] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.moon1), false, 0);
				}
	
				// BigEnemy1
				jTextures[65] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1), true, 0);
				// Slot 65 and its 10 levels are loaded in both builds.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy1mip9), true, 9);
				
				// Slots 66 to 69 are loaded only in the full build; slot 70 below is loaded in
				// both builds.
				if (!DemoVersion) {
					// BigEnemy2
					jTextures[66] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2), true, 0);
					// Levels 1 to 9 for the handle in slot 66.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip5), true, 5);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy2mip9), true, 9);
					
					// BigEnemy3
					jTextures[67] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3), true, 0);
					// Levels 1 to 9 for the handle in slot 67.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip5), true, 5);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy3mip9), true, 9);
					
					// BigEnemy4
					jTextures[68] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4), true, 0);
					// Levels 1 to 9 for the handle in slot 68.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip5), true, 5);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy4mip9), true, 9);
					
					// BigEnemy5
					jTextures[69] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5), true, 0);
					// Levels 1 to 9 for the handle in slot 69.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip5), true, 5);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy5mip9), true, 9);
				}
				
				// BigEnemy6
				jTextures[70] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6), true, 0);
				// Levels 1 to 9 for the handle in slot 70, which both builds load.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy6mip9), true, 9);
				
				// Slot 71 is loaded only in the full build.
				if (!DemoVersion) {
					// BigEnemy7
					jTextures[71] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7), true, 0);
					// Levels 1 to 9 for the handle in slot 71.
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip1), true, 1);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip2), true, 2);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip3), true, 3);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip4), true, 4);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip5), true, 5);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip6), true, 6);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip7), true, 7);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip8), true, 8);
					loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy7mip9), true, 9);
				}
				
				// BigEnemy8
				jTextures[72] = loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8), true, 0);
				// Levels 1 to 9 for the handle in slot 72, which both builds load.
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip1), true, 1);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip2), true, 2);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip3), true, 3);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip4), true, 4);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip5), true, 5);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip6), true, 6);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip7), true, 7);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip8), true, 8);
				loadCompressedTexture(gl, mainResource.openRawResource(R.raw.bigenemy8mip9), true, 9);
				
				// Slots 73 and 74 are loaded only in the full build.
				if (!DemoVersion) {
					// Atmosphere and Atmospherea
					jTextures[73] = loadTexture(gl, MainContext, mainResource.getIdentifier("atmosphere", "drawable", PackageName), false, 0);
					jTextures[74] = loadTexture(gl, MainContext, mainResource.getIdentifier("atmospherea", "drawable", PackageName), false, 1); 
				}
				
				// Hud bottom frames
				jTextures[75] = loadTexture(gl, MainContext, mainResource.getIdentifier("hudbottomframes", "drawable", PackageName), false, 0);
				
				// Dpad
				jTextures[76] = loadTexture(gl, MainContext, mainResource.getIdentifier("dpad", "drawable", PackageName), false, 1);
				
				// PauseBtn
				jTextures[77] = loadTexture(gl, MainContext, mainResource.getIdentifier("pausebtn", "drawable", PackageName), false, 0);
				
				// Fire1Btn
				jTextures[78] = loadTexture(gl, MainContext, mainResource.getIdentifier("fire1btn", "drawable", PackageName), false, 0);
				
				// Fire2Btn
				jTextures[79] = loadTexture(gl, MainContext, mainResource.getIdentifier("fire2btn", "drawable", PackageName), false, 0);
				
				// Fire3Btn
				jTextures[80] = loadTexture(gl, MainContext, mainResource.getIdentifier("fire3btn", "drawable", PackageName), false, 0);
				
				// TouchHighlight
				jTextures[81] = loadTexture(gl, MainContext, mainResource.getIdentifier("touchhighlight", "drawable", PackageName), false, 0);
				
				// TouchCursor
				jTextures[82] = loadTexture(gl, MainContext, mainResource.getIdentifier("touchcursor", "drawable", PackageName), false, 0);
				
				// Hudlife
				jTextures[83] = loadTexture(gl, MainContext, mainResource.getIdentifier("hudlife", "drawable", PackageName), false, 0);
				
				// Weapon meter icons
				jTextures[84] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconbarrage", "drawable", PackageName), false, 0);
				// The weapon icons fill slots 84 to 100 in a single run. Each is one level with a
				// GL_LINEAR min filter, because mipmap is false.
				jTextures[85] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconbolt", "drawable", PackageName), false, 0);
				jTextures[86] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconburst", "drawable", PackageName), false, 0);
				jTextures[87] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconcluster1", "drawable", PackageName), false, 0);
				jTextures[88] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconcluster2", "drawable", PackageName), false, 0);
				jTextures[89] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconcluster3", "drawable", PackageName), false, 0);
				jTextures[90] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconexploder", "drawable", PackageName), false, 0);
				jTextures[91] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconflurry", "drawable", PackageName), false, 0);
				jTextures[92] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconforcefield", "drawable", PackageName), false, 0);
				jTextures[93] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconhyper", "drawable", PackageName), false, 0);
				jTextures[94] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconlaser", "drawable", PackageName), false, 0);
				jTextures[95] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconomega", "drawable", PackageName), false, 0);
				jTextures[96] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconpowerbolt", "drawable", PackageName), false, 0);
				jTextures[97] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconsuperbolt", "drawable", PackageName), false, 0);
				jTextures[98] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconwave", "drawable", PackageName), false, 0);
				jTextures[99] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconwidebeam", "drawable", PackageName), false, 0);
				jTextures[100] = loadTexture(gl, MainContext, mainResource.getIdentifier("iconempty", "drawable", PackageName), false, 0);
	
				// ClassicAmmo numbers
				jTextures[101] = loadTexture(gl, MainContext, mainResource.getIdentifier("classicammo1", "drawable", PackageName), false, 0);
				// The three classic ammo images take slots 101 to 103.
				jTextures[102] = loadTexture(gl, MainContext, mainResource.getIdentifier("classicammo2", "drawable", PackageName), false, 0);
				jTextures[103] = loadTexture(gl, MainContext, mainResource.getIdentifier("classicammo3", "drawable", PackageName), false, 0);
				
				// Num 0 and 0a
				jTextures[104] = loadTexture(gl, MainContext, mainResource.getIdentifier("num0", "drawable", PackageName), false, 0);
				// The digit 0 pair keeps the plain-then-a order used by the pairs in slots 41 to
				// 58.
				jTextures[105] = loadTexture(gl, MainContext, mainResource.getIdentifier("num0a", "drawable", PackageName), false, 1);
				
				// Blue menu buttons
				jTextures[106] = loadTexture(gl, MainContext, mainResource.getIdentifier("menublueupleft", "drawable", PackageName), false, 0);
				// The eight menu frame pieces fill slots 106 to 113.
				jTextures[107] = loadTexture(gl, MainContext, mainResource.getIdentifier("menubluemidup", "drawable", PackageName), false, 0);
				jTextures[108] = loadTexture(gl, MainContext, mainResource.getIdentifier("menublueupright", "drawable", PackageName), false, 0);
				jTextures[109] = loadTexture(gl, MainContext, mainResource.getIdentifier("menubluemidright", "drawable", PackageName), false, 0);
				jTextures[110] = loadTexture(gl, MainContext, mainResource.getIdentifier("menubluelowright", "drawable", PackageName), false, 0);
				jTextures[111] = loadTexture(gl, MainContext, mainResource.getIdentifier("menubluemidlow", "drawable", PackageName), false, 0);
				jTextures[112] = loadTexture(gl, MainContext, mainResource.getIdentifier("menubluelowleft", "drawable", PackageName), false, 0);
				jTextures[113] = loadTexture(gl, MainContext, mainResource.getIdentifier("menubluemidleft", "drawable", PackageName), false, 0);
				
				// Only the demo loads slots 114 to 116. In the full build, nothing in this class
				// ever writes them, so they keep the 0 of the new array.
				if (DemoVersion) {
					// Teaser Button, Teaser Screen 1, and Teaser Screen 2
					jTextures[114] = loadTexture(gl, MainContext, mainResource.getIdentifier("teaserbutton", "drawable", PackageName), false, 0);
					jTextures[115] = loadTexture(gl, MainContext, mainResource.getIdentifier("teaserscreen1", "drawable", PackageName), false, 0);
					jTextures[116] = loadTexture(gl, MainContext, mainResource.getIdentifier("teaserscreen2", "drawable", PackageName), false, 0);
				}
				
				// FontMapA
				jTextures[117] = loadTexture(gl, MainContext, mainResource.getIdentifier("fontmapa", "drawable", PackageName), false, 0);
			}
		}
	}
	
	/**
	 * Asks GL for one unused texture name; it becomes a texture only once it is bound.
	 */
	private static int newTextureID(GL10 gl) {
		int[] temp = new int[1];
		gl.glGenTextures(1, temp, 0);
		return temp[0];
	}
	
	/**
	 * Creates, binds and sets up a new handle only for level 0 or for a texture without mipmaps,
	 * and returns that handle. For mip levels above 0 it returns 0 and uploads into whatever
	 * texture is currently bound.
	 */
	private int loadCompressedTexture(GL10 gl, InputStream resourceStream, boolean mipmap, int mipLevel)
	{
		int ID = 0;
		// Only create ID for base mipmap
		if ((mipLevel == 0) || (mipmap == false)) {
			ID = newTextureID(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, ID);

			// Wrap, magnification and minification settings are set once per handle, when it is
			// created, and apply to all its levels.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			if (mipmap == true) {
				// GL treats a texture with a mipmap min filter as incomplete until every level
				// down to 1x1 is present, so the caller must supply the rest of the chain in the
				// calls that follow.
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			}
		}
		
		try {
		    // ETC1Util uploads the compressed data when the device supports ETC1. Otherwise it
		    // decodes the data and uploads it with the fallback format and type given here, RGB in
		    // 5-6-5.
		    ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, mipLevel, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, resourceStream);
		} catch (IOException e) {
		    // Error
			ID = 0;
		}
		
		// On a read error the result is 0, so the caller's slot reads 0.
		return ID;
	}
	
	/**
	 * Any type other than 2 decodes the resource as a bitmap and can build mip levels; type 2
	 * reads the resource as a raw ETC1 stream at a single level. Types 0 and 1 take the same path
	 * here.
	 */
	private int loadTexture(GL10 gl, final Context context, final int resourceId, final boolean mipmap, int type)
	{
		final int[] textureHandle = new int[1];
		
		// Create and bind the texture ID
		textureHandle[0] = newTextureID(gl);
		// The texture is bound before any parameter or upload, because both act on the bound
		// texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandle[0]);
		
		if (type != 2) {
		
			// Matrix to apply to image for flipping
		    Matrix flip = new Matrix();
		    
		    // Flip vertically
		    flip.postScale(1f, -1f);
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;	// No pre-scaling
			
			// Android bitmaps store the top row first, while GL texture coordinates start at the
			// bottom, so the image is flipped vertically before upload.
			Bitmap tempBMP = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
			Bitmap newBMP = Bitmap.createBitmap(tempBMP, 0, 0, tempBMP.getWidth(), tempBMP.getHeight(), flip, true);
			// The unflipped bitmap is freed as soon as the flipped copy exists.
			tempBMP.recycle();
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Here the loop below builds the whole chain down to 1x1, which the mipmap min filter
			// needs.
			if (mipmap == true) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			}
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			
			// Mipmap generation by repeated halving
			int curLevel = 0;
			int latestHeight = newBMP.getHeight();
		    int latestWidth = newBMP.getWidth();
		    Bitmap newBMP2 = null;
		    while (true) {
		    	// Each pass uploads the current bitmap as level curLevel; without mipmap the loop
		    	// stops after level 0.
		    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, curLevel, newBMP, 0);
		    	// The chain ends only when both sides reach 1, so a non-square image keeps halving
		    	// its longer side after the shorter one is down to 1.
		    	if ((latestHeight == 1 && latestWidth == 1) || (mipmap == false)) {
		    		break;
		    	}
		    	curLevel = curLevel + 1;
		    	// Each side is halved with a floor of 1. For example, 256x64 gives 128x32, 64x16,
		    	// 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1, nine levels in all.
		    	latestWidth = latestWidth >> 1;
		    	latestHeight = latestHeight >> 1;
		    	if (latestWidth < 1) {
		    		latestWidth = 1;
		    	}
		    	if (latestHeight < 1) {
		    		latestHeight = 1;
		    	}
		    	// Each level is scaled, with filtering, from the level before it, and the larger
		    	// bitmap is freed once the smaller one exists.
		    	newBMP2 = Bitmap.createScaledBitmap(newBMP, latestWidth, latestHeight, true);
		    	newBMP.recycle();
		    	newBMP = newBMP2;
		    	newBMP2 = null;
		    }
		    
			// Frees the bitmap the loop ended on, which was already uploaded as the last level.
			newBMP.recycle();
		} else {
			// For type 2, the id names a raw ETC1 resource, not a drawable.
			InputStream CompressedStream = context.getResources().openRawResource(resourceId);
			try {
			    // The same upload with an RGB 5-6-5 fallback as in loadCompressedTexture, always
			    // at level 0; a read error makes the returned handle 0.
			    ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, CompressedStream);
			} catch (IOException e) {
			    // Error
				textureHandle[0] = 0;
			}
		}
		
		// Return the handle to the texture
		return textureHandle[0];
	}
}
