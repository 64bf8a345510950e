package com.talrozo.lunar2.wifi;

/**
 * Called once per result as it is added, before the full list returns.
 */
public interface IEsptouchListener {

    /**
     * Interface method when any Esptouch result added, it will be called
     * @param result the one Esptouch result
     */
    public void onEsptouchResultAdded(final IEsptouchResult result);
}
