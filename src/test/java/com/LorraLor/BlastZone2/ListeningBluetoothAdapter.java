package com.LorraLor.BlastZone2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Robolectric's adapter, keeping the last server socket so that a test can connect a peer to it. */
@Implements(BluetoothAdapter.class)
public class ListeningBluetoothAdapter extends ShadowBluetoothAdapter {

    static volatile BluetoothServerSocket serverSocket;

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return serverSocket;
    }
}
