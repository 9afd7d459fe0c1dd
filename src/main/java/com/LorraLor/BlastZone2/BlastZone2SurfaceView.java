/*
 * Hosts the game's OpenGL surface and turns raw device input into state the renderer and
 * BlastZone2Lib read. Touches are written into the renderer's per-pointer arrays, keyed by pointer
 * id. Gamepad buttons and sticks go into gamepadInfo for the first detected controller and
 * gamepadInfo2 for the second. Controller detection runs on resume, again two seconds later, and
 * on every device add, change or removal; the resulting count, merged with the flag from
 * SetMogaGamepadFound, goes to BlastZone2Lib.setGamepad. A held D-pad direction blocks stick
 * motion for that player until it is released. Key releases from sources that are not gamepads or
 * joysticks become console characters and commands.
 */
package com.LorraLor.BlastZone2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Implements the device listener so that plugging in, changing or removing any input device
 * triggers a full rescan through DetectGamepads.
 */
class BlastZone2SurfaceView extends GLSurfaceView implements InputManagerCompat.InputDeviceListener {
  private Context mContext;
  /**
   * When false, DetectGamepads reports zero generic pads and does not refresh gamepadIds.
   */
  private boolean gamepadEnabled = false;
  /**
   * Held D-pad directions: indices 0 to 3 are up, down, left and right for player 1, and 4 to 7
   * are the same for player 2. An entry is set on key down and cleared on key up, and any set
   * entry for a player makes onGenericMotionEvent drop that player's stick events.
   */
  private boolean[] gamepadDirections = new boolean[]
		  {false,false,false,false,false,false,false,false};
  private static final boolean gpDebug = false;
  /**
   * Last generic count reported; DetectGamepads only ever passes 0, 1 or 2.
   */
  private int gamepadsGenericFound = 0;
  private boolean gamepadMogaFound = false;
  /**
   * Device ids bound to player 1 and player 2. The value -1 marks an empty slot, and every gamepad
   * event's device id is matched against these two entries.
   */
  private int[] gamepadIds = {-1,-1};
  private final InputManagerCompat mInputManager;

  public void SetGenericGamepad(boolean InputEnabled) {
	  gamepadEnabled = InputEnabled;
  }
  /**
   * Reports generic pads plus one for the other pad flag, but only adds it while below 2, so the
   * total never exceeds 2: 0 generic plus the flag gives 1, 1 gives 2, 2 stays 2.
   */
  public void SetGenericGamepadFound(int GamepadsFound) {
	  gamepadsGenericFound = GamepadsFound;
	  int totalGamepads = gamepadsGenericFound;
	  if (gamepadMogaFound && (totalGamepads < 2)) {
		  totalGamepads++;
	  }
	  BlastZone2Lib.setGamepad(totalGamepads);
  }
  /**
   * Uses the same capped sum as SetGenericGamepadFound, so the reported total is the same
   * whichever setter runs last.
   */
  public void SetMogaGamepadFound(boolean InputEnabled) {
	  gamepadMogaFound = InputEnabled;
	  int totalGamepads = gamepadsGenericFound;
	  if (gamepadMogaFound && (totalGamepads < 2)) {
		  totalGamepads++;
	  }
	  BlastZone2Lib.setGamepad(totalGamepads);
  }
  public int GetGenericGamepadsFound() {
	  return gamepadsGenericFound;
  }

  /**
   * Created at field initialisation, so it already exists when the constructor body hands it the
   * context.
   */
  public BlastZone2Renderer mRenderer = new BlastZone2Renderer();

  public BlastZone2SurfaceView(Context context,boolean DemoVersionInput) {
      super(context);
      
      // Remember this activity's context
      mContext = context;
      
      // The context and demo flag are handed over before setRenderer starts the rendering thread.
      mRenderer.PassInContext(mContext,DemoVersionInput);
      // Key events only reach onKeyDown and onKeyUp while this view holds focus, including in
      // touch mode.
      setFocusable(true);
      setFocusableInTouchMode(true);
      // Registering here means the three device callbacks below fire for the lifetime of the view.
      mInputManager = InputManagerCompat.Factory.getInputManager(getContext());
      mInputManager.registerInputDeviceListener(this, null);
      setRenderer(mRenderer);
  }

