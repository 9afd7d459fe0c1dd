/*
 * Starts the native engine with the asset manager, a model flag and the total memory, then shows
 * the GL surface view and, when the renderer asks, builds the sound pool that it hands to that
 * view. For multiplayer it opens one Bluetooth RFCOMM link, each side on its own thread: a host
 * accepts a single peer, and a client connects to a paired device the player picks. A reader
 * thread pushes the chunks it receives into a concurrent queue, which the engine drains through
 * GetQueuedRecvPacket, while sendMessage writes straight to the socket. Every way of ending the
 * link goes through LinkEnded, which is synchronized and ignores any socket that is no longer the
 * current one.
 */
package com.LorraLor.BlastZone2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The start of the program: hands the engine its assets, shows the game view, loads the sounds
 * and keeps the Bluetooth link of a multiplayer game.
 */
public class BZ2Activity extends Activity {

    /**
     * Host and client both use this id, the listener to register its service record and the client
     * to find it, so the two sides must carry the same value.
     */
    private static final UUID GAME_UUID = UUID.fromString("4a1c6e52-93d7-4b0f-8e25-7d3b91f0c6a8");

    private BZ2SurfaceView mGLView;
    /**
     * It is volatile because the reader thread, the thread calling sendMessage and Disconnect all
     * read it or clear it.
     */
    private volatile BluetoothSocket mSocket = null; // The multiplayer link, null when there is none
    /**
     * The reader thread fills it and the engine polls it from another thread, so it must be a
     * thread-safe queue.
     */
    private final ConcurrentLinkedQueue<byte[]> mRecvQueue = new ConcurrentLinkedQueue<byte[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Total memory is passed in whole megabytes: 2147483648 bytes divided by 1048576 gives
        // 2048.
        BZ2Lib.firstInit(getAssets(), Build.MODEL.contains("Nexus"), (int) (memoryInfo.totalMem / 1048576));

        // The demo flag is true only when the build flavor is named "demo".
        mGLView = new BZ2SurfaceView(this, BuildConfig.FLAVOR.equals("demo"));
        mGLView.SetGenericGamepad(true);
        setContentView(mGLView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    /**
     * Called once by the renderer, with false, after the load delay; the flag is not read. Effects
     * go into slots 1-30 of the id array.
     */
    public void LoadSounds(boolean reload) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        // The array has 31 entries so that effect numbers 1 to 30 index it directly; slot 0 is
        // never loaded and stays 0.
        int[] soundID = new int[31];
        for (int i = 1; i <= 30; i++) {
            // Each effect is looked up by name, as raw resources sfx1 to sfx30 in this package.
            soundID[i] = soundPool.load(this, getResources().getIdentifier("sfx" + i, "raw", getPackageName()), 1);
        }
        mGLView.PassInAudioManager(audioManager, soundPool, soundID, new MediaPlayer());
    }

    public void showSoftKeyboard() { // Called from an update thread
        // The work is posted to the UI thread because the view and the input method must be used
        // there, not on the calling update thread.
        runOnUiThread(new Runnable() {
            public void run() {
                mGLView.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mGLView, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void hideSoftKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mGLView.getWindowToken(), 0);
    }

    /**
     * Asks the player to switch Bluetooth on when it is off.
     */
    public void PrepareForMultiplayer() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * 1 hosts: waits for one peer. 2 joins: the player picks one of the paired devices.
     */
    public void FindGame(int mode) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (mode == 1) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // accept blocks this thread until a peer connects, and the server socket
                        // is closed right after, so no second peer is taken.
                        BluetoothServerSocket serverSocket = adapter.listenUsingRfcommWithServiceRecord("BlastZone2", GAME_UUID);
                        BluetoothSocket socket = serverSocket.accept();
                        serverSocket.close();
                        // Connected runs before the engine is told, so the socket and the cleared
                        // queue are ready when the engine first sends or polls.
                        Connected(socket);
                        BZ2Lib.serverConnected();
                    } catch (IOException e) {
                        // A failure is only logged, and the engine gets no call for it.
                        Log.d("bz2java", "Bluetooth host error!");
                    }
                }
            }).start();
        } else if (mode == 2) {
            // Only paired devices are offered, and names[i] belongs to devices[i], so the index
            // the player picks selects the matching device.
            final BluetoothDevice[] devices = adapter.getBondedDevices().toArray(new BluetoothDevice[0]);
            final String[] names = new String[devices.length];
            for (int i = 0; i < devices.length; i++) {
                names[i] = devices[i].getName();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(BZ2Activity.this).setTitle(R.string.join_game).setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        BluetoothSocket socket = devices[which].createRfcommSocketToServiceRecord(GAME_UUID);
                                        // Discovery is cancelled before connecting because a
                                        // running scan slows a Bluetooth connection.
                                        adapter.cancelDiscovery();
                                        socket.connect();
                                        Connected(socket);
                                        BZ2Lib.clientConnected();
                                    } catch (IOException e) {
                                        Log.d("bz2java", "Bluetooth join error!");
                                    }
                                }
                            }).start();
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Keeps the link and queues each chunk read from it until the link ends.
     */
    private void Connected(final BluetoothSocket socket) throws IOException {
        final InputStream inStream = socket.getInputStream();
        // Chunks left over from an earlier link are dropped before the new socket is published.
        mRecvQueue.clear();
        mSocket = socket;
        new Thread(new Runnable() {
            public void run() {
                // The buffer is reused for every read, so each chunk is copied at its exact
                // length: a read of 300 bytes queues a 300-byte array. Chunk borders follow the
                // reads, not the sender's packets.
                byte[] buffer = new byte[1024];
                try {
                    int bytes;
                    while ((bytes = inStream.read(buffer)) != -1) {
                        mRecvQueue.add(Arrays.copyOf(buffer, bytes));
                    }
                } catch (IOException e) {
                    Log.d("bz2java", "Bluetooth read error!");
                }
                // This is reached at end of stream or on a read error. If the link was already
                // ended elsewhere, the call finds mSocket null or pointing to another socket and
                // returns.
                LinkEnded(socket);
            }
        }).start();
    }

    /**
     * Closes the link and tells the engine, once per link.
     */
    private synchronized void LinkEnded(BluetoothSocket socket) {
        // The comparison with the current socket stops a late call from an old link's reader
        // thread, or a failed send on that link, from closing a newer link.
        if (socket == null || socket != mSocket) {
            return;
        }
        mSocket = null;
        try {
            // Closing also makes a read that is blocked on this socket fail, which ends its reader
            // thread.
            socket.close();
        } catch (IOException e) {
            Log.d("bz2java", "Bluetooth close error!");
        }
        BZ2Lib.setDisconnect();
    }

    public void Disconnect() {
        LinkEnded(mSocket);
    }

    /**
     * The oldest chunk read from the link, or null when none waits.
     */
    public byte[] GetQueuedRecvPacket() {
        return mRecvQueue.poll();
    }

    public void sendMessage(byte[] packet) {
        // The field is read once into a local so the null check and the write use the same socket,
        // even if another thread clears the field between them.
        BluetoothSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        try {
            socket.getOutputStream().write(packet);
        } catch (IOException e) {
            // A failed write ends the link the same way a failed read does.
            LinkEnded(socket);
        }
    }
}
