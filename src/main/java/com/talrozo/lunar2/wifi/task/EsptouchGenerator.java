/*
 * Turns the SSID, BSSID, password and the phone's IPv4 address into zero-filled datagrams whose
 * lengths alone carry the data. There are four fixed guide datagrams, then three per data code,
 * each 40 bytes longer than one of that code's values. The datum is a five-byte header, the IP,
 * the password and the SSID.
 */
package com.talrozo.lunar2.wifi.task;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The datagrams to send, whose lengths carry the guide code and the data codes of the datum. */
public class EsptouchGenerator implements IEsptouchGenerator {
    private final byte[][] mGcBytes2 = {new byte[515], new byte[514], new byte[513], new byte[512]};
    private final byte[][] mDcBytes2;

    public EsptouchGenerator(byte[] ssid, byte[] bssid, byte[] password, byte[] ip, boolean isSsidHidden) {
        int totalLen = 5 + 4 + password.length + ssid.length;
        ByteArrayOutputStream datum = new ByteArrayOutputStream();
        datum.write(new byte[]{(byte) totalLen, (byte) password.length, (byte) CRC8.calc(ssid), (byte) CRC8.calc(bssid), 0}, 0, 5);
        datum.write(ip, 0, 4);
        datum.write(password, 0, password.length);
        datum.write(ssid, 0, ssid.length);
        // The SSID is sent only when hidden, but always counts in the XOR at index 4.
        byte[] all = datum.toByteArray();
        byte[] bytes = Arrays.copyOf(all, isSsidHidden ? totalLen : totalLen - ssid.length);
        for (byte b : all) {
            bytes[4] ^= b;
        }
        List<ICodeData> codes = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            codes.add(new DataCode(bytes[i] & 0xFF, i));
        }
        for (int i = 0; i < bssid.length; i++) {
            // BSSID byte i takes index totalLen + i and goes in at position 5 + 4i, or at the end
            // once that passes the list: for Lab and pw (totalLen 14, 11 codes) the indices run
            // 0–4, 14, 5–7, 15, 8–10, 16–19.
            codes.add(Math.min(5 + 4 * i, codes.size()), new DataCode(bssid[i] & 0xFF, totalLen + i));
        }
        mDcBytes2 = new byte[codes.size() * 3][];
        for (int i = 0; i < mDcBytes2.length; i++) {
            mDcBytes2[i] = new byte[codes.get(i / 3).getU8s()[i % 3] + 40];
        }
    }

    @Override
    public byte[][] getGCBytes2() {
        return mGcBytes2;
    }

    @Override
    public byte[][] getDCBytes2() {
        return mDcBytes2;
    }
}