  @Override
  public void onPause() {
	  // GLSurfaceView's own onPause must run to pause its rendering thread; the renderer and input
	  // manager are then told in turn.
	  super.onPause();
	  mRenderer.onPause();
	  mInputManager.onPause();
  }
  
  @Override
  public void onResume() {
	  // The rendering thread resumes first, then the renderer and the input manager, and only then
	  // are gamepads detected.
	  super.onResume();
	  mRenderer.onResume();
	  mInputManager.onResume();
	  //Scan for gamepads now and again two seconds later
	  DetectGamepads();
	  // The second scan runs about 2000 ms later, on the UI thread too.
	  postDelayed(new Runnable() {
		    @Override
		    public void run() {
		      DetectGamepads();    
		    }
		}, 2000);
  }
  /**
   * Forwards the audio objects to the renderer's SoundsAreReady unchanged.
   */
  public void PassInAudioManager(AudioManager audioManagerInput,SoundPool soundPoolInput,
			int soundIDsInput[],MediaPlayer mediaPlayerInput) {
	  mRenderer.SoundsAreReady(audioManagerInput,soundPoolInput,soundIDsInput,mediaPlayerInput);
  }
  
  @Override public boolean onTouchEvent(MotionEvent evt) {
      // The low byte holds the action and the next byte holds the pointer index. For example,
      // action 0x0105 masks to 5 (ACTION_POINTER_DOWN) with index (0x0105 & 0xff00) >> 8 = 1.
      int actionPerformed = evt.getAction() & MotionEvent.ACTION_MASK;
      int pointerIndex = (evt.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
              >> MotionEvent.ACTION_POINTER_ID_SHIFT;
      // The renderer arrays are indexed by pointer id, not pointer index, so a finger keeps its
      // slot while other fingers lift and indices shift.
      int pointerID = evt.getPointerId(pointerIndex);
      switch (actionPerformed) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: {
          mRenderer.touchArrayX[pointerID] = evt.getX(pointerIndex);
          mRenderer.touchArrayY[pointerID] = evt.getY(pointerIndex);
          mRenderer.touchesActive[pointerID] = true;
          // TotalTouches goes up by one per down, down by one per up and back to 0 on a cancel. It
          // is never rebuilt from the event's pointer count.
          mRenderer.TotalTouches++;
          
          break;
      }

      case MotionEvent.ACTION_MOVE: { // a pointer was moved

          // A single MOVE event carries every active pointer, so each one is refreshed;
          // TotalTouches is not touched here.
          int size = evt.getPointerCount();

          for (pointerIndex = 0; pointerIndex < size; pointerIndex++) {
              pointerID = evt.getPointerId(pointerIndex);
              mRenderer.touchArrayX[pointerID] = evt.getX(pointerIndex);
              mRenderer.touchArrayY[pointerID] = evt.getY(pointerIndex);
              mRenderer.touchesActive[pointerID] = true;
          }
          break;
      }

      case MotionEvent.ACTION_CANCEL: { // the whole gesture ends: every pointer is released
          for (pointerIndex = 0; pointerIndex < evt.getPointerCount(); pointerIndex++) {
              mRenderer.touchesActive[evt.getPointerId(pointerIndex)] = false;
          }
          mRenderer.TotalTouches = 0;
          break;
      }

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP: {
              // The release position is stored before the slot is marked inactive, so the renderer
              // can still read where the finger lifted.
              mRenderer.touchArrayX[pointerID] = evt.getX(pointerIndex);
              mRenderer.touchArrayY[pointerID] = evt.getY(pointerIndex);
              mRenderer.touchesActive[pointerID] = false;
              mRenderer.TotalTouches--;
          break;
      }

      }

      // Returning true consumes the event, which is what keeps later MOVE and UP events of the
      // same gesture coming to this view.
      return true;
  }
  
