/*
 * Exposes __EsptouchTask under the IEsptouchTask interface, passing every constructor argument
 * straight through and adding no behaviour of its own.
 */
package com.talrozo.lunar2.wifi;

import android.content.Context;

import com.talrozo.lunar2.wifi.task.__EsptouchTask;

public class EsptouchTask extends __EsptouchTask implements IEsptouchTask {

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        super(apSsid, apBssid, apPassword, isSsidHidden, context);
    }
}
