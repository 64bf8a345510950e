/*
 * Holds one immutable ESPTouch outcome, fixed in the constructor and only read afterwards.
 * __EsptouchTask builds two kinds: a found device with success, its MAC as twelve hex digits and
 * its address, or a lone failure with both null.
 */
package com.talrozo.lunar2.wifi;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {
    private final boolean mIsSuc;
    private final String mBssid;
    private final InetAddress mInetAddress;
    private final boolean mIsCancelled;

    public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress, boolean isCancelled) {
        mIsSuc = isSuc;
        mBssid = bssid;
        mInetAddress = inetAddress;
        mIsCancelled = isCancelled;
    }

    @Override
    public boolean isSuc() {
        return mIsSuc;
    }

    @Override
    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public String getBssid() {
        return mBssid;
    }

    @Override
    public InetAddress getInetAddress() {
        return mInetAddress;
    }
}