  /**
   * Returns the first two devices whose sources contain all the gamepad bits or all the joystick
   * bits, in the order getInputDeviceIds lists them; an unused slot stays -1. For devices
   * keyboard, padA, padB, padC the result is {padA, padB}, and padC is never inspected.
   */
  public int[] getGameControllerIds() {
      int[] deviceIds = mInputManager.getInputDeviceIds();
      int[] returnIds = new int[]{-1,-1};
      int devicesFound = 0;
      for (int deviceId : deviceIds) {
          InputDevice dev = mInputManager.getInputDevice(deviceId);
          int sources = dev.getSources();

          // Verify that the device has gamepad buttons, control sticks, or both.
          if (((sources & InputDevice.SOURCE_GAMEPAD)
                  == InputDevice.SOURCE_GAMEPAD)
                  || ((sources & InputDevice.SOURCE_JOYSTICK)
                  == InputDevice.SOURCE_JOYSTICK)) {
              // This device is a game controller. Store its device ID.
              if (devicesFound < 2) {
                 // The devicesFound < 2 guard keeps the write inside the two-slot array.
                 returnIds[devicesFound] = deviceId;
              }
              devicesFound++;
              
              // Once the second controller is stored, scanning stops, so any later devices cannot
              // replace player 1 or player 2.
              if (devicesFound > 1) {
            	  break;  //only two gamepads are supported
              }
          }
      }

      return returnIds;
  }
  @Override
  public void onInputDeviceChanged(int deviceId) {
	  // The device id is ignored; any change triggers a full rescan, so player slots are
	  // reassigned from scratch.
	  DetectGamepads();
  }

  @Override
  public void onInputDeviceRemoved(int deviceId) {
	  DetectGamepads();
  }

  @Override
  public void onInputDeviceAdded(int deviceId) {
	  DetectGamepads();
  }
  
