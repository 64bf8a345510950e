/*
 * Drives MainActivity under Robolectric and calls its ConnectWifi Cordova plugin through a
 * CallbackContext that queues every result. Setup fakes a Wi-Fi connection whose address, DHCP
 * address and netmask all lead to loopback, so the datagrams reach a Lunar2Device on 127.0.0.1.
 * Most tests run one plugin action and wait for its answer; one drives EsptouchTask directly with
 * hand-made answers.
 */
package com.talrozo.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.talrozo.lunar2.ConnectWifi;
import com.talrozo.lunar2.Lunar2Device;
import com.talrozo.lunar2.wifi.EsptouchTask;
import com.talrozo.lunar2.wifi.IEsptouchResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    /**
     * The queue lets answer wait for each result with a timeout.
     */
    private final CallbackContext page = new CallbackContext("ConnectWifi1", null) {
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    };
    private MainActivity activity;
    private SystemWebView webView;
    private ConnectWifi plugin;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(100);
        plugin = (ConnectWifi) webView.getCordovaWebView().getPluginManager().getPlugin("ConnectWifi");
        WifiManager wm = (WifiManager) activity.getSystemService(MainActivity.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("FoodLab");
        shadowOf(wifiInfo).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(wifiInfo);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    private String answer(PluginResult.Status status) throws InterruptedException {
        PluginResult result = null;
        // Idling the main looper lets posted work run between polls; 900 polls of 100 ms bound the
        // wait at about 90 s.
        for (int i = 0; result == null && i < 900; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(status.ordinal(), result.getStatus());
        return result.getStrMessage();
    }

    @Test
    public void startsAndAnswersSsid() throws Exception {
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        plugin.execute("ssid", "[]", page);
        assertEquals("\"FoodLab\"", answer(PluginResult.Status.OK));
        // An unknown action gives false; config without its password argument throws
        // JSONException.
        assertFalse(plugin.execute("scan", "[]", page));
        assertThrows(JSONException.class, () -> plugin.execute("config", "[]", page));
    }

    @Test
    public void configSetsUpLunar2() throws Exception {
        try (Lunar2Device device = new Lunar2Device()) {
            plugin.execute("config", "[\"fresh-2026\"]", page);
            String id = device.reply.substring(0, 17);
            assertEquals(id, answer(PluginResult.Status.OK));
            // The device decoded these from datagram lengths alone: the password, the phone IP
            // from setup and the BSSID of the fake connection.
            assertEquals("fresh-2026 127.0.0.1 a0:b1:c2:d3:e4:f5", device.password + " " + device.phoneIp + " " + device.bssid);
            // Besides the search, the plugin sent ten messages to port 12476, the first being the
            // device id followed by ok.
            assertEquals(10, device.oks.size());
            assertEquals(id + " ok", device.oks.get(0));
        }
    }

    @Test
    public void configFailsWithNoLunar2Reply() throws Exception {
        // busy is a wrong reply and null means none; each round closes its device, so ports 7001
        // and 12476 are free for the next.
        for (String reply : new String[]{"busy", null}) {
            try (Lunar2Device device = new Lunar2Device()) {
                device.reply = reply;
                plugin.execute("config", "[\"fresh-2026\"]", page);
                assertEquals("configWifi error", answer(PluginResult.Status.ERROR));
            }
        }
    }

    @Test
    public void esptouchTakesOnlyAnswersWithTheRightFirstByte() throws Exception {
        EsptouchTask task = new EsptouchTask("Lab", "a0:b1:c2:d3:e4:f5", "pw", false, activity);
        List<IEsptouchResult> added = new ArrayList<>();
        task.setEsptouchListener(added::add);
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                for (int i = 0; i < 200; i++) {
                    // Alternates first bytes 13 and 14. The task expects 3 + 2 + 9 = 14 for Lab
                    // and pw, so only every second answer counts. Byte 6 is also 14, which is why
                    // the MAC ends in 0e.
                    byte first = (byte) (13 + i % 2);
                    byte[] answer = {first, 1, 2, 3, 4, 5, first, 127, 0, 0, 9};
                    socket.send(new DatagramPacket(answer, 11, InetAddress.getLoopbackAddress(), 18266));
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        IEsptouchResult result = task.executeForResult();
        assertEquals("01020304050e", result.getBssid());
        assertEquals("127.0.0.9", result.getInetAddress().getHostAddress());
        // Although 100 matching answers are sent, the listener hears the MAC once, and with one
        // result expected the task stops there.
        assertEquals(List.of(result), added);
    }

    @Test
    public void configWithNoDeviceFails() throws Exception {
        // No device runs here, so no ESPTouch answer arrives and the plugin reports the error.
        plugin.execute("config", "[\"fresh-2026\"]", page);
        assertEquals("configWifi error", answer(PluginResult.Status.ERROR));
    }
}
