package com.talrozo.lunar2.wifi;

import java.util.List;

/**
 * ConnectWifi calls executeForResults with a count of 1 and calls interrupt when the first result
 * is not a success. Results should never outnumber the count asked for.
 */
public interface IEsptouchTask {

    /**
     * interrupt the current Esptouch task
     */
    public void interrupt();

    /**
     * @param expectTaskResultCount 返回的结果数量
     * @return the Esptouch results, the size of which should not be large than {@code expectTaskResultCount}
     * @throws RuntimeException
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;
    /**
     * set the Esptouch listener which will be called when each Esptouch result added
     *
     * @param esptouchListener the listener which will be called when each Esptouch result added
     */
    void setEsptouchListener(IEsptouchListener esptouchListener);

    /**
     * @return whether the Esptouch task is cancelled
     */
    public boolean isCancelled();
    /**
     * @return the first Esptouch result
     * @throws RuntimeException
     */
    public IEsptouchResult executeForResult() throws RuntimeException;


}