  /**
   * Returns how many of the two slots hold a real id, 0 to 2, and reports it through
   * SetGenericGamepadFound. When disabled it reports and returns 0 and leaves gamepadIds as it
   * was.
   */
  public int DetectGamepads() {
	  int gamepadsFound = 0;
	  if (!gamepadEnabled) {
		  SetGenericGamepadFound(0);
	  }
	  else {
	      // Each slot not equal to -1 adds one, so ids {7, -1} give 1 and {7, 9} give 2.
	      gamepadIds = getGameControllerIds();
	      if (gamepadIds[0] != -1) {
	    	  gamepadsFound++;
	      }
	      if (gamepadIds[1] != -1) {
	    	  gamepadsFound++;
	      }
	      
		  SetGenericGamepadFound(gamepadsFound);
	  }
	  return gamepadsFound;
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
	  // playerNum stays 0 only on paths that return early, so past the id checks it is 1 or 2.
	  int playerNum = 0;
	  int deviceID = event.getDeviceId();
	  // Events with no device id go straight to the superclass handler.
	  if (deviceID == -1) {
	        return super.onGenericMotionEvent(event);
	  }
	  // While any of player 1's direction flags (0 to 3) is set, the stick event is dropped and
	  // false is returned without calling the superclass, so the D-pad value written in onKeyDown
	  // is not overwritten.
	  if (deviceID == gamepadIds[0]) {
        playerNum = 1;
	  	//Ignore stick movement while a directional button is down
	  	for (int num=0;num<4;num++) {
	   	  if (gamepadDirections[num] == true) {
	   	    return false;
	   	  }
	  	}
	  }
	  else if (deviceID == gamepadIds[1]) {
	   	// Player 2 uses direction flags 4 to 7 in the same way.
	   	playerNum = 2;
	   	//Ignore stick movement while a directional button is down
	   	for (int num=4;num<8;num++) {
	   		  if (gamepadDirections[num] == true) {
	   			  return false;
	   		  }
	  	}
	  }
	  else {
        // Events from a device not bound to either player are left to the superclass.
        return super.onGenericMotionEvent(event);		  
	  }
	  int eventSource = event.getSource();
	  //Only take stick positions from gamepad or joystick sources
	  if ((eventSource & InputDevice.SOURCE_GAMEPAD) ==
	    InputDevice.SOURCE_GAMEPAD ||
	    (eventSource & InputDevice.SOURCE_JOYSTICK) ==
	    InputDevice.SOURCE_JOYSTICK) {
	    // For joystick sources getX and getY give axis positions from -1 to 1, and scaling by 300
	    // matches the ±300 the D-pad writes. For example, x = 0.5 stores 150, and -1.0 stores
	    // -300; the int cast truncates toward zero, so 0.999 stores 299.
	    if (event.getAction() == MotionEvent.ACTION_MOVE) {
	         float xpos = event.getX();
    		 float ypos = event.getY();
	         if (playerNum == 1) {
		    	  mRenderer.gamepadInfo[0] = (int)(xpos*300);
		    	  mRenderer.gamepadInfo[1] = (int)(ypos*300);	     
	         }
	         else if (playerNum == 2) {
		    	  mRenderer.gamepadInfo2[0] = (int)(xpos*300);
		    	  mRenderer.gamepadInfo2[1] = (int)(ypos*300);	     	    	  
	         }
	}


     }
	  
  	// Even after storing a stick position, the superclass result is what gets returned.
  	return super.onGenericMotionEvent(event);
  }
  /**
   * Only gamepad or joystick sources from a bound device are mapped here. Face buttons set slots 2
   * to 7 of the player's array to 1, and D-pad keys write ±300 into slot 0 (x) or slot 1 (y) and
   * set the direction flag. Any other key falls through to the superclass.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	int playerNum = 0;
    //Check that the event came from a gamepad
    if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) ==
      InputDevice.SOURCE_GAMEPAD ||
      (event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
      InputDevice.SOURCE_JOYSTICK) {

    	  if (event.getDeviceId() == gamepadIds[0]) {
   		   playerNum = 1;
    	  }
    	  else if (event.getDeviceId() == gamepadIds[1]) {
   		   playerNum = 2;
    	  }
    	  else {
			// A gamepad-source key from a device outside both player slots is not mapped.
			return super.onKeyDown(keyCode, event);
    	  }
        // Stays false for unlisted key codes, which then reach the superclass below.
        boolean handled = false;
        switch (keyCode) {
        // Each numbered button code maps to the same slot as its lettered twin, so either naming a
        // controller reports drives the same action.
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_BUTTON_1:
 	       if (playerNum == 1) {
 	          mRenderer.gamepadInfo[2] = 1; //jump 
 	       }
	       else if (playerNum == 2) {
	          mRenderer.gamepadInfo2[2] = 1; //jump		    	  
	       }
          handled = true;
          break;
        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BUTTON_2:
 	       if (playerNum == 1) {
	          mRenderer.gamepadInfo[3] = 1; //Attack 
 	       }
	       else if (playerNum == 2) {
	          mRenderer.gamepadInfo2[3] = 1; //Attack		    	  
	       }
          handled = true;
          break;
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_3:
 	       if (playerNum == 1) {
	          mRenderer.gamepadInfo[4] = 1; //Special 
 	       }
	       else if (playerNum == 2) {
	          mRenderer.gamepadInfo2[4] = 1; //Special		    	  
	       }
          handled = true;
          break;
        case KeyEvent.KEYCODE_BUTTON_Y:
        case KeyEvent.KEYCODE_BUTTON_4:
 	       if (playerNum == 1) {
	          mRenderer.gamepadInfo[5] = 1; //Shuffle 
 	       }
	       else if (playerNum == 2) {
	          mRenderer.gamepadInfo2[5] = 1; //Shuffle		    	  
	       }
          handled = true;
          break;
        case KeyEvent.KEYCODE_BUTTON_C:
        case KeyEvent.KEYCODE_BUTTON_5:
 	       if (playerNum == 1) {
		      mRenderer.gamepadInfo[6] = 1; //Guard 
 	       }
	       else if (playerNum == 2) {
		      mRenderer.gamepadInfo2[6] = 1; //Guard		    	  
	       }
          handled = true;
          break;
        case KeyEvent.KEYCODE_BUTTON_Z:
        case KeyEvent.KEYCODE_BUTTON_6:
 	       if (playerNum == 1) {
 	          mRenderer.gamepadInfo[7] = 1; //Taunt 
 	       }
	       else if (playerNum == 2) {
	          mRenderer.gamepadInfo2[7] = 1; //Taunt		    	  
	       }
          handled = true;
          break;
        // Up is -300 on the y slot, the same sign a stick pushed up gives after scaling. The flag
        // index for player 2 is the player 1 index plus 4.
        case KeyEvent.KEYCODE_DPAD_UP:
    	   if (playerNum == 1) {
    	      mRenderer.gamepadInfo[1] = -300; 
    	      gamepadDirections[0] = true;
    	   }
    	   else if (playerNum == 2) {
   	          mRenderer.gamepadInfo2[1] = -300; 
   	          gamepadDirections[4] = true;		  
    	   }
          handled = true;
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
       	   if (playerNum == 1) {
     	      mRenderer.gamepadInfo[1] = 300;
     	      gamepadDirections[1] = true; 
       	   }
       	   else if (playerNum == 2) {
      	      mRenderer.gamepadInfo2[1] = 300;
      	      gamepadDirections[5] = true;      		   
       	   }
          handled = true;
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
       	   if (playerNum == 1) {
          	  mRenderer.gamepadInfo[0] = -300;
          	  gamepadDirections[2] = true; 
       	   }
       	   else if (playerNum == 2) {
         	  mRenderer.gamepadInfo2[0] = -300;
         	  gamepadDirections[6] = true;       		   
       	   }
          handled = true;
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
       	   if (playerNum == 1) {
        	  mRenderer.gamepadInfo[0] = 300;
        	  gamepadDirections[3] = true; 
       	   }
       	   else if (playerNum == 2) {
          	  mRenderer.gamepadInfo2[0] = 300;
          	  gamepadDirections[7] = true;       		   
       	   }
          handled = true;
          break;
        default:
          break;
          }
        if (handled) {
            return true;
        }
    }
	return super.onKeyDown(keyCode, event);
  }
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
	int playerNum = 0;
    if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) ==
        InputDevice.SOURCE_GAMEPAD ||
        (event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
        InputDevice.SOURCE_JOYSTICK) {
      boolean handled = false;

    	  if (event.getDeviceId() == gamepadIds[0]) {
     		   playerNum = 1;
      	  }
      	  else if (event.getDeviceId() == gamepadIds[1]) {
     		   playerNum = 2;
      	  }
      	  else {
  			// A gamepad-source release from an unbound device goes to the superclass, as in
  			// onKeyDown.
  			return super.onKeyUp(keyCode, event);
      	  }
        switch (keyCode) {
	    case KeyEvent.KEYCODE_BUTTON_A:
	    case KeyEvent.KEYCODE_BUTTON_1:	
     	   if (playerNum == 1) {
     		  mRenderer.gamepadInfo[2] = 0; //jump 
     	   }
    	   else if (playerNum == 2) {
    		  mRenderer.gamepadInfo2[2] = 0; //jump		    	  
    	   }
	      handled = true;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_B:
	    case KeyEvent.KEYCODE_BUTTON_2:  
     	   if (playerNum == 1) {
	          mRenderer.gamepadInfo[3] = 0; //Attack 
     	   }
    	   else if (playerNum == 2) {
 	          mRenderer.gamepadInfo2[3] = 0; //Attack		    	  
    	   }
	      handled = true;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_X:
	    case KeyEvent.KEYCODE_BUTTON_3:
     	   if (playerNum == 1) {
 	          mRenderer.gamepadInfo[4] = 0; //Special 
     	   }
    	   else if (playerNum == 2) {
 	          mRenderer.gamepadInfo2[4] = 0; //Special		    	  
    	   }
	      handled = true;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_Y:
	    case KeyEvent.KEYCODE_BUTTON_4:
     	   if (playerNum == 1) {
 	          mRenderer.gamepadInfo[5] = 0; //Shuffle 
     	   }
    	   else if (playerNum == 2) {
 	          mRenderer.gamepadInfo2[5] = 0; //Shuffle		    	  
    	   }
	      handled = true;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_C:
	    case KeyEvent.KEYCODE_BUTTON_5:
     	   if (playerNum == 1) {
    		  mRenderer.gamepadInfo[6] = 0; //Guard 
     	   }
    	   else if (playerNum == 2) {
    		  mRenderer.gamepadInfo2[6] = 0; //Guard		    	  
    	   }
	      handled = true;
	      break;
	    case KeyEvent.KEYCODE_BUTTON_Z:
	    case KeyEvent.KEYCODE_BUTTON_6:
     	   if (playerNum == 1) {
     		  mRenderer.gamepadInfo[7] = 0; //Taunt 
     	   }
    	   else if (playerNum == 2) {
    		  mRenderer.gamepadInfo2[7] = 0; //Taunt		    	  
    	   }
	      handled = true;
	      break;
	    case KeyEvent.KEYCODE_DPAD_UP:
     	   if (playerNum == 1) {
        	  // Zeroing the axis and clearing the flag together keeps the stick gate in
        	  // onGenericMotionEvent consistent with what is held.
        	  mRenderer.gamepadInfo[1] = 0;
        	  gamepadDirections[0] = false; 
     	   }
     	   else if (playerNum == 2) {
           	  mRenderer.gamepadInfo2[1] = 0;
           	  gamepadDirections[4] = false;       		   
     	   }
          	  handled = true;
          	  break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
     	   if (playerNum == 1) {
            	  mRenderer.gamepadInfo[1] = 0;
            	  gamepadDirections[1] = false; 
     	   }
     	   else if (playerNum == 2) {
               	  mRenderer.gamepadInfo2[1] = 0;
               	  gamepadDirections[5] = false;       		   
     	   }
            handled = true;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
     	   if (playerNum == 1) {
            	  mRenderer.gamepadInfo[0] = 0;
            	  gamepadDirections[2] = false; 
     	   }
     	   else if (playerNum == 2) {
               	  mRenderer.gamepadInfo2[0] = 0;
               	  gamepadDirections[6] = false;       		   
     	   }
            handled = true;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
     	   if (playerNum == 1) {
            	  mRenderer.gamepadInfo[0] = 0;
            	  gamepadDirections[3] = false; 
     	   }
     	   else if (playerNum == 2) {
               	  mRenderer.gamepadInfo2[0] = 0;
               	  gamepadDirections[7] = false;       		   
     	   }
            handled = true;
            break;
        default:
            break;
            }
            if (handled) {
            return true;
            }
    }
    else {
    // With Shift held, letters are sent in upper case and return at once. Other keys fall through
    // to the unshifted switch, so Shift plus a digit still sends the plain digit.
    if (event.isShiftPressed()) {
       switch (keyCode) {
       case KeyEvent.KEYCODE_A:
    	  BlastZone2Lib.sendConsoleKey('A');  
    	  return true;  
       case KeyEvent.KEYCODE_B:
      	  BlastZone2Lib.sendConsoleKey('B');  
      	  return true;  
	   case KeyEvent.KEYCODE_C:
	      BlastZone2Lib.sendConsoleKey('C');  
	      return true;  
	   case KeyEvent.KEYCODE_D:
	      BlastZone2Lib.sendConsoleKey('D');  
	      return true;  
	   case KeyEvent.KEYCODE_E:
	      BlastZone2Lib.sendConsoleKey('E');  
	      return true;  
	   case KeyEvent.KEYCODE_F:
	      BlastZone2Lib.sendConsoleKey('F');  
	      return true;  
	   case KeyEvent.KEYCODE_G:
	      BlastZone2Lib.sendConsoleKey('G');  
	      return true;
	   case KeyEvent.KEYCODE_H:
	      BlastZone2Lib.sendConsoleKey('H');  
	      return true;  
	   case KeyEvent.KEYCODE_I:
	      BlastZone2Lib.sendConsoleKey('I');  
	      return true;  
	   case KeyEvent.KEYCODE_J:
	      BlastZone2Lib.sendConsoleKey('J');  
	      return true;  
	   case KeyEvent.KEYCODE_K:
	      BlastZone2Lib.sendConsoleKey('K');  
	      return true;  
	   case KeyEvent.KEYCODE_L:
	      BlastZone2Lib.sendConsoleKey('L');  
	      return true;  
	   case KeyEvent.KEYCODE_M:
	      BlastZone2Lib.sendConsoleKey('M');  
	      return true;
	   case KeyEvent.KEYCODE_N:
	      BlastZone2Lib.sendConsoleKey('N');  
	      return true;
	   case KeyEvent.KEYCODE_O:
	      BlastZone2Lib.sendConsoleKey('O');  
	      return true;
	   case KeyEvent.KEYCODE_P:
	      BlastZone2Lib.sendConsoleKey('P');  
	      return true;  
	   case KeyEvent.KEYCODE_Q:
	      BlastZone2Lib.sendConsoleKey('Q');  
	      return true;
	   case KeyEvent.KEYCODE_R:
	      BlastZone2Lib.sendConsoleKey('R');  
	      return true;
	   case KeyEvent.KEYCODE_S:
	      BlastZone2Lib.sendConsoleKey('S');  
	      return true;
	   case KeyEvent.KEYCODE_T:
	      BlastZone2Lib.sendConsoleKey('T');  
	      return true;
	   case KeyEvent.KEYCODE_U:
	      BlastZone2Lib.sendConsoleKey('U');  
	      return true;
	   case KeyEvent.KEYCODE_V:
	      BlastZone2Lib.sendConsoleKey('V');  
	      return true;
	   case KeyEvent.KEYCODE_W:
	      BlastZone2Lib.sendConsoleKey('W');  
	      return true;
	   case KeyEvent.KEYCODE_X:
	      BlastZone2Lib.sendConsoleKey('X');  
	      return true;
	   case KeyEvent.KEYCODE_Y:
	      BlastZone2Lib.sendConsoleKey('Y');  
	      return true;
	   case KeyEvent.KEYCODE_Z:
	      BlastZone2Lib.sendConsoleKey('Z');  
	      return true;  
       } 
    }
    // Digits and letters are sent as typed on key release, so each press yields exactly one
    // character.
    switch (keyCode) { 
   	case KeyEvent.KEYCODE_0:
   	   BlastZone2Lib.sendConsoleKey('0');  
   	   return true;   
   	case KeyEvent.KEYCODE_1:
   	   BlastZone2Lib.sendConsoleKey('1');  
   	   return true;
   	case KeyEvent.KEYCODE_2:
   	   BlastZone2Lib.sendConsoleKey('2');  
   	   return true;
   	case KeyEvent.KEYCODE_3:
   	   BlastZone2Lib.sendConsoleKey('3');  
   	   return true;
   	case KeyEvent.KEYCODE_4:
   	   BlastZone2Lib.sendConsoleKey('4');  
   	   return true;
   	case KeyEvent.KEYCODE_5:
   	   BlastZone2Lib.sendConsoleKey('5');  
   	   return true;
   	case KeyEvent.KEYCODE_6:
   	   BlastZone2Lib.sendConsoleKey('6');  
   	   return true;
   	case KeyEvent.KEYCODE_7:
   	   BlastZone2Lib.sendConsoleKey('7');  
   	   return true;
   	case KeyEvent.KEYCODE_8:
   	   BlastZone2Lib.sendConsoleKey('8');  
   	   return true;
   	case KeyEvent.KEYCODE_9:
   	   BlastZone2Lib.sendConsoleKey('9');  
   	   return true;
   	case KeyEvent.KEYCODE_A:
   	   BlastZone2Lib.sendConsoleKey('a');  
   	   return true;  
    case KeyEvent.KEYCODE_B:
   	  BlastZone2Lib.sendConsoleKey('b');  
   	  return true;  
	case KeyEvent.KEYCODE_C:
       BlastZone2Lib.sendConsoleKey('c');  
       return true;  
	case KeyEvent.KEYCODE_D:
	   BlastZone2Lib.sendConsoleKey('d');  
	   return true;  
	case KeyEvent.KEYCODE_E:
	   BlastZone2Lib.sendConsoleKey('e');  
	   return true;  
	case KeyEvent.KEYCODE_F:
	   BlastZone2Lib.sendConsoleKey('f');  
	   return true;  
	case KeyEvent.KEYCODE_G:
	   BlastZone2Lib.sendConsoleKey('g');  
	   return true;
	case KeyEvent.KEYCODE_H:
	   BlastZone2Lib.sendConsoleKey('h');  
	   return true;  
	case KeyEvent.KEYCODE_I:
	   BlastZone2Lib.sendConsoleKey('i');  
	   return true;  
	case KeyEvent.KEYCODE_J:
	   BlastZone2Lib.sendConsoleKey('j');  
	   return true;  
	case KeyEvent.KEYCODE_K:
	   BlastZone2Lib.sendConsoleKey('k');  
	   return true;  
	case KeyEvent.KEYCODE_L:
	   BlastZone2Lib.sendConsoleKey('l');  
	   return true;  
	case KeyEvent.KEYCODE_M:
	   BlastZone2Lib.sendConsoleKey('m');  
	   return true;
	case KeyEvent.KEYCODE_N:
	   BlastZone2Lib.sendConsoleKey('n');  
	   return true;
	case KeyEvent.KEYCODE_O:
	   BlastZone2Lib.sendConsoleKey('o');  
	   return true;
	case KeyEvent.KEYCODE_P:
	   BlastZone2Lib.sendConsoleKey('p');  
	   return true;  
	case KeyEvent.KEYCODE_Q:
	   BlastZone2Lib.sendConsoleKey('q');  
	   return true;
	case KeyEvent.KEYCODE_R:
	   BlastZone2Lib.sendConsoleKey('r');  
	   return true;
	case KeyEvent.KEYCODE_S:
	   BlastZone2Lib.sendConsoleKey('s');  
	   return true;
	case KeyEvent.KEYCODE_T:
	   BlastZone2Lib.sendConsoleKey('t');  
	   return true;
	case KeyEvent.KEYCODE_U:
	   BlastZone2Lib.sendConsoleKey('u');  
	   return true;
	case KeyEvent.KEYCODE_V:
	   BlastZone2Lib.sendConsoleKey('v');  
	   return true;
	case KeyEvent.KEYCODE_W:
	   BlastZone2Lib.sendConsoleKey('w');  
	   return true;
	case KeyEvent.KEYCODE_X:
	   BlastZone2Lib.sendConsoleKey('x');  
	   return true;
	case KeyEvent.KEYCODE_Y:
	   BlastZone2Lib.sendConsoleKey('y');  
	   return true;
	case KeyEvent.KEYCODE_Z:
	   BlastZone2Lib.sendConsoleKey('z');  
	   return true;  
   // Enter completes the console line and hides the soft keyboard. The cast requires this view to
   // have been built with a BlastZone2Activity as its context, or it throws ClassCastException.
   case KeyEvent.KEYCODE_ENTER:
	   BlastZone2Lib.completeConsole();		     	
 	   ((BlastZone2Activity)mContext).hideSoftKeyboard();
	   return true;
   // The back key's release closes the console and is consumed here, so the superclass never sees
   // this release.
   case KeyEvent.KEYCODE_BACK:
	   BlastZone2Lib.closeConsole();		
	   return true;
   // DEL sends a backspace to the console rather than a character.
   case KeyEvent.KEYCODE_DEL:
	   BlastZone2Lib.sendConsoleBackspace();		
	   return true;
   case KeyEvent.KEYCODE_SPACE:
	   BlastZone2Lib.sendConsoleKey(' ');		
	   return true;
    }  
    }
    // Any key not mapped above, from any source, is left to the default view handling.
    return super.onKeyUp(keyCode, event);
  }


}
