package com.elnotra.ott;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that passes "app list changed" pushes of the TV box on to the pages showing it.
 * A page registers by sending message 0 with its own Messenger in replyTo; message 1 (a push) is
 * answered by sending message 0 to every registered page.
 */
public class ReceiveServerPushMessage extends Service {

    private final List<Messenger> clients = new ArrayList<Messenger>();

    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.replyTo != null && !clients.contains(msg.replyTo)) {
                        clients.add(msg.replyTo);
                    }
                    break;
                case 1:
                    // A page whose process or handler is gone is dropped.
                    for (int i = clients.size() - 1; i >= 0; i--) {
                        try {
                            clients.get(i).send(Message.obtain(null, 0));
                        } catch (RemoteException e) {
                            clients.remove(i);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
