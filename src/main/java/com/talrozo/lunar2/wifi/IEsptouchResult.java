package com.talrozo.lunar2.wifi;

import java.net.InetAddress;

/**
 * The interface to get the Esptouch result.
 */
public interface IEsptouchResult {

    /**
     * @return whether the Esptouch task succeeded
     */
    public boolean isSuc();

    /**
     * @return whether the Esptouch task is cancelled
     */
    public boolean isCancelled();

    /**
     * @return the bssid of the device
     */
    public String getBssid();
    /**
     * @return the ip address of the device
     */
    public InetAddress getInetAddress();

}
