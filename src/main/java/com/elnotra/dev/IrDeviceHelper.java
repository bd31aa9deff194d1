package com.elnotra.dev;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands the IR signals a learning device receives to the DIY screens. The device's own class
 * delivers each signal it receives with onIrReceived; receive takes them in order. A receive
 * waits for the next signal, or until the wait is stopped. The other way, send hands a code to
 * the dongle that set itself as the sender.
 */
public class IrDeviceHelper {

    private static IrDeviceHelper instance;

    /** Put in the queue to end a waiting receive. */
    private static final IControlIRData STOP = new IControlIRData(0, -1, new byte[0]);

    private final LinkedBlockingQueue<IControlIRData> received = new LinkedBlockingQueue<>();
    private final AtomicInteger waiting = new AtomicInteger();

    public static synchronized IrDeviceHelper getInstance() {
        if (instance == null) {
            instance = new IrDeviceHelper();
        }
        return instance;
    }

    private IrDeviceHelper() {
    }

    /**
     * The dongle's side of sending: takes each code the app hands it.
     */
    public interface Sender {
        void send(IControlIRData data);
    }

    private volatile Sender sender;

    /**
     * Set by the dongle's own class while it is plugged in.
     */
    public void setSender(Sender sender) {
        this.sender = sender;
    }

    /**
     * Hands a code (carrier frequency and data) to the dongle to send; false when none takes it.
     */
    public boolean send(int freq, byte[] data) {
        Sender s = sender;
        if (s == null) {
            return false;
        }
        s.send(new IControlIRData(freq, 0, data));
        return true;
    }

    /**
     * Called by the learning device for each signal it receives.
     */
    public void onIrReceived(IControlIRData data) {
        if (data != null) {
            received.offer(data);
        }
    }

    /**
     * The next received signal. timeoutMillis 0 waits until a signal comes or the wait is
     * stopped; otherwise at most that long. Returns null when stopped, timed out or interrupted.
     * channel is the device's receive channel; the devices here have one, 0.
     */
    public IControlIRData receive(long timeoutMillis, int channel) {
        waiting.incrementAndGet();
        try {
            IControlIRData data = timeoutMillis <= 0 ? received.take() : received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            return data == STOP ? null : data;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            waiting.decrementAndGet();
        }
    }

    public IControlIRData receiveIrData(long timeoutMillis, int channel) {
        return receive(timeoutMillis, channel);
    }

    /**
     * Ends a waiting receive, which then returns null. Nothing happens when none waits.
     */
    public void stopReceiving() {
        if (waiting.get() > 0) {
            received.offer(STOP);
        }
    }

    public void cancelReceive() {
        stopReceiving();
    }

    /**
     * Drops the signals received and not yet taken.
     */
    public void clearIrBuffer() {
        received.clear();
    }

    /**
     * Gets ready for a new receive: signals left over are dropped.
     */
    public void prepareReceive() {
        clearIrBuffer();
    }

    public void reset() {
        clearIrBuffer();
    }
}
