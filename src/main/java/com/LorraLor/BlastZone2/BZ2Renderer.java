package com.LorraLor.BlastZone2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BZ2Renderer implements GLSurfaceView.Renderer {
	
    private boolean isPaused = false;
    private boolean DemoVersion = false;			//On/off switch for demo functions
    private Context MainContext=null;
    private BZ2TextureLoader bz2TextureLoader = null;
    private BZ2Leaderboard bz2Leaderboard = null;
    private BZ2AudioMng bz2AudioMng = null;
    private long PrevTime = System.nanoTime();
    private float TimeScale = 1.0f;			//Assume basic refresh rate of 60 Hz
    private float[] timeScaleHistory;
    private float updateTimeScale=0f;
    private final Object updateTimeMutex = new Object();
    private float particleTimeScale=0f;
    private final Object particleTimeMutex = new Object();
    private long PrevTimeNano = System.nanoTime();
    
    public float[] touchArrayX = null;
    public float[] touchArrayY = null;
    public boolean[] touchesActive = null;
    public int TotalTouches = 0;
    public int[] gamepadInfo = null;
    public int[] gamepadInfo2 = null;
    /**
     * Slots hold averaged milliseconds: 0 whole frame, 1 render, 2 main update, 3 particles, 4
     * packet send, 5 packet receive.
     */
    private float[] threadTimes = null;
    private int enableFrameRate = 0;		// Above 1 measures thread times, above 2 also Bluetooth times
    private float[] updateTimes = null;
    private int updateTimeSlot = 0;
    private float[] particleTimes = null;
    private int particleTimeSlot = 0;
    private float[] renderTimes = null;
    private int renderTimeSlot = 0;
    private float[] drawframeTimes = null;
    private int drawframeTimeSlot = 0;
    private float[] btsendTimes = null;
    private int btsendTimeSlot = 0;
    private float[] btrecvTimes = null;
    private int btrecvTimeSlot = 0;
    
  //Update these values whenever jni flags are added!
    private final int TotalJNIFlags=47;
    /**
     * Replaced by the array that step returns on each main update. Indices up to 42 are read, so
     * the length must stay above that.
     */
    private int[] jniFlags=null;
    
    private int loadDelay=5;	//Number of frames before loading data
    private float cpuCheckTimer=0;
    private int cpuCores=1;
    
    private byte[] remainingPacket=null;
    
    //This thread pool is used to execute tasks in parallel
    private ExecutorService updateThreadPool = null;
    private int threadsInPool = 0;
    
    //These are the tasks that will get queued up into the thread pool
    private final Runnable mainUpdateRunnable = new MainUpdate();
    private final Runnable btSendPacketRunnable = new BtSendPacket();
    private final Runnable btRecvPacketRunnable = new BtRecvPacket();
    private final Runnable particleUpdateRunnable = new ParticleUpdate();
    Future<?> mainUpdateFuture=null;
    Future<?> btSendPacketFuture=null;
    Future<?> btRecvPacketFuture=null;
    Future<?> particleFuture=null;
    
    //Frame time averaging
    private int timeScaleSlot = 0;
    private final int averagedFrames = 8;
    
    public BZ2Renderer() { 
        super();
    }
    
    /**
     * Only the first call with a null context builds the helpers and arrays. Later calls change
     * only DemoVersion.
     */
    public void PassInContext(Context currentcontext,boolean demoEnabled) {
    	DemoVersion=demoEnabled;
        if(MainContext==null)
        {
            MainContext=currentcontext;
            if(bz2TextureLoader==null)
            	bz2TextureLoader=new BZ2TextureLoader(MainContext,DemoVersion);
            if(bz2Leaderboard==null)
            	bz2Leaderboard = new BZ2Leaderboard();
            touchArrayX=new float[10];	//Assume 10 fingers = 10 touches
            touchArrayY=new float[10];
            touchesActive=new boolean[10];
            gamepadInfo=new int[18];
            gamepadInfo2=new int[18];
            threadTimes=new float[6];
            
            //Setup arrays used for measuring performance
            updateTimes=new float[averagedFrames];
            renderTimes=new float[averagedFrames];
            drawframeTimes=new float[averagedFrames];
            particleTimes=new float[averagedFrames];
            btsendTimes=new float[averagedFrames];
            btrecvTimes=new float[averagedFrames];
            timeScaleHistory=new float[averagedFrames];
            for(int a=0; a<averagedFrames; a++){
            	updateTimes[a]=0;
                renderTimes[a]=0;
                drawframeTimes[a]=0;
            	particleTimes[a]=0;
            	btsendTimes[a]=0;
            	btrecvTimes[a]=0;
            	timeScaleHistory[a]=1.0f;
            }
            
            if(jniFlags==null)
            	jniFlags=new int[TotalJNIFlags];
        }
    }
    
    /**
     * Each call replaces the audio manager, so UpdateAudio uses the latest sound references.
     */
    public void SoundsAreReady(AudioManager audioManager, SoundPool soundPool, int[] soundArray, MediaPlayer bgMusic) {
    	//Pass references into BZ2AudioMng
    	bz2AudioMng=new BZ2AudioMng(audioManager,soundPool,soundArray,bgMusic,MainContext);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	if(bz2TextureLoader!=null) {
            bz2TextureLoader.PassInGL(gl);
            bz2TextureLoader.LoadTextures(true);	//true indicates context loss checking enabled
        	BZ2Lib.createdNewSurface(bz2TextureLoader.GetTextureArray());
    	}
    }

    public void onPause(){
    	//Notify BZ2Lib
    	BZ2Lib.onPause();
        isPaused=true;
    }
    
    public void onResume(){
    	isPaused=false;
    }
    
    private void CalculateTimeScale() {	//Averages recent frame times to reduce jitter.
		long SysTime = System.nanoTime();
		long TimeDiff = SysTime - PrevTime;
		PrevTime = SysTime;
		// One unit is one 60 Hz frame. A 33.3 ms gap gives 2.0 and an 8.3 ms gap gives 0.5.
		TimeScale = (float)(TimeDiff / 16666666.6	//60 Hz time slice (nanoseconds)
							);
		// The capped value is not stored in the history, so one long stall does not skew the next
		// eight averages.
		if(TimeScale>3f){	//If time is in a very large change, just caps time to 3 at a time.
			TimeScale=3.0f;
		}
		else if(TimeScale>0.9231f){	//92.31% of a 60 Hz time slice
			timeScaleHistory[timeScaleSlot]=TimeScale;
			timeScaleSlot=(timeScaleSlot+1)%averagedFrames;
			float tempscale=0.0f;
			for(int a=0; a<averagedFrames; a++)
				tempscale+=timeScaleHistory[a];

			TimeScale=tempscale/averagedFrames;
		}
    }
    
    private float CalculateTimeDeltaMS(long nanoStart){
        long nanoDiff = System.nanoTime() - nanoStart;
    	return(
    			(float)(((double)nanoDiff) / 1000000)
    			);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Do nothing if app is currently paused
    	if(isPaused)
    		return;
        
    	//Start timing when frame times are measured
    	long nanoStart=0;
    	if(enableFrameRate > 1) nanoStart = System.nanoTime();
    	
    	//Check CPU cores
    	cpuCheckTimer-=TimeScale;
		if(cpuCheckTimer<=0) {
			// 300 units is 300 frames at 60 Hz.
			cpuCheckTimer=300;	//Check once per 5 seconds
			cpuCores = Runtime.getRuntime().availableProcessors();
		}
    	
		//Fallback if single core
		if(cpuCores<2) {
			// Here the four tasks run inline on the render thread, in a fixed order, before
			// rendering, each given this frame's time.
			CalculateTimeScale();	//This is needed for phones that only have one CPU core.
			synchronized(updateTimeMutex){ updateTimeScale=TimeScale; }
			synchronized(particleTimeMutex){ particleTimeScale=TimeScale; }
    		
			mainUpdateRunnable.run();
			btSendPacketRunnable.run();
			btRecvPacketRunnable.run();
			particleUpdateRunnable.run();
		}
    	
        long nanoStart2=0;
        if(enableFrameRate > 1) nanoStart2 = System.nanoTime();
    	
        BZ2Lib.renderFrame(TimeScale);
    	
        if(enableFrameRate > 1 && nanoStart2 != 0){
        	// The slot advances before the write, and the average always covers all 8 slots,
        	// including the zeros from start-up.
        	renderTimeSlot=(renderTimeSlot+1)%averagedFrames;
        	renderTimes[renderTimeSlot]=
				(float)(((double)(System.nanoTime() - nanoStart2)) / 1000000);
        	
        	float combinedTimes=0.0f;
        	for(int a=0; a<averagedFrames; a++)
        		combinedTimes+=renderTimes[a];
        	threadTimes[1]=combinedTimes/averagedFrames;
        }
        
    	//Multi-core devices run the update tasks in a thread pool
		if(cpuCores>1){
			int coresToUse=cpuCores;
	        if(coresToUse>4)	//At most 4 tasks run at once
	        	coresToUse=4;
		    // The pool is rebuilt only when more cores appear, never when fewer do. shutdown lets
		    // queued and running tasks finish on the old pool.
		    if(updateThreadPool==null || coresToUse>threadsInPool){
		    	threadsInPool=coresToUse;
		    	if(updateThreadPool!=null)
		    		updateThreadPool.shutdown();
		    	updateThreadPool=Executors.newFixedThreadPool(threadsInPool);
		    }
		    
			CalculateTimeScale();
	        
	        //Check task completion and (if ready) start a new task inside the update thread pool
	    	boolean executeState=true;
			// At most one main update is in flight. The frame time still accumulates below, so a
			// skipped frame is handed to the next run.
			if(mainUpdateFuture!=null && !mainUpdateFuture.isDone())
				executeState=false;

			//Make sure main thread doesn't do too much 'catching up'
			synchronized(updateTimeMutex){
				// Pending main-update time is capped at 3 frames, so the game is never stepped by
				// more than that at once.
				if((updateTimeScale+TimeScale)>3f) {
					updateTimeScale=3f;
				}
				else
					updateTimeScale+=TimeScale;
			}
			
			if(executeState)
				mainUpdateFuture=updateThreadPool.submit(mainUpdateRunnable);
			
			executeState=true;
			if(btSendPacketFuture!=null && !btSendPacketFuture.isDone())
				executeState=false;
			if(executeState)
				btSendPacketFuture=updateThreadPool.submit(btSendPacketRunnable);
			
			executeState=true;
			if(btRecvPacketFuture!=null && !btRecvPacketFuture.isDone())
				executeState=false;
			if(executeState)
				btRecvPacketFuture=updateThreadPool.submit(btRecvPacketRunnable);

	    	executeState=true;
			if(particleFuture!=null && !particleFuture.isDone())
				executeState=false;

			//Make sure particles don't get slow
			synchronized(particleTimeMutex){
				// Unlike the main update, particle time is not capped.
				particleTimeScale+=TimeScale;
			}
			
			if(executeState)	//Particles process all time accumulated while the previous run was busy
				particleFuture=updateThreadPool.submit(particleUpdateRunnable);
		}
		
		//Wait a few frames before loading data
		if(loadDelay>0) {
			// This reaches zero only once, which keeps enemyScriptThread.start from running twice.
			loadDelay--;
			if(loadDelay==0){
	        	if(bz2TextureLoader!=null){
		            bz2TextureLoader.LoadTextures(false);
		        	BZ2Lib.createdNewSurface(bz2TextureLoader.GetTextureArray());
	        	}
	        	((BZ2Activity)MainContext).LoadSounds(false);
	        	enemyScriptThread.start();
	    	}
			
			return;	//Skip the rest of the frame while loading
		}
		
        if(enableFrameRate > 1 && nanoStart != 0){
        	drawframeTimeSlot=(drawframeTimeSlot+1)%averagedFrames;
        	drawframeTimes[drawframeTimeSlot]=
        			CalculateTimeDeltaMS(nanoStart);
        	
        	float combinedTimes=0.0f;
        	for(int a=0; a<averagedFrames; a++)
        		combinedTimes+=drawframeTimes[a];
        	threadTimes[0]=combinedTimes/averagedFrames;
        }
    	
        //Throttle the FPS to get max performance without wasting battery
        double frameTimeMS=1000/(
        			(jniFlags[40]<1 ? 1000 : jniFlags[40])	//Load user setting unless it is illegal
                	*1.02
                	);
        // A flag 40 of 60 gives a target frame time of 1000/(60*1.02), about 16.34 ms. A value
        // below 1 is treated as 1000 fps.
        double elapsedMS = CalculateTimeDeltaMS(PrevTimeNano);
		if(elapsedMS < frameTimeMS){
			frameTimeMS-=elapsedMS;
			// Splits the remaining wait into whole milliseconds and a nanosecond part of 0 to
			// 999999, as Thread.sleep expects.
			long SleepTimeMS=(long)Math.floor(frameTimeMS);
			frameTimeMS=frameTimeMS-SleepTimeMS;
			try{
				Thread.sleep(SleepTimeMS,(int)Math.floor(frameTimeMS*1000000));
			} catch (InterruptedException e) {
				Log.d("bz2java","Main thread sleep error!");
			}
		}
		// Taken after the sleep, so the next frame's budget starts here.
		PrevTimeNano = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // If surface changes, renew the viewport
        BZ2Lib.init(width, height);
    }

    /**
     * The header is the low 24 bits of the signed byte sum, big-endian. Data {1,2,-1} sums to 2
     * and gets the header 0,0,2.
     */
    private static byte[] ApplyChecksum(byte data[]){	//Prefixes the data with a 3-byte sum of its bytes
    	if(data==null) return null;
		byte[] packetWithHeader = new byte[data.length + 3];
		System.arraycopy(data, 0, packetWithHeader, 3, data.length);

		int checksum=0;
		for(byte mybyte : data)
			checksum+=mybyte;
		packetWithHeader[0]=(byte)(checksum>>16);
		packetWithHeader[1]=(byte)(checksum>>8);
		packetWithHeader[2]=(byte)(checksum);
		return packetWithHeader;
    }
    
    private static byte[] ChecksumCheck(byte data[]){	//Will return ?!!! if error, otherwise data excluding checksum.
    	if(data!=null && data.length>=6){	//3-byte checksum plus the !!! terminator
			// Reads the 3 header bytes as an unsigned 24-bit value from 0 to 16777215. It is
			// compared with the low 24 bits of the sum of the signed payload bytes.
			int datasum=ByteBuffer.wrap(new byte[]{0, data[0], data[1], data[2]}).getInt();
			int checksum=0;
			for(int a=3; a<data.length; a++)
				checksum+=data[a];
			// A payload whose bytes sum to zero is never accepted.
			if((checksum&0xFFFFFF)==datasum && checksum!=0){
				final byte[] excluded=new byte[data.length-3];
				System.arraycopy(data, 3, excluded, 0, data.length-3);
				if(excluded[excluded.length-1]==(byte)33 &&	//Valid messages end with !!!
					excluded[excluded.length-2]==(byte)33 &&
					excluded[excluded.length-3]==(byte)33
					)
					return(excluded);
			}
    	}
		// Callers test the first four bytes for this exact sentinel.
		return(new byte[]{'?','!','!','!'});
    }
    
    private final Runnable enemyScriptRunnable = new Runnable() { public void run() {
    	BZ2Lib.loadEnemyScripts();
    } };
    /**
     * Started once, when loading finishes, so enemy scripts load off the render thread.
     */
    private final Thread enemyScriptThread = new Thread(enemyScriptRunnable);
    
    class MainUpdate implements Runnable {
    	private MainUpdate() {
    	}
        public void run() {
        	long nanoStart1=0;
        	if(enableFrameRate > 1) nanoStart1 = System.nanoTime();
        	
            float mDiff=0;
            synchronized(updateTimeMutex){
            	mDiff=updateTimeScale;
            	updateTimeScale=0;
            }
            //Step updates the game and collects its event flags
            jniFlags = BZ2Lib.step(mDiff, touchArrayX, touchArrayY, touchesActive, gamepadInfo, gamepadInfo2, threadTimes);
            
            // During loading the game is still stepped, but its flags are not acted on.
            if(loadDelay>0) return;	//Scene data collection ends here during a load
	        
	        //Pass needed data to the audio manager
	        if(bz2AudioMng!=null)
		        bz2AudioMng.UpdateAudio(jniFlags);
	        
	        //Communications
	        if(jniFlags[36]>-1) {
	        	// Flag 36 above -1 asks for leaderboard traffic for that value. Flag 37 above -1
	        	// turns it into a score submission.
	        	try{
	        		if(bz2Leaderboard!=null) {
		        		if(jniFlags[37]>-1)
		        			bz2Leaderboard.SubmitScore(jniFlags[36], jniFlags[37]);	//Submit score
		        		else
		        			bz2Leaderboard.GetLeaderboard(jniFlags[36]);	//Retrieve score
	        		}
		        } catch(Exception e) {
		        	Log.d("bz2java","Leaderboard communication error!");
		        }
	        }
	        
	        if(jniFlags[38]==1)	//user wants to leave!
	        	((BZ2Activity)MainContext).moveTaskToBack(true);
	        if(jniFlags[39]==-1)
	        	((BZ2Activity)MainContext).PrepareForMultiplayer();
	        else if(jniFlags[39]==1)
	        	((BZ2Activity)MainContext).FindGame(1);
	        else if(jniFlags[39]==2)
	        	((BZ2Activity)MainContext).FindGame(2);
	        else if(jniFlags[39]==-2)
	        	((BZ2Activity)MainContext).Disconnect();
	        if(jniFlags[41]==1)
	        	((BZ2Activity)MainContext).showSoftKeyboard();
	        
	        // Thread timing is measured above 1, and send/receive timing above 2.
	        enableFrameRate=jniFlags[42];
	        
            if(enableFrameRate > 1 && nanoStart1 != 0){
            	updateTimeSlot=(updateTimeSlot+1)%averagedFrames;
            	updateTimes[updateTimeSlot]=
					CalculateTimeDeltaMS(nanoStart1);
            	
            	float combinedTimes=0.0f;
            	for(int a=0; a<averagedFrames; a++)
            		combinedTimes+=updateTimes[a];
            	threadTimes[2]=combinedTimes/averagedFrames;
            }
        };
    };
    class BtSendPacket implements Runnable {
    	private BtSendPacket() {
    	}
        public void run() {
        	long nanoStart3=0;
        	if(enableFrameRate > 2) nanoStart3 = System.nanoTime();
        	
        	if(loadDelay>0) return;
        	
        	//Send queued multiplayer packets until the library reports there are no more
        	boolean yesRepeat=true;
        	while(yesRepeat) {
            	byte[] packet=BZ2Lib.getMultiPacket(TimeScale);
            	
	        	// The library marks an empty send queue with "no".
	        	if(packet[0]=='n'&&packet[1]=='o'){
	        		yesRepeat=false;
	        		continue;
	        	}
	        	
	        	yesRepeat=false;
            	// The leading 'S' is only a flag. It is stripped before the checksum, so it is
            	// never sent.
            	if(packet[0]=='S'){	//It means there are more packets!
        			packet=Arrays.copyOfRange(packet, 1, packet.length);
	        		yesRepeat=true;
	        	}
	        	
                // The checksum is computed after stripping, over exactly the bytes sent.
                packet=ApplyChecksum(packet);
        		((BZ2Activity)MainContext).sendMessage(packet);
        	}
        	
            if(enableFrameRate > 2 && nanoStart3 != 0){
            	btsendTimeSlot=(btsendTimeSlot+1)%averagedFrames;
            	btsendTimes[btsendTimeSlot]=CalculateTimeDeltaMS(nanoStart3);
            	
            	float combinedTimes=0.0f;
            	for(int a=0; a<averagedFrames; a++)
            		combinedTimes+=btsendTimes[a];
            	threadTimes[4]=combinedTimes/averagedFrames;
            }
        };
    };
    class BtRecvPacket implements Runnable {
    	private BtRecvPacket() {
    	}
        public void run() {
        	long nanoStart4=0;
        	if(enableFrameRate > 2) nanoStart4 = System.nanoTime();
        	
        	if(loadDelay>0) return;
        	
        	byte[] packet; byte[] originPacket;
        	originPacket=((BZ2Activity)MainContext).GetQueuedRecvPacket();
        	packet=originPacket;
			while(packet!=null){
				boolean oldMessage=false;
				// A message cut off at the end of the last packet is joined with the new data.
				if(remainingPacket!=null){	//Prepend data left over from the previous packet
					byte[] tempPacket=new byte[remainingPacket.length+packet.length];
					System.arraycopy(remainingPacket,0,tempPacket,0,remainingPacket.length);
					System.arraycopy(packet,0,tempPacket,remainingPacket.length,packet.length);
					packet=tempPacket;
					oldMessage=true;
				}
		        //Find out how many packets are in this single byte array, then process each
				int messageStart=1;
		        int messageStop=0;
		        int messageFrom=0;
		        while(messageStart<(packet.length-3)){//Reduce by 3 to account for checksum
		        	// Scans for the next "!!!" terminator, staying short of the last 3 bytes.
		        	while(!(
		        			packet[messageStart]		==(byte)33 &&
		        			packet[messageStart+1]	==(byte)33 &&
		        			packet[messageStart+2]	==(byte)33
		        		) && messageStart<(packet.length-3))
		        		messageStart++;
					if(messageStart<(packet.length-5)){
						messageStop=messageStart;
						// Moves past the whole run of '!' so the message keeps all of its
						// terminator bytes. messageStop ends one past the run.
						while(packet[messageStop]==(byte)33 && messageStop<(packet.length-1))
							messageStop++;
						// A run that reaches the last byte means the message ends with the array.
						if(messageStop==(packet.length-1))
							messageStop=packet.length;
					}
					else
						messageStop=packet.length;
		        
					boolean messageRemains=false;
					// A message ending at the array's end may be incomplete, so a copy is kept for
					// the next packet.
					if(messageStop==packet.length)
						messageRemains=true;
					
					// The message spans from the end of the previous one to just after its
					// terminators, including its 3-byte checksum header.
					byte[] messagePacket=new byte[messageStop-messageFrom];
					System.arraycopy(packet,messageFrom,messagePacket,0,messageStop-messageFrom);
					messageStart=messageStop+1;
					
					if(messageRemains){	//Keep the tail in case the message continues in the next packet
						remainingPacket=Arrays.copyOf(messagePacket,messagePacket.length);
					}
                	messagePacket=ChecksumCheck(messagePacket);
                	if(messagePacket[0]=='?' && messagePacket[1]=='!' && messagePacket[2]=='!' && messagePacket[3]=='!'){
	            		// If the joined data fails the check, the leftover is dropped and the new
	            		// packet is parsed again on its own, unless the message is still incomplete:
	            		// then the joined data is kept for the next packet.
	            		if(oldMessage && !messageRemains){	//Retry without the leftover data
	            			remainingPacket=null;
	            			packet=originPacket;
	            			oldMessage=false;
	            			messageStart=1;	//restart
	            			messageFrom=0;
	            			continue;
	            		}
                	}
                	else {
						// A valid message clears any leftover, even one just saved from this
						// message.
						remainingPacket=null;
		                BZ2Lib.parsePacket(messagePacket,messagePacket.length);
		                oldMessage=false;
                	}
                	// The next message begins right after this one's terminator run.
                	messageFrom=messageStop;
		        }
		        originPacket=((BZ2Activity)MainContext).GetQueuedRecvPacket();
		        packet=originPacket;	//Loop packet update
			}
            
            if(enableFrameRate > 2 && nanoStart4 != 0){
            	btrecvTimeSlot=(btrecvTimeSlot+1)%averagedFrames;
            	btrecvTimes[btrecvTimeSlot]=CalculateTimeDeltaMS(nanoStart4);
            	
            	float combinedTimes=0.0f;
            	for(int a=0; a<averagedFrames; a++)
            		combinedTimes+=btrecvTimes[a];
            	threadTimes[5]=combinedTimes/averagedFrames;
            }
        };
    };
    class ParticleUpdate implements Runnable {
    	private ParticleUpdate() {
    	}
        public void run() {
        	long nanoStart5=0;
        	if(enableFrameRate > 1) nanoStart5 = System.nanoTime();
        	
        	if(loadDelay>0) return;
        	
        	float mDiff=0;
        	synchronized(particleTimeMutex){
	        	mDiff=particleTimeScale;
	        	particleTimeScale=0;
	        }
        	
	    	BZ2Lib.explosionUpdate(mDiff);
	    	
            if(enableFrameRate > 1 && nanoStart5 != 0){
            	particleTimeSlot=(particleTimeSlot+1)%averagedFrames;
            	particleTimes[particleTimeSlot]=CalculateTimeDeltaMS(nanoStart5);
            	
            	float combinedTimes=0.0f;
            	for(int a=0; a<averagedFrames; a++)
            		combinedTimes+=particleTimes[a];
            	threadTimes[3]=combinedTimes/averagedFrames;
            }
        };
    };
}
