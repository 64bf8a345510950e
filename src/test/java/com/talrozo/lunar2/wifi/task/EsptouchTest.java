/*
 * Checks the ESPTouch encoding without a network: the CRC8 check value for 123456789, one
 * DataCode's three values, and the generator's data datagrams read back from their lengths into
 * index order and byte values.
 */
package com.talrozo.lunar2.wifi.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EsptouchTest {

    @Test
    public void encodesCrcDataCodesAndDatum() {
        assertEquals(0xA1, CRC8.calc("123456789".getBytes()));
        assertArrayEquals(new char[]{236 - 40, 305 - 40, 89 - 40}, new DataCode(0x41, 9).getU8s());
        byte[] bssid = {(byte) 0xa0, (byte) 0xb1, (byte) 0xc2, (byte) 0xd3, (byte) 0xe4, (byte) 0xf5};
        byte[][] dc = new EsptouchGenerator("Lab".getBytes(), bssid, "pw".getBytes(),
                new byte[]{(byte) 192, (byte) 168, 1, 23}, false).getDCBytes2();
        int[] indices = new int[dc.length / 3];
        int[] bytes = new int[dc.length / 3];
        for (int i = 0; i < indices.length; i++) {
            // Undoes DataCode: the middle length gives the index, and the low nibbles of the outer
            // two rebuild the byte, skipping the CRC nibbles.
            indices[i] = dc[3 * i + 1].length - 40 - 0x100;
            bytes[i] = (dc[3 * i].length - 40 & 0x0F) << 4 | (dc[3 * i + 2].length - 40 & 0x0F);
        }
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 14, 5, 6, 7, 15, 8, 9, 10, 16, 17, 18, 19}, indices);
        assertArrayEquals(new int[]{14, 2, 205, 24, 239, 0xa0, 192, 168, 1, 0xb1, 23, 'p', 'w', 0xc2, 0xd3, 0xe4, 0xf5},
                bytes);
    }
}
