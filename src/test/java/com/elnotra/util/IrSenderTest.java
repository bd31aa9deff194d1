/*
 * Checks that IrSender.send turns a remote key's infrared code into a single transmit call on the
 * phone's ConsumerIrManager. The code's frequency becomes the carrier, and its data bytes become
 * the microsecond pattern. The nested shadow replaces the platform manager for this test class. It
 * reports an emitter and records each call's frequency and a copy of its pattern in static lists,
 * which the test then reads back to compare.
 */
package com.elnotra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrSenderTest.ShadowIrEmitter.class)
public class IrSenderTest {

    /**
     * The phone's IR emitter: Robolectric 4.18 has no shadow for ConsumerIrManager, so this one
     * says the phone has an emitter and records what is transmitted.
     */
    @Implements(ConsumerIrManager.class)
    public static class ShadowIrEmitter {
        /**
         * These lists are static so the test can read them without reaching the shadow instance.
         * Nothing in this class clears them, so the count of one below holds only if no transmit
         * came first.
         */
        public static final List<int[]> patterns = new ArrayList<>();
        public static final List<Integer> frequencies = new ArrayList<>();

        /**
         * The empty body lets the manager be built without running its platform constructor.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected boolean hasIrEmitter() {
            // Always true, so the sender sees a phone with an emitter.
            return true;
        }

        @Implementation
        protected void transmit(int carrierFrequency, int[] pattern) {
            frequencies.add(carrierFrequency);
            // Cloned so a later change to the caller's array cannot alter what was recorded.
            patterns.add(pattern.clone());
        }
    }

    @Test
    public void sendsTheKeysCodeAsFrequencyAndMicrosecondPattern() {
        // The start of an NEC frame and one 0 bit and one 1 bit, then the gap:
        // 9000,4500, 560,560, 560,1690, 560,40000 microseconds, two bytes each, big-endian.
        InfraredCode code = new InfraredCode();
        code.setFreq(38000);
        code.setData(new byte[]{
                0x23, 0x28, 0x11, (byte) 0x94,
                0x02, 0x30, 0x02, 0x30,
                0x02, 0x30, 0x06, (byte) 0x9A,
                0x02, 0x30, (byte) 0x9C, 0x40});
        RemoteKey key = new RemoteKey();
        key.setType(800);
        key.setInfrareds(Collections.singletonList(code));
        Remote remote = new Remote();
        remote.setKeys(Collections.singletonList(key));

        // The key is given twice, inside the remote's key list and as the key to send.
        IrSender.getInstance().send(remote, key);

        assertEquals(1, ShadowIrEmitter.patterns.size());
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
        assertArrayEquals(new int[]{9000, 4500, 560, 560, 560, 1690, 560, 40000}, ShadowIrEmitter.patterns.get(0));
    }
}
