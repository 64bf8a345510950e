package com.talrozo.lunar2.wifi.task;

import com.talrozo.lunar2.wifi.IEsptouchListener;
import com.talrozo.lunar2.wifi.IEsptouchResult;

import java.util.List;

/**
 * Mirrors IEsptouchTask. Interface fields are implicitly public static final, so DEBUG is a
 * compile-time constant true, seen by every implementer and folded into code that reads it.
 */
public interface __IEsptouchTask {
    /**
     * debug the Esptouch
     */
    public static final boolean DEBUG = true;

    /**
     * @param taskResultCount the number of the IEsptouchResult expected
     * @return the Esptouch results, the size of which should not be large than {@code taskResultCount}
     * @throws RuntimeException
     */
    List<IEsptouchResult> executeForResults(int taskResultCount) throws RuntimeException;

    /**
     * @return the first Esptouch result
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * interrupt the Esptouch task when running Esptouch task
     */
    void interrupt();

    /**
     * @return whether the Esptouch task is cancelled
     */
    boolean isCancelled();

    /**
     * set the Esptouch listener which will be called when each Esptouch result added
     *
     * @param esptouchListener the listener which will be called when each Esptouch result added
     */
    void setEsptouchListener(IEsptouchListener esptouchListener);
}
