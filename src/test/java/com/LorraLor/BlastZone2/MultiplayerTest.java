/*
 * Tests Bluetooth multiplayer through Robolectric shadows. Hosting opens a server socket that
 * ListeningBluetoothAdapter captures, a fake peer connects to it, and packets are checked both
 * ways until the game leaves. Joining picks a bonded device from a dialog, and preparing asks to
 * switch on a disabled adapter.
 */
package com.LorraLor.BlastZone2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:AA:BB");

    @Test
    public void hostAcceptsAPeerAndPacketsGoBothWaysUntilLeaving() throws IOException {
        Game game = new Game().start();
        // The captured socket is static and survives earlier tests, so it is cleared before
        // waiting for the one this game opens.
        ListeningBluetoothAdapter.serverSocket = null;
        game.type("multi host");
        game.until(() -> ListeningBluetoothAdapter.serverSocket != null, "the game to listen");
        // The returned socket is the one the game accepts: its output sink holds what the game
        // writes, and its input feeder supplies what the game reads.
        BluetoothSocket link = shadowOf(ListeningBluetoothAdapter.serverSocket).deviceConnected(peer);
        game.await("serverConnected");

        game.type("send hi");
        InputStream fromGame = shadowOf(link).getOutputStreamSink();
        game.until(() -> available(fromGame) >= 8, "the packet");
        // "hi!!!" is 5 bytes plus 3 of checksum; its bytes sum to 104+105+3*33 = 308, so the
        // packet starts 0, 1, 52.
        byte[] packet = new byte[8];
        fromGame.read(packet);
        assertArrayEquals(checksummed("hi!!!"), packet);

        // Good messages (one whose bytes sum below zero), one with a wrong checksum, and one split
        // inside its text over two reads.
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        first.write(checksummed("ab!!!"));
        // "é" is UTF-8 0xC3 0xA9, signed -61 and -87; with "!!!" the sum is -49, so the checksum
        // bytes sign-extend to 0xFF 0xFF 0xCF.
        first.write(checksummed("\u00e9!!!"));
        // The checksum claims 1 but "xy!!!" sums to 340, so the game must drop this packet and
        // "xy" never reaches the log.
        first.write(new byte[] {0, 0, 1, 'x', 'y', '!', '!', '!'});
        // Only the checksum and "cd" go now; "ef!!!" arrives in a second write.
        first.write(checksummed("cdef!!!"), 0, 5);
        OutputStream toGame = shadowOf(link).getInputStreamFeeder();
        toGame.write(first.toByteArray());
        game.await("parsePacket ab!!!\n");
        game.await("parsePacket \u00e9!!!\n");
        toGame.write("ef!!!".getBytes(StandardCharsets.US_ASCII));
        game.await("parsePacket cdef!!!\n");
        assertFalse(game.log().contains("xy"));

        game.type("multi leave");
        game.await("setDisconnect");
        game.frames(5);
        // Leaving logs setDisconnect once, and five more frames must not log it again; the -1
        // split yields occurrences plus one.
        assertEquals(1, game.log().split("setDisconnect", -1).length - 1);
    }

    @Test
    public void joinConnectsToThePickedPairedDevice() {
        shadowOf(peer).setName("Peer");
        // Bonding the named peer makes it the only entry in the device list that join shows.
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        Game game = new Game().start();
        game.type("multi join");
        game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the list of paired devices");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Peer", shadowOf(list).getItems()[0].toString());
        shadowOf(list).clickOnItem(0);
        game.await("clientConnected");
    }

    @Test
    public void prepareAsksToSwitchBluetoothOn() {
        shadowOf(adapter).setEnabled(false);
        Game game = new Game().start();
        game.type("multi prepare");
        game.until(() -> shadowOf(game.activity).peekNextStartedActivity() != null, "a request");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(game.activity).getNextStartedActivity().getAction());
    }

    /** The packet as the game sends it: the 3-byte sum of its bytes, then the bytes. */
    private static byte[] checksummed(String message) {
        // Each signed byte is added into an int, and bits 0 to 23 of the sum are stored
        // big-endian, so a negative sum sign-extends into the high bytes.
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        int sum = 0;
        for (byte b : text) {
            sum += b;
        }
        byte[] packet = new byte[text.length + 3];
        packet[0] = (byte) (sum >> 16);
        packet[1] = (byte) (sum >> 8);
        packet[2] = (byte) sum;
        System.arraycopy(text, 0, packet, 3, text.length);
        return packet;
    }

    /**
     * Turns an IOException into an AssertionError, so the polling lambda can call this without
     * handling a checked exception.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
