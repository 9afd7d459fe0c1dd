/*
 * Reads a PKM header the way ETC1 does, for Robolectric. It checks for the magic "PKM 10" in bytes
 * 0–5 and takes width and height as big-endian 16-bit values at offsets 12 and 14. Each 4x4 block
 * counts as 8 bytes of data.
 */
package com.LorraLor.BlastZone2;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The PKM header reading of android.opengl.ETC1, which is native on a device. */
@Implements(ETC1.class)
public class ShadowETC1 {

    @Implementation
    protected static boolean isValid(Buffer header) {
        // The cast accepts only a ByteBuffer; the absolute gets leave its position unchanged.
        ByteBuffer b = (ByteBuffer) header;
        return b.get(0) == 'P' && b.get(1) == 'K' && b.get(2) == 'M' && b.get(3) == ' ' && b.get(4) == '1' && b.get(5) == '0';
    }

    @Implementation
    protected static int getWidth(Buffer header) {
        return big16((ByteBuffer) header, 12);
    }

    @Implementation
    protected static int getHeight(Buffer header) {
        return big16((ByteBuffer) header, 14);
    }

    @Implementation
    protected static int getEncodedDataSize(int width, int height) {
        // Rounds each side up to whole blocks, so 10x6 gives 3 by 2 blocks, or 48 bytes.
        return ((width + 3) / 4) * ((height + 3) / 4) * 8;
    }

    private static int big16(ByteBuffer b, int at) {
        // Masking with 0xff stops a byte above 127 from sign-extending.
        return ((b.get(at) & 0xff) << 8) | (b.get(at + 1) & 0xff);
    }
}
