/*
 * Exposes two Cordova actions: "ssid" sends back the current Wi-Fi SSID, and "config" uses
 * Esptouch on an AsyncTask to send the phone's current network and a given password to a device.
 * On success, configLunarUdp broadcasts a search datagram each second and waits up to 30 s for a
 * reply. It then sends the replying device an acknowledgement ten times before reporting the
 * reply's 17-character prefix. Results and errors of a config run go to mCallbackContext, which
 * execute sets before each run starts.
 */
package com.talrozo.lunar2;

import android.app.Activity;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.talrozo.lunar2.utils.ThreadPoolUtils;
import com.talrozo.lunar2.wifi.EspWifiAdminSimple;
import com.talrozo.lunar2.wifi.EsptouchTask;
import com.talrozo.lunar2.wifi.IEsptouchListener;
import com.talrozo.lunar2.wifi.IEsptouchResult;
import com.talrozo.lunar2.wifi.IEsptouchTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class ConnectWifi extends CordovaPlugin {
	/**
	 * Replaced on every config call, so a running config reports to the most recent config caller.
	 */
	private CallbackContext mCallbackContext;
	/**
	 * UDP port used both for the broadcast search and for the acknowledgement sent to the replying
	 * device.
	 */
	private static final int SEND_PORT = 12476;
	/**
	 * Holds the socket of the latest acknowledgement send; each timer tick replaces it with a new
	 * one and closes it.
	 */
	private DatagramSocket sendSocket2;

	/**
	 * Given to every EsptouchTask; it forwards each per-result callback to
	 * onEsptouchResultAddedPerform, which has an empty body, so only the final list in
	 * onPostExecute drives the flow.
	 */
	private IEsptouchListener myListener = new IEsptouchListener() {
		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result) {
			onEsptouchResultAddedPerform(result);
		}
	};

	private String getSsid(CordovaArgs args, CallbackContext callbackContext) {
		Activity activity = cordova.getActivity();
		WifiManager wm = (WifiManager) activity.getSystemService(Activity.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		callbackContext.success(wifiInfo.getSSID());
		return wifiInfo.getSSID();
	}

	/**
	 * Returns true for the two handled actions; any other action returns false, which Cordova
	 * treats as an unknown action.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		if ("ssid".equals(action)) {
			getSsid(args, callbackContext);
			return true;
		}
		if ("config".equals(action)) {
			mCallbackContext = callbackContext;
			configWifi(args, callbackContext);
			return true;
		}
		return false;
	}

	/**
	 * Only the password comes from the JavaScript arguments (index 0); SSID and BSSID are read
	 * from the network the phone is joined to. The five strings are positional and must match the
	 * order doInBackground reads them in.
	 */
	private void configWifi(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		String isSsidHiddenStr = "NO";
		String taskResultCountStr = "1";
		String pwd = args.getString(0);
		EspWifiAdminSimple wifiAdmin = new EspWifiAdminSimple(cordova.getActivity());
		String apBssid = wifiAdmin.getWifiConnectedBssid();
		String apSsid = wifiAdmin.getWifiConnectedSsid();
		EsptouchAsyncTask task = new EsptouchAsyncTask();
		task.execute(apSsid, apBssid, pwd, isSsidHiddenStr, taskResultCountStr);
	}

	/**
	 * Runs the blocking Esptouch exchange off the UI thread; onPostExecute then receives the
	 * result list on the UI thread.
	 */
	private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
		private final Object mLock = new Object();
		private IEsptouchTask mEsptouchTask;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = -1;
			// Builds the task and sets its listener under mLock; the blocking executeForResults
			// call runs after the lock is released.
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				String taskResultCountStr = params[4];
				boolean isSsidHidden = false;
				// Only the exact string "YES" marks the SSID as hidden, and configWifi passes
				// "NO".
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				// configWifi passes "1", so a single result is expected.
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, cordova.getActivity());
				mEsptouchTask.setEsptouchListener(myListener);
			}
			return mEsptouchTask.executeForResults(taskResultCount);
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			// Only the first result decides the outcome; when it is cancelled, no callback is sent
			// from here.
			IEsptouchResult firstResult = result.get(0);
			// check whether the task is cancelled and no results received
			if (!firstResult.isCancelled()) {
				if (firstResult.isSuc()) {
					configLunarUdp();
				} else {
					// Stops the Esptouch task before reporting the failure to the caller.
					if (mEsptouchTask != null) {
						mEsptouchTask.interrupt();
					}
					mCallbackContext.error("configWifi error");
				}
			}
		}

	}

	private void onEsptouchResultAddedPerform(final IEsptouchResult result) {
	}

	private void configLunarUdp() {
		// Runs on a long-task pool thread because the receive below blocks for up to 30 s.
		ThreadPoolUtils.getInstance().executeLongTask(new Runnable() {
			@Override
			public void run() {
				try {

					final DatagramSocket sendSocket = new DatagramSocket();
					String mes = "lunar2 search";
					byte[] buf = mes.getBytes();
					// Targets the subnet broadcast address so any device on the Wi-Fi network can
					// receive the search.
					final DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, getBroadcastAddress(), SEND_PORT);
					// 定时发送
					final Timer timer = new Timer();
					// Sends the search at once and then every 1000 ms, until the finally below
					// cancels the timer.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								sendSocket.send(sendPacket);
								System.out.println("发送" + "lunar2 search");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 0, 1000);
					// 接受①
					byte[] getBuf = new byte[1024];
					DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
					// Waits up to 30 s for one datagram.
					sendSocket.setSoTimeout(30000);
					// The finally stops the repeating search and closes the socket whether receive
					// returns or times out; a SocketTimeoutException then reaches the outer catch
					// and is reported as an error.
					try {
						sendSocket.receive(getPacket);
					} finally {
						timer.cancel(); // 停止发送
						sendSocket.close();
					}
					System.out.println("getAddress：" + getPacket.getAddress() + "getSocketAddress:" + getPacket.getSocketAddress());
					final InetAddress address = getPacket.getAddress();
					// Decodes only the received length, not the whole 1024-byte buffer.
					String backMes = new String(getBuf, 0, getPacket.getLength());
					System.out.println("接受方返回的消息：" + backMes);
					// ②返回成功回应
					if (backMes.startsWith("Lunar2")) {
						// Keeps the first 17 characters of the reply and appends " ok" to form the
						// acknowledgement.
						backMes = backMes.substring(0, 17) + " ok";
						final DatagramPacket sendSecondPacket = new DatagramPacket(backMes.getBytes(), backMes.getBytes().length, address, SEND_PORT);
						final String finalBackMes = backMes.substring(0, 17);
						Timer timer2 = new Timer();
						// Each tick opens a fresh socket and sends the acknowledgement; i rises
						// only when a send succeeds, so after ten good sends (about 10 s) the next
						// tick reports the 17-character prefix and cancels the timer.
						timer2.schedule(new TimerTask() {
							int i = 0;
							@Override
							public void run() {
								if(i<10){
									try {
										sendSocket2 = new DatagramSocket();
										sendSocket2.send(sendSecondPacket);
										System.out.println("第二次发送:" + finalBackMes + " ok");
										i++;
									} catch (IOException e) {
										e.printStackTrace();
									}
									sendSocket2.close();
								}else{
									mCallbackContext.success(finalBackMes);
									timer2.cancel();
								}
								
							}
						}, 0, 1000);
						System.out.println("sucess");
					} else {
						// A reply that does not start with "Lunar2" counts as a failed
						// configuration.
						mCallbackContext.error("configWifi error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mCallbackContext.error("configWifi error");
				}
			}
		});
	}

	/**
	 * 获取广播地址
	 *
	 * @return 广播地址
	 * @throws IOException
	 */
	private InetAddress getBroadcastAddress() throws IOException {
		Activity activity = cordova.getActivity();
		WifiManager myWifiManager = (WifiManager) activity.getSystemService(Activity.WIFI_SERVICE);
		DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
		if (myDhcpInfo == null) {
			System.out.println("Could not get broadcast address");
			return null;
		}
		int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
		byte[] quads = new byte[4];
		// Takes the lowest byte first, reading the int as holding the first octet in its low byte,
		// the order in which DhcpInfo stores addresses.
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}

}
