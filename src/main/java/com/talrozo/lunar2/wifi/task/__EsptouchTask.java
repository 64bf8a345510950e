/*
 * Runs one ESPTouch round over UDP. The constructor reads the current Wi-Fi to derive the
 * datagrams, the subnet broadcast target and the first byte that answers must carry.
 * executeForResults then runs three timed phases on one socket bound to port 18266: guide codes,
 * data codes and a final wait. Both sending phases listen between datagrams, and each phase ends
 * early once isDone sees enough distinct devices or an interrupt.
 */
package com.talrozo.lunar2.wifi.task;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.talrozo.lunar2.wifi.EsptouchResult;
import com.talrozo.lunar2.wifi.IEsptouchListener;
import com.talrozo.lunar2.wifi.IEsptouchResult;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Sends the guide code, then the data codes, to the Wi-Fi's broadcast address, port 7001; takes
 * answers on port 18266.
 */
public class __EsptouchTask implements __IEsptouchTask {
    private final IEsptouchGenerator mGenerator;
    private final byte[] mTarget;
    /**
     * Matches the generator's total-length byte, the SSID and password lengths plus 9: 14 for Lab
     * and pw.
     */
    private final byte mAnswerFirst;
    /**
     * Keyed by the MAC as twelve lowercase hex digits, so repeated answers from one device count
     * once; insertion order is the order the results are returned in.
     */
    private final Map<String, IEsptouchResult> mResults = new LinkedHashMap<>();
    private volatile boolean mIsInterrupt;
    private IEsptouchListener mListener;
    private DatagramSocket mSocket;
    private int mExpectCount;

    public __EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        byte[] ssid = apSsid.getBytes(UTF_8), password = apPassword.getBytes(UTF_8), bssid = new byte[6];
        String[] hex = apBssid.split(":");
        // apBssid needs six colon-separated hex parts; a0:b1:c2:d3:e4:f5 gives 0xa0 through 0xf5.
        for (int i = 0; i < bssid.length; i++) {
            bssid[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();
        mGenerator = new EsptouchGenerator(ssid, bssid, password, quads(wm.getConnectionInfo().getIpAddress()), isSsidHidden);
        mTarget = quads((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
        mAnswerFirst = (byte) (ssid.length + password.length + 9);
    }

    /** An IPv4 address as Android keeps it in an int, first octet in the low byte. */
    private static byte[] quads(int address) {
        return new byte[]{(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
    }

    @Override
    public List<IEsptouchResult> executeForResults(int taskResultCount) throws RuntimeException {
        // A count of 0 or less makes isDone true at once, so nothing is sent and the failure
        // result comes back.
        mExpectCount = taskResultCount;
        try (DatagramSocket socket = new DatagramSocket(18266)) {
            mSocket = socket;
            InetAddress target = InetAddress.getByAddress(mTarget);
            send(mGenerator.getGCBytes2(), 1, 2000, target);
            send(mGenerator.getDCBytes2(), 3, 45000, target);
            listen(System.currentTimeMillis() + 15000);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (mResults.isEmpty()) {
            // The list is never empty, which executeForResult relies on; the cancelled flag tells
            // an interrupt from a timeout.
            return Collections.singletonList(new EsptouchResult(false, null, null, mIsInterrupt));
        }
        return new ArrayList<>(mResults.values());
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return executeForResults(1).get(0);
    }

    @Override
    public void interrupt() {
        mIsInterrupt = true;
    }

    @Override
    public boolean isCancelled() {
        return mIsInterrupt;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        mListener = esptouchListener;
    }

    private boolean isDone() {
        return mIsInterrupt || mResults.size() >= mExpectCount;
    }

    /** Sends the datagrams in turn, one every 8 ms, step of them at a time, for millis ms. */
    private void send(byte[][] datagrams, int step, long millis, InetAddress target) throws IOException {
        long end = System.currentTimeMillis() + millis;
        for (int i = 0; !isDone() && System.currentTimeMillis() < end; ) {
            // The deadline is checked only between groups, so a group of step datagrams always
            // completes. Because i survives across groups, sending cycles through the array in
            // order, paced by the up to 8 ms of listening after each datagram.
            for (int k = 0; k < step; k++, i = (i + 1) % datagrams.length) {
                mSocket.send(new DatagramPacket(datagrams[i], datagrams[i].length, target, 7001));
                listen(System.currentTimeMillis() + 8);
            }
        }
    }

    /** An answer: SSID and password length plus 9, the device's MAC, its IPv4 address. */
    private void listen(long until) throws IOException {
        // left has to stay positive, since setSoTimeout(0) would block without limit.
        for (long left; !isDone() && (left = until - System.currentTimeMillis()) > 0; ) {
            byte[] a = new byte[11];
            DatagramPacket packet = new DatagramPacket(a, a.length);
            mSocket.setSoTimeout((int) left);
            try {
                mSocket.receive(packet);
            } catch (SocketTimeoutException e) {
                return;
            }
            // %02x prints a negative byte as unsigned, so (byte) 0xac becomes ac.
            String bssid = String.format("%02x%02x%02x%02x%02x%02x", a[1], a[2], a[3], a[4], a[5], a[6]);
            // Answers with another first byte are dropped: in the test, those starting 13 are
            // skipped and the first starting 14 is kept.
            if (packet.getLength() == 11 && a[0] == mAnswerFirst && !mResults.containsKey(bssid)) {
                IEsptouchResult result = new EsptouchResult(true, bssid, InetAddress.getByAddress(Arrays.copyOfRange(a, 7, 11)), false);
                mResults.put(bssid, result);
                if (mListener != null) {
                    mListener.onEsptouchResultAdded(result);
                }
            }
        }
    }
}
