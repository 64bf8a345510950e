/*
 * One thread decodes datagram lengths on port 7001 until password, phone address and BSSID are
 * whole, answers on 18266, then replies to "lunar2 search" on 12476 with reply, storing other
 * messages in oks; close closes both sockets so receive fails, then joins.
 */
package com.talrozo.lunar2;

import com.talrozo.lunar2.wifi.task.CRC8;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the Lunar2 device on 127.0.0.1: it decodes ESPTouch from the datagram
 * lengths on port 7001, answers the phone on 18266, then answers "lunar2 search" on 12476 with
 * reply, unless it is null.
 */
public class Lunar2Device implements AutoCloseable {
	public volatile String reply = "Lunar2 ac:67:b2:00:11:22";
	private final DatagramSocket mEsptouch = new DatagramSocket(7001, InetAddress.getLoopbackAddress());
	private final DatagramSocket mSearch = new DatagramSocket(12476, InetAddress.getLoopbackAddress());
	public volatile String password, phoneIp, bssid = "";
	public final List<String> oks = new CopyOnWriteArrayList<>();
	private final Thread mThread = new Thread(() -> { decode(); search(); });

	public Lunar2Device() throws IOException {
		mThread.start();
	}

	private void decode() {
		byte[] datum = new byte[128];
		BitSet known = new BitSet();
		int[] v = new int[3];
		try {
			// Until the datum (SSID not hidden) and the BSSID are whole.
			while (!known.get(1) || known.nextClearBit(0) < 9 + datum[1] || known.nextClearBit(datum[0]) < datum[0] + 6) {
				DatagramPacket packet = new DatagramPacket(new byte[600], 600);
				mEsptouch.receive(packet);
				v = new int[]{v[1], v[2], packet.getLength() - 40};
				int u8 = (v[0] & 0x0F) << 4 | (v[2] & 0x0F);
				if (v[1] >> 7 == 2 && v[0] < 0x100 && v[2] < 0x100
						&& CRC8.calc(new byte[]{(byte) u8, (byte) v[1]}) == ((v[0] & 0xF0) | v[2] >> 4)) {
					datum[v[1] & 0x7F] = (byte) u8;
					known.set(v[1] & 0x7F);
				}
			}
			for (int i = 0; i < 6; i++) {
				bssid += String.format(i == 0 ? "%02x" : ":%02x", datum[datum[0] + i]);
			}
			password = new String(datum, 9, datum[1]);
			phoneIp = InetAddress.getByAddress(Arrays.copyOfRange(datum, 5, 9)).getHostAddress();
			byte[] answer = {datum[0], (byte) 0xac, 0x67, (byte) 0xb2, 0x00, 0x11, 0x22, 127, 0, 0, 1};
			mEsptouch.send(new DatagramPacket(answer, 11, InetAddress.getByName(phoneIp), 18266));
		} catch (IOException closed) {
		}
	}

	private void search() {
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[100], 100);
				mSearch.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength());
				if (!message.equals("lunar2 search")) {
					oks.add(message);
				} else if (reply != null) {
					mSearch.send(new DatagramPacket(reply.getBytes(), reply.length(), packet.getSocketAddress()));
				}
			}
		} catch (IOException closed) {
		}
	}

	@Override
	public void close() throws InterruptedException {
		mEsptouch.close();
		mSearch.close();
		mThread.join();
	}
}
