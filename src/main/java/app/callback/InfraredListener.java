/*
 * Declares infrared scan and acknowledgement requests whose listeners report an int result;
 * neither listener extends BaseCallback.StatusCode, so each declares its own four result
 * constants, two of them negative.
 */
package app.callback;

import java.util.List;

public interface InfraredListener {

    interface ScanListener {

        int CODE_1 = 1;

        int CODE_0 = 0;

        int CODE_NEG_1 = -1;

        int CODE_NEG_2 = -2;

        void onScan(int result, List<com.ixtetro.icontrol.entity.InfraredCode> codes);
    }

    interface AckListener {

        int CODE_1 = 1;

        int CODE_0 = 0;

        int CODE_NEG_1 = -1;

        int CODE_NEG_2 = -2;

        void onAck(int result);
    }

    void notifyScan(long id, ScanListener listener);

    void notifyAck(com.ixtetro.icontrol.entity.InfraredCode code, AckListener listener);

}
