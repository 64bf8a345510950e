package com.talrozo.lunar2.wifi.task;

/** CRC-8/MAXIM: reflected polynomial 0x31, initial value 0, no final XOR. */
public class CRC8 {
    public static int calc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }
}
