/*
 * Exposes one piece of encoded data as bytes and as chars.
 */
package com.talrozo.lunar2.wifi.task;

public interface ICodeData {
    public byte[] getBytes();

    public char[] getU8s();
}
