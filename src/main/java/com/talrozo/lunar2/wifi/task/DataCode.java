package com.talrozo.lunar2.wifi.task;

import static java.nio.charset.StandardCharsets.UTF_16BE;

/** One byte of the datum and its index as three values, each a datagram's length less 40. */
public class DataCode implements ICodeData {
    private final char[] mU8s;

    public DataCode(int u8, int index) {
        int crc = CRC8.calc(new byte[]{(byte) u8, (byte) index});
        mU8s = new char[]{(char) ((crc & 0xF0) | (u8 >> 4)), (char) (0x100 | index),
                (char) (((crc & 0x0F) << 4) | (u8 & 0x0F))};
    }

    @Override
    public byte[] getBytes() {
        return new String(mU8s).getBytes(UTF_16BE);
    }

    @Override
    public char[] getU8s() {
        return mU8s;
    }
}
