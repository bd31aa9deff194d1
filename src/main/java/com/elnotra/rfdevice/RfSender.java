/*
 * Transport the command classes use: a one-way send, or a query answered through a callback.
 */
package com.elnotra.rfdevice;

public interface RfSender {

    void sendQuery(byte[] cmd, RfCommandCallback callback);

    void send(byte[] cmd);

    void sendWithFreq(int freq, int code, RfResponseListener listener);

}
