/*
 * Supplies two two-dimensional byte arrays, one from each getter.
 */
package com.talrozo.lunar2.wifi.task;

public interface IEsptouchGenerator {
    public byte[][] getGCBytes2();

    public byte[][] getDCBytes2();
}
